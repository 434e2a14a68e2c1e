/*
 * Shows the info screen, records a page view for it, and opens the open-source screen when its
 * open_source view is clicked; done closes the activity.
 */
package com.jalvivia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class InfoScreen extends Activity implements View.OnClickListener{

	public void done(View view){
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// Only the open_source view is registered with this listener in onCreate, so clicks with
		// other ids are ignored.
		if(v.getId() == R.id.open_source)
			showOpenSource();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.info_screen);

		GPSApplication.getInstance().trackPageView("/InfoScreen");
		
		findViewById(R.id.open_source).setOnClickListener(this);
	}
	
	public void showOpenSource(){
		Intent intent = new Intent(this, OpenSourceActivity.class);
		startActivity(intent);
	}
}
