/*
 * Fetches an XML document over the network on whatever thread runs it, parses it with DOM and
 * passes it to an XMLObjectBuilder, then reports the outcome to a Handler. Callers set requestUrl,
 * a path appended to BASEURL, before run. The Handler gets a message whose arg1 is successMessage
 * when buildObjects returns true, and failMessage when it returns false or on an I/O, parser setup
 * or parse error.
 */
package com.jalvivia.android;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DownloadBase implements Runnable {
    
    private Handler handler;
    private int successMessage;
    private int failMessage;
    private XMLObjectBuilder objectBuilder;
    /**
     * Timeouts in milliseconds: 10 seconds to connect and 30 seconds between reads.
     */
    public static final int CONNECT_TIMEOUT = 10000;
    public static final int READ_TIMEOUT    = 30000;
    
    public static final String BASEURL = "https://www.golfcourses.example";
    
    /**
     * Path appended to BASEURL; set it before run.
     */
    public String requestUrl;

    public DownloadBase(Handler handler, XMLObjectBuilder objectBuilder, int successMessage, int failMessage)  {
        this();
        this.objectBuilder = objectBuilder;
        this.successMessage = successMessage;
        this.failMessage = failMessage;
        this.handler = handler;
    }
    
    /**
     * Leaves handler and objectBuilder null; the four-argument constructor chains here and then
     * sets them.
     */
    public DownloadBase() {
    }

    /**
     * Sets only arg1 to the success or failure code; the other message fields keep their defaults.
     */
    private void notifySuccessFail(boolean success) {
        Message msg = handler.obtainMessage();
        Log.i("notifySuccessFail", "Sending message: " + success);
        if (success) {
            msg.arg1 = successMessage;
        } else {
            msg.arg1 = failMessage;
        }
        handler.sendMessage(msg);
    }

    @Override
    public void run() {
        try {
            Log.i("DownloadBase", "Starting run...");
            URL url = new URL(BASEURL + requestUrl);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // refuse DOCTYPE declarations so no external entities get resolved
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // parsers without this feature do not resolve external entities either
            }
            DocumentBuilder db = factory.newDocumentBuilder();
            Document doc;
            // try-with-resources closes the stream once parsing ends, including when parse throws.
            try (InputStream in = connection.getInputStream()) {
                doc = db.parse(new InputSource(new BufferedInputStream(in)));
            }
            // The builder decides the outcome: a document that parses but is rejected by
            // buildObjects is reported as a failure.
            boolean retval = objectBuilder.buildObjects(doc);
            notifySuccessFail(retval);
            Log.i("DownloadBase", "run complete");
        } catch (IOException e) {
            e.printStackTrace();
            notifySuccessFail(false);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            notifySuccessFail(false);
        } catch (FactoryConfigurationError e) {
            e.printStackTrace();
            notifySuccessFail(false);
        } catch (SAXException e) {
            e.printStackTrace();
            notifySuccessFail(false);
        }
    }

}
