// Stand-in for the Google Maps Android API CameraUpdateFactory (obfuscated name b_2): builds camera
// changes that the map object applies at once.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class b_2 {
    private b_2() {
    }

    /** zoomTo */
    public static a a(final float zoom) {
        return new a(p -> new CameraPosition(p.target, zoom, p.bearing));
    }

    /** newLatLng: keeps zoom and bearing */
    public static a a(final LatLng target) {
        return new a(p -> new CameraPosition(target, p.zoom, p.bearing));
    }

    /** newCameraPosition */
    public static a a(final CameraPosition position) {
        return new a(p -> position);
    }

    /** zoomIn */
    public static a a() {
        return new a(p -> new CameraPosition(p.target, p.zoom + 1, p.bearing));
    }

    /** zoomOut */
    public static a b() {
        return new a(p -> new CameraPosition(p.target, p.zoom - 1, p.bearing));
    }
}
