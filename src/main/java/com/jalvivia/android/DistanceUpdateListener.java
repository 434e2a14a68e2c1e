/*
 * Receives broadcasts carrying a ready-made distance string and shows it in the given TextView. It
 * also keeps the last latitude and longitude from each broadcast in package-visible fields.
 */
package com.jalvivia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class DistanceUpdateListener extends BroadcastReceiver {

	TextView distanceText;
	double latitude, longitude;
	
	public DistanceUpdateListener(TextView distanceText) {
		this.distanceText = distanceText;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle data = intent.getExtras();
		if(data!=null) {
			// The string is shown exactly as received. If the key is missing or no view was given,
			// the label is left unchanged.
			String actual = data.getString("track_distance");
			if(actual != null && distanceText != null) {
				distanceText.setText(actual);
			}
			// A broadcast without a location keeps the last reported position.
			latitude = data.getDouble("lastLocation_lat", latitude);
			longitude = data.getDouble("lastLocation_lon", longitude);
		}
	}

}
