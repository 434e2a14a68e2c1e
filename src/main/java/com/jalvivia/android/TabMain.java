/*
 * Hosts four tabs (courses, search, scores and stats) and obtains a location fix for the rest of
 * the app. onCreate either requests fine-location permission or, if it is already granted, starts
 * the location lookup; the permission callback starts it later. A fix, last known or newly
 * delivered, is stored in Utilities.Globallocation, after which updates are removed. onStart opens
 * a scorecard when the activity is launched with a round id, and onDestroy stops location updates.
 */
package com.jalvivia.android;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalvivia.android.contracts.TaggedDialogs;
import com.jalvivia.android.login.Utilities;
import com.jalvivia.dialogs.DialogHelper;

public class TabMain extends TabActivity implements LocationListener, TaggedDialogs {

	private static final int REQUEST_LOCATION_PERMISSION = 1001;
	public static final int DIALOG_EXPIRED = 1;
	/**
	 * Static, so it is shared by every TabMain instance; onDestroy and onLocationChanged both use
	 * it to remove updates.
	 */
	private static LocationManager locationManager;
	SparseArray<Dialog> dialogs = new SparseArray<Dialog>();
	
	/**
	 * Builds a tab indicator from the tabs_bg layout; an imgId of 0 leaves the layout's own image
	 * in place.
	 */
	private View createTabView(final String text, final int imgId) {
	      View view = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
	      TextView tv = (TextView) view.findViewById(R.id.tabsText);
		  tv.setText(text);
	      
		  if (imgId != 0)
			  ((ImageView) view.findViewById(R.id.tabImage)).setImageResource(imgId);
		  
	      return view;
	}

	/**Part of the main load - initialize location manager and GPS lookup*/
	private void initializeLocationManager() {
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setAltitudeRequired(true);
		criteria.setBearingRequired(true);
		criteria.setSpeedRequired(true);
		criteria.setCostAllowed(true);
		// get the best provider depending on the criteria
		String provider = locationManager.getBestProvider(criteria, true);

		// the last known location of this provider
		if (provider != null  && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			Location location = locationManager.getLastKnownLocation(provider);

			// A minimum time and distance of 0 ask for every update; the first update delivered
			// removes the registration in onLocationChanged.
			locationManager.requestLocationUpdates(provider, 0, 0, this);

			// Passing on a cached fix also removes the registration just made, so when a
			// last-known location exists no fresh update is awaited.
			if (location != null) 
				onLocationChanged(location);
		}
	}

	/** Part of the main load - track the main page view */
	private void trackPageView() {
		GPSApplication.getInstance().trackPageView("/TabMain");		
	}

	/** called by the dialog system */
	@Override
	public Dialog createDialog(int dialogId) {
		AlertDialog alert7;
		
		switch (dialogId) {
		case DIALOG_EXPIRED:
			AlertDialog.Builder builder7 = new AlertDialog.Builder(this);
			builder7.setTitle("Expired");
			builder7.setMessage("Thanks for using the Beta Version.\n\nThis version is now expired. Uninstall from your phone/tablet and then install the real version from the Play Store." )
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					TabMain.this.finish();
				}
			})
			.setCancelable(false);
			alert7 = builder7.create();		
			
			return alert7;
		}
		return null;
	}

	@Override
	public void prepareDialog(int id, Dialog dialog) {
		
	}

	@Override
	public void finishDialog(int dialogId) {
		DialogHelper.dismissDialog(this, dialogId);
	}

	@Override
	public void presentDialog(int dialogId) {
		DialogHelper.showDialog(this, dialogId);
		
	}

	@Override
	public SparseArray<Dialog> getDialogs() {
		return dialogs;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tab_main);

		// Without permission, location setup waits for onRequestPermissionsResult.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Permission is not granted
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
		} else {
			initializeLocationManager();
		}

		Log.i("TabMain", "onCreate");
		
		TabHost tabHost = getTabHost();  // The activity TabHost
		
		Intent intent;  // Reusable Intent for each tab
		TabHost.TabSpec spec;     // Resusable TabSpec for each tab

		//---------------------------
		// Setup the tab for the courses
		//---------------------------
		intent = new Intent().setClass(this, CoursesList.class);
		// Tabs are indexed in the order they are added: 0 courses, 1 search, 2 scores and 3 stats.
		// Callers of switchTab, such as StatsScreen, rely on these indices.
		spec = tabHost.newTabSpec("courses").setIndicator(createTabView("Courses", R.drawable.courses_selector)).setContent(intent);
		tabHost.addTab(spec);

		//---------------------------
		// Setup the tab for finding courses
		//---------------------------
		intent = new Intent().setClass(this, CourseSearchList.class);
		spec = tabHost.newTabSpec("search").setIndicator(createTabView("Search", R.drawable.search_selector)).setContent(intent);
		tabHost.addTab(spec);

		//---------------------------
		// Setup the tab for the scorecards
		//---------------------------
		intent = new Intent().setClass(this, RoundList.class);
		spec = tabHost.newTabSpec("rounds").setIndicator(createTabView("Scores", R.drawable.scores_tab_selector)).setContent(intent);
		tabHost.addTab(spec);

		//---------------------------
		// Setup the tab for stats
		//---------------------------
		intent = new Intent().setClass(this, StatsScreen.class);
		spec = tabHost.newTabSpec("stats").setIndicator(createTabView("Stats", R.drawable.stats_tab_selector)).setContent(intent);
		tabHost.addTab(spec);

		tabHost.setCurrentTab(0);
		
		Log.d("onCreate()", "loading preferences from file");
		// Writes default values from the settings XML for keys not yet set; true makes it reread
		// that file on every call.
		PreferenceManager.setDefaultValues(this, R.xml.settings, true);

		trackPageView();
	}

	@Override
	protected void onRestoreInstanceState(final Bundle state) {
		Log.d("TabMain", "onRestoreInstanceState was called");
		// An empty Bundle is passed on, so the saved tab state is discarded.
		super.onRestoreInstanceState(new Bundle());
	}

	@Override
	public void onBackPressed() {
		// Only logs, so back does not close the tab host; StatsScreen switches tabs itself
		// instead.
		Log.i("TabMain.onBackPressed()", "cool");
	}

	public void switchTab(int i) {
		TabHost tabHost = getTabHost();
		tabHost.setCurrentTab(i);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.d("TabMain.onDestroy()", "Stop Tracking Session");
		if (locationManager != null) {
			// A SecurityException from removeUpdates is ignored.
			try {
				locationManager.removeUpdates(TabMain.this);
			} catch (SecurityException ex) {
				// don't care
			}
		}
		Utilities.finishApp();		
	}

	@Override
	public void onLocationChanged(Location location) {
		// Publishes the fix app-wide, then stops updates so that each registration yields one fix.
		Utilities.Globallocation = location;
		try {
			locationManager.removeUpdates(this);
		} catch (SecurityException ex) {
			// don't care
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	protected void onStart() {
		// open the round passed in the intent, if any
		Log.i("TabMain", "onStart()");
		Intent intent = getIntent();
		// The extra is removed after it is read, so a later onStart with the same intent does not
		// reopen the scorecard; a round id of 0 opens nothing.
		if (intent != null && intent.hasExtra("com.jalvivia.android.round_id")) {
			int roundId = intent.getExtras().getInt("com.jalvivia.android.round_id");
			intent.removeExtra("com.jalvivia.android.round_id");

			if (roundId != 0) {
				Intent nextScreen = new Intent(getApplicationContext(), ScorecardFull.class);
				nextScreen.putExtra("com.jalvivia.android.round_id", roundId);
				startActivity(nextScreen);
			}
		}
		
		super.onStart();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		switch (requestCode) {
			// On denial, location setup never runs, so Utilities.Globallocation is not set from
			// this activity.
			case REQUEST_LOCATION_PERMISSION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					initializeLocationManager();
				}
			}
		}
	}
}
