/*
 * Map screen for one course feature. It reads the feature's position, its type, the course name
 * and the last known fix from the starting intent. It centres a satellite map on the feature at
 * DEFAULT_ZOOM and adds a marker overlay and a live-location overlay. New fixes from the live
 * overlay are passed to both the map view and the marker overlay. Location updates stop in onPause
 * and start again in onResume.
 */
package com.jalvivia.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class GoogleMaps extends MapActivity implements View.OnClickListener {

	private ZingMapView mapView;
	private MapController mapController;
	List<Overlay> mapOverlays;
	Drawable drawable;
	ZingLocationOverlay zingOver;
	MapOverlay mapOverlay;
	MyLocationOverlay locOver;
	/**
	 * The index read from the intent is returned as the activity's result code, so the caller
	 * learns which feature was shown.
	 */
	int featureIndex;

	public static final int DEFAULT_ZOOM = 19;

	protected boolean isRouteDisplayed() {
		return false;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.myLocation) {
			mapController.setZoom(DEFAULT_ZOOM);
			GeoPoint myLoc = zingOver.getMyLocation();
			// getMyLocation returns null until the location overlay has a fix, so the user sees a
			// message instead of an animation.
			if(myLoc == null) {	
				Toast.makeText(GoogleMaps.this, "Current Location not Available", Toast.LENGTH_SHORT).show();
			}
		    else
		    		
				mapController.animateTo(zingOver.getMyLocation());
		} else if (v.getId() == R.id.mapBack) {
			finish();

		}

	}

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.maplayout);

		mapView = (ZingMapView) findViewById(R.id.mapview1);
		mapController=mapView.getController();

		Intent mapsFeature = getIntent();
		// getExtras() must not be null here. A missing double key returns 0.0, which would place
		// the point at latitude and longitude zero.
		Double featureLat = mapsFeature.getExtras().getDouble("com.jalvivia.android.featureLat");
		Double featureLng = mapsFeature.getExtras().getDouble("com.jalvivia.android.featureLng");
		String featureType  = mapsFeature.getExtras().getString("com.jalvivia.android.featureType");
		String courseName = getIntent().getExtras().getString("com.jalvivia.android.course_name");
		Double myLat = mapsFeature.getExtras().getDouble("com.jalvivia.android.lastLat");
		Double myLng = mapsFeature.getExtras().getDouble("com.jalvivia.android.lastLng");
		featureIndex = mapsFeature.getIntExtra("com.jalvivia.android.featureIndex", 0);
		setResult(featureIndex);
		// GeoPoint takes microdegrees, so 51.5 becomes 51500000. The int cast truncates anything
		// past the sixth decimal place.
		GeoPoint feature = new GeoPoint((int) (featureLat*1000000),(int)(featureLng*1000000));
		
		GeoPoint me = new GeoPoint((int) (myLat*1000000),(int)(myLng*1000000));

		mapController.animateTo(feature);
		mapController.setZoom(DEFAULT_ZOOM);
		
		mapView.setSatellite(true);

		mapOverlays=mapView.getOverlays();
		drawable = this.getResources().getDrawable(R.drawable.small_red_dot);
		mapOverlay = new MapOverlay(drawable);
		mapOverlay.setFeatureLocation(feature);
		// The fix passed in through the intent is given to both the overlay and the map view, so
		// distances can be drawn before the first live location arrives.
		mapOverlay.setLastFix(me);
		mapView.setLastFix(me);
		OverlayItem overlayitem = new OverlayItem(feature, featureType, "");
		mapOverlay.addItem(overlayitem);
		mapOverlay.populator();
	    mapOverlays.add(mapOverlay);
		
		// It is added to the overlay list after the feature marker, so it is drawn above it.
		zingOver = new ZingLocationOverlay(this, mapView);
	   zingOver.enableMyLocation();
		// Both the map view and the marker overlay are registered, so each new fix updates the
		// position that distances are measured from.
		zingOver.addLocationListener(mapView);
		zingOver.addLocationListener(mapOverlay);
		mapOverlays.add(zingOver);
		mapView.invalidate();

		findViewById(R.id.myLocation).setOnClickListener(this);
		findViewById(R.id.mapBack).setOnClickListener(this);
		((TextView) findViewById(R.id.mapHole)).setText("Hole #" + DistanceActivity.getHoleNum());
		((TextView) findViewById(R.id.courseName)).setText(courseName);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key 1 zooms out and key 3 zooms in. Every key, including these two, is still passed to
		// the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_1:
			mapController.zoomOut();
			break;
		case KeyEvent.KEYCODE_3:
			mapController.zoomIn();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	
	public void onPause() {
		// Stops location updates while the screen is hidden. The null check covers a pause that
		// comes before onCreate has built the overlay.
		if(zingOver!=null) {
			zingOver.disableMyLocation();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if(zingOver!=null) {
			zingOver.enableMyLocation();
		}
		// The distance label is read again on every resume, so a changed setting shows when the
		// user returns. An unset preference gives an empty label.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if(mapView != null)
			mapView.setDistanceLabel(prefs.getString("distance_preference", ""));

		super.onResume();
	}

}
