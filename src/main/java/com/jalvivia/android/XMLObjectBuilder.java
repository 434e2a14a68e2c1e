package com.jalvivia.android;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Turns a downloaded DOM document into model objects (see DownloadBase).
 */
public abstract class XMLObjectBuilder {

    public abstract boolean buildObjects(Document doc);

    /** The first text child of an element, or "" when it has none. */
    public static String getText(Node elem) {
		Node child;
		if (elem != null) {
			if (elem.hasChildNodes()) {
				for (child = elem.getFirstChild(); child != null; child = child
						.getNextSibling()) {
					if (child.getNodeType() == Node.TEXT_NODE) {
						return child.getNodeValue();
					}
				}
			}
		}
		return "";
    }
}
