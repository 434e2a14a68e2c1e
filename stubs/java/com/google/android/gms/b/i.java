// Stand-in for Google Analytics' Tracker (obfuscated name i): accepts settings and hits, keeps the
// hits for tests to read, and sends nothing.
package com.google.android.gms.b;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class i {
    /** The hits given to send, in order. */
    public final List<Map<String, String>> sent = new ArrayList<>();

    i() {
    }

    /** setSessionTimeout (seconds) */
    public void a(long seconds) {
    }

    /** setAppVersion */
    public void b(String version) {
    }

    /** setScreenName */
    public void a(String screenName) {
    }

    /** send */
    public void a(Map<String, String> hit) {
        sent.add(hit);
    }
}
