/*
 * Map view that measures the distance from the latest location fix to a long-pressed point. When
 * the view attaches to the window it requests the GoogleMap. Once the map arrives, onMapReady
 * stores it and installs a long-click listener that records the point, redraws a dot and a
 * distance label there through updateTouchDist, and shows the distance in a toast. setLastFix
 * takes new fixes from outside and also calls updateTouchDist, so the label follows the fix as it
 * moves.
 */
package com.jalvivia.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

public class ZingMapView extends MapView implements OnMapReadyCallback {
    
    /**
     * Null until onMapReady runs. updateTouchDist uses it only once lastTouch is set, and
     * lastTouch is set only inside the listener that onMapReady installs, so the map exists by
     * then.
     */
    GoogleMap map;
    
    BitmapDescriptor markerIcon;
    
    private String distanceLabel;
    
    private LatLng lastFix;
    
    private LatLng lastTouch;
    
    private Marker lastTouchDotMarker;
    
    private Marker lastTouchTextMarker;
    
    /**
     * Distance in the preferred unit, rounded by Util.convertDistance.
     */
    private int touchDistance;
    
    public ZingMapView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }
    
    /**
     * The marker fields are always reset to null first, so they only hold markers drawn by the
     * latest call. New markers appear only while a touch point and a fix exist.
     */
    private void updateTouchDist() {
        // Removing the old markers before drawing keeps at most one dot and one label on the map;
        // without it, each new fix would leave the old pair behind.
        if(lastTouchDotMarker != null) {
            lastTouchDotMarker.remove();
            lastTouchDotMarker = null;
        }
        
        if(lastTouchTextMarker != null) {
            lastTouchTextMarker.remove();
            lastTouchTextMarker = null;
        }
        
        if(lastTouch != null && lastFix != null) {
            // distanceBetween writes the distance in meters to results[0] and bearings to the
            // later slots; only the distance is used.
            float[] results = new float[3];
            Location.distanceBetween(lastFix.latitude, lastFix.longitude, lastTouch.latitude, lastTouch.longitude, results);
            touchDistance = Util.convertDistance(results[0]);
            
            IconGenerator iconGenerator = new IconGenerator(getContext());
            
            iconGenerator.setContentPadding(1, 1, 1, 1);
            iconGenerator.setTextAppearance(R.style.iconGeneratorText);
            iconGenerator.setBackground(new ColorDrawable(Color.TRANSPARENT));
            // The text marker keeps the default bottom-center anchor, so the label sits above the
            // point, while the dot below is centered on it with anchor(0.5, 0.5).
            lastTouchTextMarker = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(Integer.toString(touchDistance)))).position(lastTouch));
            lastTouchDotMarker = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.small_white_dot)).position(lastTouch).anchor(0.5f, 0.5f));
        }
    }
    
    public LatLng getLastFix() {
        return lastFix;
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        // The map arrives later through onMapReady, which this class implements as the callback.
        getMapAsync(this);
    }
    
    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.small_red_dot);
        
        UiSettings settings = this.map.getUiSettings();
        settings.a(true);
        settings.c(false);
        
        this.map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng fixedLatLng) {
                // no distance can be measured before the first location fix
                if (lastFix == null) {
                    return;
                }
                float[] results = new float[3];
                Location.distanceBetween(lastFix.latitude, lastFix.longitude, fixedLatLng.latitude, fixedLatLng.longitude, results);
                // lastTouch must be stored before calling updateTouchDist, which draws only while
                // both it and lastFix are non-null.
                lastTouch = fixedLatLng;
                touchDistance = Util.convertDistance(results[0]);
                updateTouchDist();
                // distanceLabel comes from setDistanceLabel; if that was never called, the toast
                // reads e.g. "150 null".
                Toast.makeText(getContext(), touchDistance + " " + distanceLabel, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    public void setDistanceLabel(String distanceLabel) {
        this.distanceLabel = distanceLabel;
    }
    
    /**
     * Passing null clears the markers and stops drawing, because updateTouchDist removes them
     * first and then needs a fix; lastTouch is kept, so the next fix redraws at the same point.
     */
    public void setLastFix(LatLng lastFix) {
        this.lastFix = lastFix;
        updateTouchDist();
    }
}
