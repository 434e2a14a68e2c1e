// Stand-in for the Google Maps Android API Marker: the options it was added
// with and whether it was removed.
package com.google.android.gms.maps.model;

public final class Marker {
    private final BitmapDescriptor icon;
    private final LatLng position;
    private final float anchorU;
    private final float anchorV;
    private final float zIndex;
    private final String title;
    private final Runnable onRemove;
    private boolean removed;

    /** Made by the map object's addMarker; onRemove takes the marker off that map. */
    public Marker(MarkerOptions options, Runnable onRemove) {
        this.icon = options.icon;
        this.position = options.position;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.zIndex = options.zIndex;
        this.title = options.title;
        this.onRemove = onRemove;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            onRemove.run();
        }
    }

    // For tests.

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getZIndex() {
        return zIndex;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRemoved() {
        return removed;
    }
}
