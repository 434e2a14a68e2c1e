package com.jalvivia.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.Toast;

import com.google.android.gms.maps.c;
import com.google.android.gms.maps.d;
import com.google.android.gms.maps.f;
import com.google.android.gms.maps.g;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.h;
import com.google.android.gms.maps.model.i;

/**
 * Shows the distance from the last location fix to a long-pressed point as a text label and a dot
 * on the map.
 */
public class ZingMapView extends d implements f {
    
    /**
     * Null until onMapReady. It is only used once a long press has set lastTouch, which can only
     * happen after that.
     */
    c map;
    
    com.google.android.gms.maps.model.a_2 markerIcon;
    
    private String distanceLabel;
    
    private LatLng lastFix;
    
    private LatLng lastTouch;
    
    private h lastTouchDotMarker;
    
    private h lastTouchTextMarker;
    
    private int touchDistance;
    
    public ZingMapView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }
    
    /**
     * The marker fields are always reset to null first, so they only hold markers drawn by the
     * latest call. New markers appear only while a touch point and a fix exist.
     */
    private void updateTouchDist() {
        if(lastTouchDotMarker != null) {
            lastTouchDotMarker.a();
            lastTouchDotMarker = null;
        }
        
        if(lastTouchTextMarker != null) {
            lastTouchTextMarker.a();
            lastTouchTextMarker = null;
        }
        
        if(lastTouch != null & lastFix != null) {
            // results[0] receives the distance in meters, which convertDistance turns into the
            // preferred unit.
            float[] results = new float[3];
            Location.distanceBetween(lastFix.a, lastFix.b, lastTouch.a, lastTouch.b, results);
            touchDistance = Util.convertDistance(results[0]);
            
            com.google.maps.android.ui.b_2 iconGenerator = new com.google.maps.android.ui.b_2(getContext());
            
            iconGenerator.a(1, 1, 1, 1);
            iconGenerator.a(R.style.iconGeneratorText);
            iconGenerator.a(new ColorDrawable(Color.TRANSPARENT));
            lastTouchTextMarker = map.a(new i().a(com.google.android.gms.maps.model.b_2.a(iconGenerator.a(Integer.toString(touchDistance)))).a(lastTouch));
            lastTouchDotMarker = map.a(new i().a(com.google.android.gms.maps.model.b_2.a(R.drawable.small_white_dot)).a(lastTouch).a(0.5f, 0.5f));
        }
    }
    
    public LatLng getLastFix() {
        return lastFix;
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        getMapAsync(this);
    }
    
    @Override
    public void onMapReady(c map) {
        this.map = map;
        
        markerIcon = com.google.android.gms.maps.model.b_2.a(R.drawable.small_red_dot);
        
        g settings = this.map.a();
        settings.a(true);
        settings.c(false);
        
        this.map.a(new c.a_2() {
            @Override
            public void onMapLongClick(LatLng fixedLatLng) {
                // no distance can be measured before the first location fix
                if (lastFix == null) {
                    return;
                }
                float[] results = new float[3];
                Location.distanceBetween(lastFix.a, lastFix.b, fixedLatLng.a, fixedLatLng.b, results);
                lastTouch = fixedLatLng;
                touchDistance = Util.convertDistance(results[0]);
                updateTouchDist();
                Toast.makeText(getContext(), touchDistance + " " + distanceLabel, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    public void setDistanceLabel(String distanceLabel) {
        this.distanceLabel = distanceLabel;
    }
    
    /**
     * Each new fix recomputes the distance to the touched point and redraws its markers.
     */
    public void setLastFix(LatLng lastFix) {
        this.lastFix = lastFix;
        updateTouchDist();
    }
}
