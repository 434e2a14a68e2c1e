/*
 * Process-wide Application object that holds state shared by other screens (a tracked shot, a club
 * helper, a courses-dirty flag, a use count) and wraps Google Analytics and AppsFlyer. onCreate
 * publishes the static instance, gives the application context to three preference singletons,
 * reads the version code, and then builds the analytics tracker, which tags hits with that
 * version. All three track methods catch any Exception and only log it, so a failed hit does not
 * reach the caller.
 */
package com.jalvivia.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GPSApplication extends Application {

    public static final String APP_PREFS = "APP_PREFS";
    public static final String NUM_USES_KEY = "NUM_USES";
    private static final String TAG = "GPSApplication";
    StatHelper currentClubTracked;
    boolean coursesDirty = false;
    TrackedShot trackedShot;
    boolean isTeeShotTracked = false;
    public int numUses;
    public int versionCode;
    private boolean isAppsFlyerInitialized = false;
    public boolean didUpdateDB = false;
    /**
     * Assigned at the start of onCreate; getInstance returns null before that.
     */
    private static GPSApplication instance;
    private Tracker tracker;

    public static GPSApplication getInstance() {
        return instance;
    }

    /**
     * If the package lookup throws, versionCode stays 0, and setupTracker then reports the app
     * version as "0".
     */
    private void setVersionCode() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            this.versionCode = pInfo.versionCode;
        } catch (Exception e) {
        }
    }

    /**
     * The flag together with synchronized makes every call after the first a no-op.
     */
    private synchronized void setupAppsFlyer() {
        if (!isAppsFlyerInitialized) {
            String devKey = "YOUR_APPSFLYER_DEV_KEY";
            AppsFlyerLib.getInstance().startTracking(this, devKey);

            isAppsFlyerInitialized = true;
        }
    }

    /**
     * Reads versionCode once when it creates the tracker, so it must run after setVersionCode. The
     * null check makes later calls do nothing. The session timeout is 300 seconds.
     */
    private synchronized void setupTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
            tracker.setSessionTimeout(300L);
            tracker.setAppVersion(Integer.toString(versionCode));
        }
    }

    public boolean isCoursesDirty() {
        return coursesDirty;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        UserPreferences.getInstance().setContext(this);
        AuthPreferences.getInstance().setContext(this);
        SystemPreferences.getInstance().setContext(this);
        setVersionCode();
        setupTracker();
        setupAppsFlyer();
    }

    public void setCoursesDirty(boolean coursesDirty) {
        this.coursesDirty = coursesDirty;
    }

    public void setTrackedShot(TrackedShot trackedShot) {
        this.trackedShot = trackedShot;
    }

    /**
     * Sends one advertising click event. Its label packs all three values, and each value is also
     * set as a custom dimension whose index comes from an integer resource.
     */
    public void trackAdClick(String screen, String campaign, String ad) {
        try {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(Analytics.ADVERTISING_CATEGORY)
                    .setAction(Analytics.CLICK_ACTION)
                    .setLabel(String.format("Screen = %s, Campaign = %s, Ad = %s", screen, campaign, ad))
                    .setCustomDimension(getResources().getInteger(R.integer.screen_dimension), screen)
                    .setCustomDimension(getResources().getInteger(R.integer.ad_campaign_id_dimension), campaign)
                    .setCustomDimension(getResources().getInteger(R.integer.ad_id_dimension), ad)
                    .build());
        } catch (Exception e) {
            Log.d(TAG, "Exception while tracking event " + e.getMessage());
        }
    }

    public void trackEvent(String category, String action, String label, int value) {
        try {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        } catch (Exception e) {
            Log.d(TAG, "Exception while tracking event " + e.getMessage());
        }
    }

    /**
     * The screen name stays set on the tracker, so later hits sent through it also carry this
     * page.
     */
    public void trackPageView(String page) {
        try {
            tracker.setScreenName(page);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            Log.d(TAG, "Exception while tracking page " + e.getMessage());
        }
    }

    /**
     * Adds one to the persisted use count in APP_PREFS and mirrors it in numUses. A missing key
     * counts from 0, so the first call stores 1, and a stored 4 becomes 5. commit writes
     * synchronously on the calling thread.
     */
    public void updateUsage() {
        SharedPreferences prefs = getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
        int mNumUses = prefs.getInt(NUM_USES_KEY, 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(NUM_USES_KEY, mNumUses);
        editor.commit();
        this.numUses = mNumUses;
    }

}
