/*
 * Checks the ad on the Search tab and on MenuActivity: the tests wait for it to load, tap it, and
 * read the ACTION_VIEW intent it starts and the last hit sent to the application's Tracker. They
 * also check the per-page cache file ad_cache_<page>.json in the cache directory. After a fetch
 * that file expires about an hour later, a file that has not expired is shown without a fetch, and
 * an expired one is fetched again and rewritten.
 */
package com.jalvivia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.google.android.gms.analytics.Tracker;
import com.jalvivia.android.login.MenuActivity;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Ads (AdvertisingHelper.loadAd): on the Search tab and the menu, from the stand-in server or the cache. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void searchTabShowsTheSmallAdAndATapOpensItsLinkAndTracksTheClick() throws Exception {
        TabMain main = Fixtures.launch();
        CourseSearchList search = Fixtures.openTab(main, "search", CourseSearchList.class).get();
        ImageView ad = search.findViewById(R.id.adImageView);
        // The image arrives asynchronously, so the test polls until a drawable is set before
        // tapping.
        Fixtures.waitFor(() -> ad.getDrawable() != null);

        // Clears activities started during launch, so getNextStartedActivity returns the ad's
        // link.
        shadowOf(search).clearNextStartedActivities();
        ad.performClick();
        Intent link = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.golfservice.example/ads/click.html?ad_id=2201", link.getDataString());
        // The hit for the tap is the last one sent, so it is read from the end of the list.
        List<Map<String, String>> hits = ReflectionHelpers.<Tracker>getField(GPSApplication.getInstance(), "tracker").sent;
        Map<String, String> click = hits.get(hits.size() - 1);
        assertEquals("advertising click Screen = CourseSearch, Campaign = 22, Ad = 2201",
                click.get("&ec") + " " + click.get("&ea") + " " + click.get("&el"));

        JSONObject cached = new JSONObject(new String(Files.readAllBytes(cacheFile("small").toPath())));
        long ttl = cached.getLong("expires_at") - System.currentTimeMillis();
        // The window is (3,590,000 ms, 3,600,000 ms]: an expiry one hour after the fetch, with up
        // to ten seconds elapsed before this check.
        assertTrue(ttl > 3590_000 && ttl <= 3600_000);
    }

    @Test
    public void anUnexpiredCacheIsUsedAndAnExpiredOneFetchedAgain() throws Exception {
        Fixtures.host();
        // 60 s ahead: the menu must show ad "cached" from the file without fetching.
        writeCache("large", System.currentTimeMillis() + 60_000, "cached");
        assertEquals("http://www.golfservice.example/ads/click.html?ad_id=cached", menuAdLink());
        // One millisecond in the past already counts as expired, even though the ad's own ttl is
        // 60, so expires_at alone decides.
        writeCache("large", System.currentTimeMillis() - 1, "cached");
        assertEquals("http://www.golfservice.example/ads/click.html?ad_id=2101", menuAdLink());
        JSONObject cached = new JSONObject(new String(Files.readAllBytes(cacheFile("large").toPath())));
        assertEquals("2101", cached.getJSONObject("ad_data").getString("ad_id"));
    }

    @Test
    public void aTapWithNoAppForTheLinkIsStillTracked() {
        Fixtures.host();
        // With activity checking on, starting an intent that no app handles throws
        // ActivityNotFoundException, so this passes only if the tap still sends its hit despite
        // that.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ImageView ad = menu.findViewById(R.id.adImageView);
        // The click listener is set only once the ad has loaded, so its presence is the ready
        // signal.
        Fixtures.waitFor(ad::hasOnClickListeners);
        ad.performClick();
        List<Map<String, String>> hits = ReflectionHelpers.<Tracker>getField(GPSApplication.getInstance(), "tracker").sent;
        assertEquals("click", hits.get(hits.size() - 1).get("&ea"));
    }

    /** Opens the menu, waits for its ad, taps it and returns the link it opens. */
    private static String menuAdLink() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ImageView ad = menu.findViewById(R.id.adImageView);
        Fixtures.waitFor(ad::hasOnClickListeners);
        ad.performClick();
        return shadowOf(menu).getNextStartedActivity().getDataString();
    }

    /**
     * For example, page "large" gives ad_cache_large.json.
     */
    private static File cacheFile(String page) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad_cache_" + page + ".json");
    }

    /**
     * Writes the file in the form the app reads: expires_at in epoch milliseconds, and the ad's
     * image, link, campaign and id under ad_data.
     */
    private static void writeCache(String page, long expiresAt, String adId) throws Exception {
        JSONObject ad = new JSONObject().put("image_url", "http://www.golfservice.example/ads/ad.png")
                .put("url", "http://www.golfservice.example/ads/click.html?ad_id=" + adId)
                .put("ad_campaign_id", "9").put("ad_id", adId).put("ttl", 60);
        try (FileWriter out = new FileWriter(cacheFile(page))) {
            out.write(new JSONObject().put("expires_at", expiresAt).put("ad_data", ad).toString());
        }
    }
}
