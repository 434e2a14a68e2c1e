// Stand-in for the Google Maps Android API CameraPosition and its Builder (nested a_2): a plain
// value of target, zoom and bearing.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + ", bearing=" + bearing + "}";
    }

    /** Stand-in for CameraPosition.Builder; zoom stays 0 as nothing sets it. */
    public static final class a_2 {
        private LatLng target;
        private float bearing;

        /** target */
        public a_2 a(LatLng target) {
            this.target = target;
            return this;
        }

        /** bearing */
        public a_2 c(float bearing) {
            this.bearing = bearing;
            return this;
        }

        /** build */
        public CameraPosition a() {
            return new CameraPosition(target, 0f, bearing);
        }
    }
}
