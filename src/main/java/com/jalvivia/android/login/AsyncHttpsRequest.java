/*
 * Posts a text body to a URL on a background thread and hands the decoded reply to a listener.
 * onPreExecute checks connectivity through HttpRequest.hasConnection; offline it cancels the task,
 * otherwise it builds a non-cancelable progress dialog. doInBackground sends the constructor's
 * content as UTF-8 with a text/xml content type, then reads the reply one code point at a time
 * through GetNextCharacter into the response field. onPostExecute dismisses the dialog and calls
 * completeTask with the constructor's requestCode, but only when a body was read.
 */
package com.jalvivia.android.login;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

public class AsyncHttpsRequest extends AsyncTask<String, Void, String> {
    public static final String NETWORK_MESSAGE = "check internet connection!";
    /**
     * Created in onPreExecute only when a network is available.
     */
    ProgressDialog dialog;
    /**
     * Holds the decoded body of the last successful request; it stays null if the request fails
     * before the body is read.
     */
    public String response;
    Context context;
    CompleteTaskListener listener;
    List<ContentValues> listParams = null;
    int requestCode;
    /**
     * Set from the first execute argument and used only for logging in onPostExecute.
     */
    String URL;
    String content;
    String dialogMessage;

    /**
     * listener must implement CompleteTaskListener, or this cast throws ClassCastException.
     * content is sent as the POST body text.
     */
    public AsyncHttpsRequest(String dialogMessage, Context context, String content, Object listener, int requestCode) {
        this.dialogMessage = dialogMessage;
        this.context = context;
        this.listener = (CompleteTaskListener) listener;
        this.requestCode = requestCode;
        this.content = content;
    }

    // Decodes one UTF-8 character (up to four bytes) from the stream; returns -1 at end of stream.
    public int GetNextCharacter(InputStream receive) throws IOException {
        int x0 = -1, x1 = -1, x2 = -1, x3 = -1;
        x0 = receive.read();
        // True when the top two bits are set, i.e. a multi-byte lead byte; at end of stream x0 is
        // -1, which also passes, but the second read is then -1 too, so x3 stays -1.
        if ((x0 | 0xC0) == x0) {
            x1 = receive.read();
            // If the second byte is below 0x80, x3 stays -1 and the caller stops reading as if the
            // stream had ended.
            if (x1 != 0xFF && x1 >= 0x80) {
                // Top three bits set: a three- or four-byte sequence.
                if ((x0 | 0xE0) == x0) {
                    x2 = receive.read();
                    if (x2 != 0xFF) {
                        if (x2 < 0x80) {
                            // The exception is caught in doInBackground, so response keeps its
                            // earlier value.
                            throw new IOException("Bad UTF-8 Encoding encountered");
                        } else if ((x0 | 0xF0) == x0) {
                            // Example: 0xF0 0x9F 0x98 0x80 gives (0x1F<<12) + (0x18<<6) + 0x00 = 0x1F600.
                            x3 = (x0 & 0x07) << 18;
                            x3 += (x1 & 0x3F) << 12;
                            x3 += (x2 & 0x3F) << 6;
                            x3 += (receive.read() & 0x3F);
                        } else {
                            // Example: 0xE2 0x82 0xAC gives (0x2<<12) + (0x02<<6) + 0x2C = 0x20AC.
                            x3 = (x0 & 0x0F) << 12;
                            x3 += (x1 & 0x3F) << 6;
                            x3 += (x2 & 0x3F);
                        }
                    }
                } else {
                    // Example: 0xC3 0xA9 gives (0x03<<6) + 0x29 = 0xE9.
                    x3 = (x0 & 0x1F) << 6;
                    x3 += (x1 & 0x3F);
                }
            }
        } else {
            x3 = x0;
        }
        return x3;
    }

    @Override
    protected String doInBackground(String... URLS) {
        // Only the first argument to execute is used.
        URL = URLS[0];
        HttpURLConnection connection = null;
        try {
            java.net.URL url = new java.net.URL(URL);
            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("POST");

            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

            connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");

            // Counts UTF-8 bytes, not chars, so that the length matches what is written below.
            connection.setRequestProperty("Content-Length", String.valueOf(content.getBytes("UTF-8").length));

            connection.setDoOutput(true);

            connection.setDoInput(true);

            connection.connect();

            OutputStream os = connection.getOutputStream();

            os.write(content.getBytes("UTF8"));

            os.flush();

            os.close();
            InputStream is = connection.getInputStream();

            StringBuilder sb = new StringBuilder();

            while (true) {

                int data = GetNextCharacter(is);

                if (data < 0) {
                    break;
                }
                // A four-byte character decodes above 0xFFFF and takes two chars.
                sb.appendCodePoint(data);
            }
            // Read after the body is consumed; it is only logged and never checked.
            Log.d("response code", "http response code is " + connection.getResponseCode());
            is.close();
            response = sb.toString();
        } catch (Exception e) {
            // Any failure lands here, and the method still returns response, so onPostExecute sees
            // null and skips the listener.
            e.printStackTrace();
        } finally {
            // Also on the error path: disconnect closes the connection and its streams.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        // dialog is non-null here because an offline task is cancelled in onPreExecute, and
        // AsyncTask then calls onCancelled instead of this method.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        Log.i("Response for URL", "URL: " + URL);
        Log.i("Response from Async: ", "Response: " + result);
        if (result != null) {
            listener.completeTask(result, requestCode);
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        // cancel(true) in the else branch stops doInBackground from doing any work and routes
        // completion to onCancelled.
        if (HttpRequest.hasConnection(context)) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(this.dialogMessage);
            dialog.setCancelable(false); // set cancelable to false
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    // setup what to do when cancel is clicked
                    d.dismiss();
                    AsyncHttpsRequest.this.cancel(true);
                }
            });
        } else {
            cancel(true); // cancel current request
        }
        // An empty message runs the request without showing any progress dialog.
        if (dialog != null && !dialogMessage.equalsIgnoreCase(""))
            dialog.show();
        super.onPreExecute();
    }

}
