/*
 * Shows the device location on a map as MyLocationOverlay does, and also relays each location
 * update to listeners registered with addLocationListener after the superclass has handled it.
 * Listeners sit in a HashSet, so adding the same listener twice still gives it one call per
 * update, and the calling order is not fixed.
 */
package com.jalvivia.android;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import java.util.HashSet;
import java.util.Set;


public class ZingLocationOverlay extends MyLocationOverlay {
   
	MapView mapView;
	Set<LocationListener> locationListeners = new HashSet<LocationListener>();
   
    public ZingLocationOverlay(Context context, MapView mapView) {
        super(context, mapView);
        this.mapView = mapView;
        
        this.getLastFix();
    }

    /* Forwards location updates to the registered listeners */
	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		// Each listener gets the same Location object the overlay received.
		for (LocationListener listener : locationListeners) {
			listener.onLocationChanged(location);
		}
	}


    public void addLocationListener(LocationListener listener) {
    	locationListeners.add(listener);
    }

    @Override
    protected void drawMyLocation(Canvas canvas, MapView mapView, 
       Location lastFix, GeoPoint myLocation, long when) {
        super.drawMyLocation(canvas, mapView, lastFix, myLocation, when);
    }
}
