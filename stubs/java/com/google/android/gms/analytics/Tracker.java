// Stand-in for Google Analytics' Tracker: accepts settings and hits, keeps the hits for tests to
// read, and sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Tracker {
    /** The hits given to send, in order. */
    public final List<Map<String, String>> sent = new ArrayList<>();

    Tracker() {
    }

    public void setSessionTimeout(long seconds) {
    }

    public void setAppVersion(String version) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
        sent.add(hit);
    }
}
