// Stand-in for the AppsFlyer SDK's AppsFlyerLib (obfuscated name f): a tracking service; does
// nothing and uses no network.
package com.appsflyer;

import android.app.Application;

public final class f {
    private static final f INSTANCE = new f();

    private f() {
    }

    /** getInstance */
    public static f c() {
        return INSTANCE;
    }

    /** startTracking(application, devKey) */
    public void a(Application application, String devKey) {
    }
}
