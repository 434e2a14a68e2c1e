// Stand-in for Google Analytics' Tracker (obfuscated name i): accepts settings and hits and sends
// nothing.
package com.google.android.gms.b;

import java.util.Map;

public final class i {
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
    }
}
