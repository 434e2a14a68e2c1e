// Stand-in for the Google Maps Android API UiSettings: stores the three flags
// the code sets; which real settings they are is not known, so they keep their shortened names.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean a;
    private boolean b;
    private boolean c;

    public void a(boolean enabled) {
        a = enabled;
    }

    public void b(boolean enabled) {
        b = enabled;
    }

    public void c(boolean enabled) {
        c = enabled;
    }
}
