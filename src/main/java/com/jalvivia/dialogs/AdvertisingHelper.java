/*
 * Shows an ad image in an ImageView for one ad page id. In the background it loads the ad data
 * from a JSON file in the app's cache directory if that file is still unexpired, and otherwise
 * fetches it from the ad server and caches it. After that, on the UI thread, it displays the image
 * and sets a click listener that opens the ad's URL and records the click with GPSApplication.
 * Each cache file holds an absolute expiry time and the ad fields. The read and write helpers
 * swallow or pass on I/O errors as noted.
 */
package com.jalvivia.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.jalvivia.android.APIHelper;
import com.jalvivia.android.GPSApplication;
import com.jalvivia.android.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisingHelper {

    /**
     * Appends "\n" after every line, so the result ends with a newline even when the input did
     * not. The reader is closed, which also closes the stream.
     */
    protected static String readStream(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line = null;
        StringBuilder sb = new StringBuilder();
        while ((line = br.readLine()) != null) {
            sb.append(line).append("\n");
        }
        br.close();
        return sb.toString();
    }

    protected static String readFile(String fileName) throws IOException {
        File file = new File(fileName);
        FileInputStream fis = new FileInputStream(file);
        String content = readStream(fis);
        fis.close();
        return content;
    }

    /**
     * Loads ad image into view
     * @param source passed along when tracking ad clicks
     */
    public static void loadAd(final Activity activity, final ImageView adView, final String adPageId, final String source) {
        final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity).build();
        ImageLoader.getInstance().init(config);

        /**
         * Asynchronously load ad data from cache or server
         */
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            AdData adData = null;

            @Override
            protected Void doInBackground(Void... arg0) {
                // One cache file per page id; for example, page id home uses ad_cache_home.json.
                String fileName = "ad_cache_" + adPageId + ".json";
                File file = new File(activity.getCacheDir(), fileName);

                // first check for cached ad data
                try {
                    if (file.exists()) {
                        Log.d("AdvertisingHelper", "Loading ad data from cache");
                        String adDataJsonStr = readFile(file.getAbsolutePath());
                        JSONObject adDataJson = new JSONObject(adDataJsonStr);
                        Calendar expirationTime = Calendar.getInstance();
                        expirationTime.setTimeInMillis(adDataJson.getLong("expires_at"));
                        // expires_at is absolute epoch milliseconds, and the cached ad is used
                        // only while it is still in the future. An expired, unreadable or
                        // malformed file leaves adData null, so the server is asked next.
                        if (expirationTime.after(Calendar.getInstance())) {
                            adData = new AdData(adDataJson.getJSONObject("ad_data"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // if cache doesn't exist or is expired
                if (adData == null) {
                    Log.d("AdvertisingHelper", "Fetching ad data from server");
                    APIHelper apiHelper = new APIHelper(activity, null);
                    String adDataUrl = activity.getResources().getString(R.string.ad_api_url) + "?platform=skydroid";
                    JSONObject adDataJson = apiHelper.doJsonGet(adDataUrl);
                    if (adDataJson != null) {
                        try {
                            // The reply must contain ads.<adPageId> with all five fields AdData
                            // reads. A missing key throws JSONException, which the catch logs, and
                            // no ad is shown.
                            adData = new AdData(adDataJson.getJSONObject("ads").getJSONObject(adPageId));
                            // save to cache
                            try {
                                Calendar expirationTime = Calendar.getInstance();
                                // The expiry is now plus ttl seconds; for example, ttl 3600 caches
                                // the ad for an hour. If writing the cache fails, the error is
                                // logged and the fetched ad is still shown.
                                expirationTime.add(Calendar.SECOND, adData.ttl);
                                JSONObject json = new JSONObject();
                                json.put("expires_at", expirationTime.getTimeInMillis());
                                json.put("ad_data", adData.toJson());
                                writeFile(file.getAbsolutePath(), json.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // onPostExecute runs on the UI thread, so the view is changed only here. Without
                // ad data or an image URL, the view is left as it was and no listener is set.
                if (adData != null && adData.imageUrl != null) {
                    ImageLoader.getInstance().displayImage(adData.imageUrl, adView);
                    if (adData.clickUrl != null) {
                        adView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                // If no app handles the URL, nothing opens, but the click is still
                                // tracked.
                                try {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adData.clickUrl)));
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                                GPSApplication.getInstance().trackAdClick(source, adData.campaignId, adData.adId);
                            }
                        });
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Overwrites the file. Closing the BufferedWriter also closes the FileWriter, and any failure
     * is only logged.
     */
    protected static void writeFile(String path, String str) {
        try {
            FileWriter fstream = new FileWriter(path);
            try (BufferedWriter out = new BufferedWriter(fstream)) {
                out.write(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * toJson writes the same keys the constructor reads, so a cached ad_data object rebuilds into
     * an equal AdData.
     */
    private static class AdData {
        public String imageUrl;
        public String clickUrl;
        public String campaignId;
        public String adId;
        public int ttl;

        public AdData(JSONObject json) throws JSONException {
            imageUrl = json.getString("image_url");
            clickUrl = json.getString("url");
            campaignId = json.getString("ad_campaign_id");
            adId = json.getString("ad_id");
            ttl = json.getInt("ttl");
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("image_url", imageUrl);
            json.put("url", clickUrl);
            json.put("ad_campaign_id", campaignId);
            json.put("ad_id", adId);
            json.put("ttl", ttl);
            return json;
        }
    }
}
