/*
 * Builds its WebView in code instead of from a layout, turns JavaScript on and attaches the app's
 * view and chrome clients before loading, so the first page load already goes through them;
 * CoursesListTest starts it from the tee-time search button.
 */
package com.jalvivia.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.jalvivia.android.common.SkyDroidWebChromeClient;
import com.jalvivia.android.common.SkyDroidWebViewClient;

/**
 * Shows the web page named by the "url" extra.
 */
public class GenericWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new SkyDroidWebViewClient(this));
        webView.setWebChromeClient(new SkyDroidWebChromeClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
