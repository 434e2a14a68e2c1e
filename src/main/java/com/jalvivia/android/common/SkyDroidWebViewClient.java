/*
 * Shows a "Loading..." dialog while a WebView page loads and answers HTTP auth challenges.
 * onPageStarted creates the dialog only when none exists, and onPageFinished dismisses and drops
 * it, so one progressDialog field spans each load. The constructor decides once whether challenges
 * get fixed credentials or are cancelled.
 */
package com.jalvivia.android.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Custom WebViewClient to show loading progress.
 */
public class SkyDroidWebViewClient extends WebViewClient
{
    /**
     * Defaults to true, so the one-argument constructor answers every challenge with credentials.
     */
    private boolean shouldAuthenticate = true;

    private ProgressDialog progressDialog;

    private Context context;

    public SkyDroidWebViewClient(Context context)
    {
        super();

        this.context = context;
    }

    public SkyDroidWebViewClient(Context context, boolean shouldAuthenticate)
    {
        this(context);

        this.shouldAuthenticate = shouldAuthenticate;
    }

    public void onPageFinished(WebView webView, String url)
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            // Setting the field to null lets the next page start create a fresh dialog.
            progressDialog = null;
        }

        super.onPageFinished(webView, url);
    }

    public void onPageStarted(WebView webView, String url, Bitmap bitmap)
    {
        // Nested starts such as redirects reuse the open dialog instead of stacking new ones.
        if (progressDialog == null)
        {
            // The context must be able to show a dialog, such as an activity.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        super.onPageStarted(webView, url, bitmap);
    }

    public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm)
    {
        // When shouldAuthenticate is false, the challenge is cancelled and the WebView abandons
        // the protected load.
        if (shouldAuthenticate)
            httpAuthHandler.proceed("admin", "PASSWORD_PLACEHOLDER");
        else
            httpAuthHandler.cancel();
    }
}
