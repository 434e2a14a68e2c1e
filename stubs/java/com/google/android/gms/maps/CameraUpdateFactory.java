// Stand-in for the Google Maps Android API CameraUpdateFactory: builds camera
// changes that the map object applies at once.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(p -> new CameraPosition(p.target, zoom, p.bearing));
    }

    /** Keeps zoom and bearing. */
    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate(p -> new CameraPosition(target, p.zoom, p.bearing));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate(p -> position);
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(p -> new CameraPosition(p.target, p.zoom + 1, p.bearing));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(p -> new CameraPosition(p.target, p.zoom - 1, p.bearing));
    }
}
