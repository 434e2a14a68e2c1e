/*
 * Offers a network check and a blocking OkHttp request helper that returns the response body as a
 * string. makeServiceCall turns each key of every ContentValues in the list into a form field for
 * POST or a query parameter for GET. It sends the call on the calling thread through execute, so
 * Android requires it to run off the main thread, and it rethrows any IOException after printing
 * it.
 */
package com.jalvivia.android.login;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.List;

public class HttpRequest {

    public static final int GET = 1;
    public static final int POST = 2;
    public static final String NETWORK_MESSAGE = "check internet connection!";

    static String response = null;

    public HttpRequest() {
    }

    public static boolean hasConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network yields null, which is reported as no connection.
        return ni != null && ni.isConnected();
    }

    /**
     * method must be GET or POST. Any other value returns null without sending a request; a failed
     * request throws its IOException.
     */
    public String makeServiceCall(String url, int method) throws IOException {
        return this.makeServiceCall(url, method, null);
    }

    public String makeServiceCall(String urlString, int method, List<ContentValues> params) throws IOException {
        try {
            // A new client is built for every call, so no connection pool is shared between calls.
            OkHttpClient httpClient = new OkHttpClient();

            if (method == POST) {
                FormBody.Builder formBuilder = new FormBody.Builder();
                if (params != null) {
                    for (ContentValues values : params) {
                        for (String key : values.keySet()) {
                            // Fields are appended, so a key present in two ContentValues, e.g.
                            // {a=1} and {a=2}, is sent twice as a=1&a=2.
                            formBuilder.add(key, values.getAsString(key));
                        }
                    }
                }
                Request request = new Request.Builder()
                        .url(urlString)
                        .post(formBuilder.build())
                        .build();
                Response response = httpClient.newCall(request).execute();
                // The HTTP status is not checked, so the body is returned for any status code; the
                // whole body is read into memory.
                return response.body().string();
            } else if (method == GET) {
                // HttpUrl.parse returns null for an unparsable URL, so this line then throws
                // NullPointerException rather than IOException.
                HttpUrl.Builder builder = HttpUrl.parse(urlString).newBuilder();
                if (params != null) {
                    for (ContentValues values : params) {
                        for (String key : values.keySet()) {
                            builder.addQueryParameter(key, values.getAsString(key));
                        }
                    }
                }
                Request request = new Request.Builder()
                        .url(builder.build())
                        .get()
                        .addHeader("x-li-format", "json")
                        .build();

                Response response = httpClient.newCall(request).execute();
                return response.body().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return null;
    }
}
