// Stand-in for the Google Maps Android API MarkerOptions (obfuscated name i): chainable holder of
// icon, position, anchor, z-index and title.
package com.google.android.gms.maps.model;

public final class i {
    a_2 icon;
    LatLng position;
    float anchorU = 0.5f;
    float anchorV = 1.0f;
    float zIndex;
    String title;

    /** icon */
    public i a(a_2 icon) {
        this.icon = icon;
        return this;
    }

    /** position */
    public i a(LatLng position) {
        this.position = position;
        return this;
    }

    /** anchor */
    public i a(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    /** zIndex */
    public i a(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /** title */
    public i a(String title) {
        this.title = title;
        return this;
    }
}
