/*
 * Collects headers and name/value params in the order they are added. Execute builds one OkHttp
 * request from them, runs it on the calling thread and keeps the status code, status message and
 * UTF-8 body for the getters, which give null, null and 0 until Execute has run. Params go into a
 * form body only for HttpRequest.POST; any other method value sends a GET with the params in the
 * query string. Each Execute builds a new OkHttpClient.
 */
package com.jalvivia.android;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import com.google.common.io.ByteStreams;
import com.jalvivia.android.login.HttpRequest;

/**
 * Small REST client for the sync API. Execute(HttpRequest.GET) sends a GET with the params in
 * the query, Execute(HttpRequest.POST) a form-encoded POST. A gzip reply is unpacked when the
 * caller asked for it.
 */
public class RestClient {

    private final String url;
    /**
     * Lists of pairs, not maps, so a repeated name is sent once for each time it was added.
     */
    private final ArrayList<String[]> headers = new ArrayList<String[]>();
    private final ArrayList<String[]> params = new ArrayList<String[]>();
    private String response;
    private String message;
    private int responseCode;

    public RestClient(String url) {
        this.url = url;
    }

    public void AddHeader(String name, String value) {
        headers.add(new String[] { name, value });
    }

    public void AddParam(String name, String value) {
        params.add(new String[] { name, value });
    }

    public void Execute(int method) throws Exception {
        Request.Builder request = new Request.Builder();
        for (String[] h : headers) {
            request.addHeader(h[0], h[1]);
        }
        if (method == HttpRequest.POST) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] p : params) {
                form.add(p[0], p[1]);
            }
            request.url(url).post(form.build());
        } else {
            // HttpUrl.parse returns null for a URL it cannot read, so such a url ends in a
            // NullPointerException at this line.
            HttpUrl.Builder query = HttpUrl.parse(url).newBuilder();
            for (String[] p : params) {
                query.addQueryParameter(p[0], p[1]);
            }
            request.url(query.build()).get();
        }
        // The call blocks until the reply arrives and throws IOException on a network failure,
        // which Execute passes on; an error status such as 404 throws nothing and only shows in
        // responseCode.
        Response reply = new OkHttpClient().newCall(request.build()).execute();
        try {
            responseCode = reply.code();
            message = reply.message();
            InputStream in = reply.body().byteStream();
            // OkHttp unpacks gzip by itself only when it added Accept-Encoding itself; when the
            // caller set that header, the body arrives packed and must be unpacked here.
            if ("gzip".equalsIgnoreCase(reply.header("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            response = new String(ByteStreams.toByteArray(in), "UTF-8");
        } finally {
            // Closing in finally releases the connection even when reading or unpacking the body
            // throws.
            reply.close();
        }
    }

    public String getResponse() {
        return response;
    }

    public String getErrorMessage() {
        return message;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
