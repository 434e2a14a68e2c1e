/*
 * Shows the open-source screen layout and records a page view for it through the application
 * instance when the activity is created.
 */
package com.jalvivia.android;

import android.app.Activity;
import android.os.Bundle;

public class OpenSourceActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.open_source);
	    GPSApplication.getInstance().trackPageView("/OpenSourceActivity");
	}
}
