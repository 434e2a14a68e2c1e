/*
 * Adds nothing to WebChromeClient; its constructor only calls the default one.
 */
package com.jalvivia.android.common;

import android.webkit.WebChromeClient;

public class SkyDroidWebChromeClient extends WebChromeClient
{

    public SkyDroidWebChromeClient()
    {
        super();
    }

}
