// Stand-in for the AppsFlyer SDK's AppsFlyerLib: a tracking service; does nothing and uses no
// network.
package com.appsflyer;

import android.app.Application;

public final class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void startTracking(Application application, String devKey) {
    }
}
