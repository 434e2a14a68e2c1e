// Stand-in for the Google Maps Android API map object GoogleMap (obfuscated name c): keeps the
// markers, camera position, map type, my-location flag, UI settings and long-click listener that
// the code sets, so tests can read them back and fire a long click; draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.h;
import com.google.android.gms.maps.model.i;

import java.util.ArrayList;
import java.util.List;

public final class c {

    /** Stand-in for GoogleMap.OnMapLongClickListener. */
    public interface a_2 {
        void onMapLongClick(LatLng point);
    }

    private final g uiSettings = new g();
    private final List<h> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0f, 0f);
    private int mapType = 1;
    private boolean myLocationEnabled;
    private a_2 longClickListener;

    /** getUiSettings */
    public g a() {
        return uiSettings;
    }

    /** setMapType (1 normal, 2 satellite) */
    public void a(int type) {
        mapType = type;
    }

    /** setMyLocationEnabled */
    public void a(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** addMarker */
    public h a(i options) {
        final h[] marker = new h[1];
        marker[0] = new h(options, () -> markers.remove(marker[0]));
        markers.add(marker[0]);
        return marker[0];
    }

    /** moveCamera */
    public void a(com.google.android.gms.maps.a update) {
        camera = update.apply(camera);
    }

    /** animateCamera: applied at once */
    public void b(com.google.android.gms.maps.a update) {
        camera = update.apply(camera);
    }

    /** setOnMapLongClickListener */
    public void a(a_2 listener) {
        longClickListener = listener;
    }

    // For tests.

    /** The markers on the map now (removed ones are gone), in the order they were added. */
    public List<h> getMarkers() {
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

    public a_2 getOnMapLongClickListener() {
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
