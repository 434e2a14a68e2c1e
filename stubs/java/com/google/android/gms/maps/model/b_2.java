// Stand-in for the Google Maps Android API BitmapDescriptorFactory (obfuscated name b_2): wraps a
// resource id or bitmap in a plain holder; needs no map initialisation.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class b_2 {
    private b_2() {
    }

    /** fromResource */
    public static a_2 a(int resourceId) {
        return new a_2(resourceId, null);
    }

    /** fromBitmap */
    public static a_2 a(Bitmap bitmap) {
        return new a_2(0, bitmap);
    }
}
