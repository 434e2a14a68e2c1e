/*
 * An itemized overlay that draws the feature markers added through addItem. For every entry in
 * DistanceActivity.features, it also draws a small dot and the rounded distance from the last fix
 * to each stored front, center and back point. The last fix starts with the value given to
 * setLastFix and is replaced by onLocationChanged. The text size is chosen on every draw from the
 * view width and the zoom level. Items must be added before populator is called.
 */
package com.jalvivia.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;

public class MapOverlay extends ItemizedOverlay<OverlayItem> implements
		LocationListener, View.OnClickListener {

	private static final int DEFAULT_TEXT_SIZE = 28;
	private static final int MIN_TEXT_SIZE = 6;
	private Paint textPaint;
	/**
	 * Backing store for createItem and size. ItemizedOverlay reads items only through those two
	 * methods when populate runs.
	 */
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private GeoPoint lastFix;
	private GeoPoint featureLocation;

	public GeoPoint getFeatureLocation() {
		return featureLocation;
	}

	public void setFeatureLocation(GeoPoint featureLocation) {
		this.featureLocation = featureLocation;
	}

	public MapOverlay(Drawable drawable) {
		// boundCenter anchors the marker image at its centre, so the marker is centred on the
		// feature point.
		super(boundCenter(drawable));
		init();

	}
	
	private void init() {
		textPaint = new Paint();
		// Opaque white, used to fill both the dots and the distance text.
		textPaint.setARGB(255, 255, 255, 255);
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(DEFAULT_TEXT_SIZE);
		textPaint.setTypeface(Typeface.SANS_SERIF);
		textPaint.setAntiAlias(true);
		
	}

	@Override
	protected OverlayItem createItem(int i) {

		return mOverlays.get(i);
	}

	public Drawable customMarkerCenter(Drawable defaultMarker) {
		return boundCenter(defaultMarker);
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		// The shadow flag is forced to false, so marker shadows are never drawn. The markers are
		// drawn first, so the labels appear on top of them.
		super.draw(canvas, mapView, false);
		Projection p = mapView.getProjection();
		
		// Views at least 460 pixels wide use larger text. For example, zoom 17 gives 28-6=22 on a
		// wide view and 28-12=16 on a narrow one. Zoom levels below 16 fall back to 8 or 6.
		if(mapView.getWidth() >= 460) { //big screeeeen!

			if(mapView.getZoomLevel() >= 19) {
				textPaint.setTextSize(DEFAULT_TEXT_SIZE);
			} else if (mapView.getZoomLevel()==18) {
				textPaint.setTextSize(DEFAULT_TEXT_SIZE-4);
			} else if (mapView.getZoomLevel()==17) {
				textPaint.setTextSize(DEFAULT_TEXT_SIZE-6);
			} else if (mapView.getZoomLevel()==16) {
				textPaint.setTextSize(DEFAULT_TEXT_SIZE-8);
			} else {
				textPaint.setTextSize(8);
			}	
		} else {
		// its little
			if(mapView.getZoomLevel() >= 19) {
				textPaint.setTextSize(DEFAULT_TEXT_SIZE-5);
			} else if (mapView.getZoomLevel()==18) {
				textPaint.setTextSize(DEFAULT_TEXT_SIZE-8);
			} else if (mapView.getZoomLevel()==17) {
				textPaint.setTextSize(DEFAULT_TEXT_SIZE-12);
			} else if (mapView.getZoomLevel()==16) {
				textPaint.setTextSize(DEFAULT_TEXT_SIZE-16);
			} else {
				textPaint.setTextSize(MIN_TEXT_SIZE);
			}
		}
	
		// lastFix must be set before the first draw, because every distance is measured from it.
		for(int i=0; i<DistanceActivity.features.length;i++) {
			CourseHoleFeature feature = DistanceActivity.features[i];
			//	top of green distance
					float results[] = new float[3];
				
					// A latitude of exactly zero is treated as "no point stored", and that point
					// is skipped.
					if(feature.getLatFront() != 0) { //we have something here
						Location.distanceBetween(this.lastFix.getLatitudeE6()/1e6, this.lastFix.getLongitudeE6()/1e6, feature.getLatFront(), feature.getLngFront(), results);
						// Metres are multiplied by the conversion factor and rounded. For example,
						// 120.4 m with a factor of 1 gives 120.
						int distanceF = Math.round(results[0] * DistanceActivity.DISTANCE_CONVERSION);
						Point currentFeatureF = new Point();
						// Degrees are turned back into microdegrees so the point can be projected
						// to screen pixels.
						p.toPixels(new GeoPoint((int)(feature.getLatFront()*1e6),(int)(feature.getLngFront()*1e6)), currentFeatureF);
						Path pathF = new Path();
						// Draws a dot of radius 2 at the point, with the label set 2 pixels to the
						// right and 2 pixels down.
						pathF.addCircle(currentFeatureF.x, currentFeatureF.y, 2, Path.Direction.CCW);
						canvas.drawPath(pathF, textPaint);
						 // Distances above 9999 are shown as "-" to keep labels short.
						 if(distanceF > 9999) {
							canvas.drawText("-", currentFeatureF.x+2, currentFeatureF.y+2, textPaint);
						} else {
							canvas.drawText(""+distanceF, currentFeatureF.x+2, currentFeatureF.y+2, textPaint);
						}
					}
					
					//	Middle of green distance
					if(feature.getLatCenter() != 0) { //we have something here
						// Same steps as for the front point, using the center coordinates.
						Location.distanceBetween(this.lastFix.getLatitudeE6()/1e6, this.lastFix.getLongitudeE6()/1e6, feature.getLatCenter(), feature.getLngCenter(), results);
						int distanceC = Math.round(results[0] * DistanceActivity.DISTANCE_CONVERSION);
						Point currentFeatureC = new Point();
					
						
						p.toPixels(new GeoPoint((int)(feature.getLatCenter()*1e6),(int)(feature.getLngCenter()*1e6)), currentFeatureC);
						
						Path pathC = new Path();
						pathC.addCircle(currentFeatureC.x, currentFeatureC.y, 2, Path.Direction.CCW);
						canvas.drawPath(pathC, textPaint);
						if(distanceC > 9999) {
							canvas.drawText("-", currentFeatureC.x+2, currentFeatureC.y+2, textPaint);
						} else {
							canvas.drawText(""+distanceC, currentFeatureC.x+2, currentFeatureC.y+2, textPaint);
						}
						
					}

					
					//	Bottom of green distance
					if(feature.getLatBack() != 0) { //we have something here
						// Same steps again for the back point.
						Location.distanceBetween(this.lastFix.getLatitudeE6()/1e6, this.lastFix.getLongitudeE6()/1e6, feature.getLatBack(), feature.getLngBack(), results);
						int distanceB= Math.round(results[0] * DistanceActivity.DISTANCE_CONVERSION);
						
						Point currentFeatureB = new Point();
						p.toPixels(new GeoPoint((int)(feature.getLatBack()*1e6),(int)(feature.getLngBack()*1e6)), currentFeatureB);
						Path pathB = new Path();
						pathB.addCircle(currentFeatureB.x, currentFeatureB.y, 2, Path.Direction.CCW);
						canvas.drawPath(pathB, textPaint);
						if(distanceB > 9999) {
							canvas.drawText("-", currentFeatureB.x+2, currentFeatureB.y+2, textPaint);
						} else {
							canvas.drawText(""+distanceB, currentFeatureB.x+2, currentFeatureB.y+2, textPaint);
						}
					}
			
		}
					}

	public GeoPoint getLastFix() {

		return this.lastFix;
	}

	public void setLastFix(GeoPoint lastFix) {
		this.lastFix = lastFix;
	}
	
	public void onLocationChanged(Location location) {
		// Stores the new fix in microdegrees, truncated. It is used on the next redraw and does
		// not trigger one itself.
		this.setLastFix(new GeoPoint((int) (location.getLatitude() * 1E6),
				(int) (location.getLongitude() * 1E6)));
	}

	/**
	 * The provider, status and click callbacks do nothing.
	 */
	public void onProviderDisabled(String provider) {

	}
	public void onProviderEnabled(String provider) {

	}
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
	public void onClick(View v) {

	}

	/**
	 * populate is protected, so this public wrapper lets the activity call it after adding items.
	 */
	public void populator() {
		populate();
	}

	public int size() {
		return mOverlays.size();
	}

	public void addItem(OverlayItem overlayItem) {
		mOverlays.add(overlayItem);

	}

}
