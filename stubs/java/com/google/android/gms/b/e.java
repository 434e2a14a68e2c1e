// Stand-in for Google Analytics' GoogleAnalytics (obfuscated name e): hands out trackers that send
// nothing.
package com.google.android.gms.b;

import android.content.Context;

public final class e {
    private e() {
    }

    /** getInstance */
    public static e a(Context context) {
        return new e();
    }

    /** newTracker(configuration xml resource) */
    public i a(int configResId) {
        return new i();
    }
}
