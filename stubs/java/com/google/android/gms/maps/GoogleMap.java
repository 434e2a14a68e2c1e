// Stand-in for the Google Maps Android API map object GoogleMap: keeps the
// markers, camera position, map type, my-location flag, UI settings and long-click listener that
// the code sets, so tests can read them back and fire a long click; draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMapLongClickListener longClickListener;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, () -> markers.remove(marker[0]));
        markers.add(marker[0]);
        return marker[0];
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
    }

    /** Applied at once. */
    public void animateCamera(CameraUpdate update) {
        camera = update.apply(camera);
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    // For tests.

    /** The markers on the map now (removed ones are gone), in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public int getMapType() {
        return mapType;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public OnMapLongClickListener getOnMapLongClickListener() {
        return longClickListener;
    }

    /** Fires a long click at the point, as a long press on the map would; false if no listener is set. */
    public boolean performLongClick(LatLng point) {
        if (longClickListener == null) {
            return false;
        }
        longClickListener.onMapLongClick(point);
        return true;
    }
}
