/*
 * Map marker item whose marker drawable is set fully opaque, alpha 255, each time it is fetched; a
 * null marker is returned unchanged.
 */
package com.jalvivia.android;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class ZingOverlayItem extends OverlayItem {
	
	public ZingOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}


	@Override
	public Drawable getMarker(int stateBitset)
	{
		Drawable marker = super.getMarker(stateBitset);
		if ( marker != null )
			marker.setAlpha(255);
		return marker;
	}

}
