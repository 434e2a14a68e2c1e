/*
 * Shows the live distance of a shot being tracked and lets the user save it with a club choice. A
 * broadcast receiver, registered on "track_distance_intent" in onResume and unregistered in
 * onPause, updates distance and stop position. Each update re-runs setButtonInfo, which switches
 * the done button between "Save Dist." and "Cancel/Close". Club and tee-shot choices are mirrored
 * into the GPSApplication fields, so they are restored when the screen reopens. While resumed it
 * also listens to GPS and forwards each fix to RemoteLocationBroadcaster.
 */
package com.jalvivia.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvivia.android.common.RemoteLocationBroadcaster;

import java.util.Locale;

@SuppressLint("SetTextI18n")
public class ShotTracking extends Activity implements LocationListener, View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "ShotTracking";
	/**
	 * Returned to the caller when done is pressed; the hide button finishes without setting a
	 * result.
	 */
	public static final int RESULT_STOP_TRACKING = 1000;
	/**
	 * The distance must be strictly greater: 35 keeps "Cancel/Close", 36 allows "Save Dist.".
	 */
	private static final int MINIMUM_DIST_FOR_SAVE = 35;

	/**
	 * A value of -1 is shown as "---" by updateDistanceTextViews.
	 */
	private int distance;
	private String distanceUnits;
	private BroadcastReceiver broadcastReceiver;
	private int holeNum;
	private int currentSegment;
	private int roundId;
	private int player1Id;
	private double latitude;
	private double longitude;
	private String clubName;
	private CheckBox teeShotCheckBox;

	private LocationManager locationManager;

	/**
	 * Keeps startLocationServices from initializing twice; stopLocationServices resets it.
	 */
	private boolean locationStarted = false;
	private GPSApplication app;
	/**
	 * Stays -1 until the spinner reports a choice; saving needs a value above 0.
	 */
	private int clubSelected = -1;
	private Spinner clubTrackedSpinner; 
	private ArrayAdapter<StatHelper> clubTrackedClubAdapter; 

	private Button doneButton;
	private boolean saveMode = false;

	/**
	 * GPS is only requested with fine-location permission. A last known fix, if any, is forwarded
	 * at once through onLocationChanged.
	 */
	private void initializeLocationManager() {
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		if( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
			Location lastKnownLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			locationStarted = true;
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			if( lastKnownLoc != null )
				onLocationChanged(lastKnownLoc);
		}
	}

	private void saveInfo() {
		int distanceSaved = distance;
		UserPreferences pref = UserPreferences.getInstance();
		// Stored distances are always in yards; a meter reading is converted before use.
		if( "meters".equals(pref.getDistancePreference()) ) {
			distanceSaved = Util.convertMetersToYards(distanceSaved);
		}
		// Tee stats are written to the round only when there is a round with a card for this hole
		// and the tee-shot flag is set. Without such a card the shot below is still saved.
		if( roundId > 0 ) {
			RoundDAO rDao = new RoundDAO(this);
			Round round = rDao.getRoundDetails(roundId);
			// The card is looked up by player, segment and hole from the launching intent.
			TeeHoleScore th = round.getTeeHoleScore(player1Id, currentSegment, holeNum);
			
			if( th == null ) {
				Log.d(TAG, "null tee hole score: player=" + player1Id + " seg=" + currentSegment + " hole=" + holeNum);
			} else {
				if( app.isTeeShotTracked ) {
					th.setStat("clubOffTee", clubSelected);
					th.setStat("distanceOffTee", distanceSaved);
				}
				
				rDao.updateRound(round, player1Id, th);
			}
			rDao.close();
		}
		// The shot is saved only when a club above 0 is selected. Its stop position, club,
		// distance and tee flag are written into the shared TrackedShot on the application. The
		// remote course id is looked up from the shot's localCourseId.
		if( clubSelected > 0 ) {
			CoursesDAO cDao = new CoursesDAO(this);
			AllShotsDAO asDao = new AllShotsDAO(this);
			cDao.open();
			asDao.open();

			// setup everything in the TrackedShot object
			TrackedShot ts = app.trackedShot;
			ts.latStop = latitude;
			ts.lonStop = longitude;
			ts.clubArrayId = clubSelected;
			ts.shotDistance = distanceSaved;
			ts.clubName = clubName;
			ts.teeShot = app.isTeeShotTracked;
			ts.remoteCourseId = cDao.getRemoteCourseId(ts.localCourseId);
			asDao.saveShot(ts);

			asDao.close();
			cDao.close();
		}
	}

	/**
	 * saveMode decides whether pressing done calls saveInfo, so button text and save behaviour
	 * always change together.
	 */
	private void setButtonInfo() {
		Log.d(TAG, "setButtonInfo() : dist=" + distance + " selected=" + clubSelected);
		// if a club is selected and the distance exceeds the minimum then button text = Save Dist.
		// else set to Cancel/Close
		
		if( clubSelected > 0 && distance > MINIMUM_DIST_FOR_SAVE ) {
			doneButton.setTextColor(Color.WHITE);
			doneButton.setText("Save Dist.");
			doneButton.setBackgroundResource(R.drawable.custom_button_br_blue);
			saveMode = true;
		} else {
			doneButton.setTextColor(Color.BLACK);
			doneButton.setText("Cancel/Close");
			doneButton.setBackgroundResource(android.R.drawable.btn_default);
			saveMode = false;
		}
	}	

    /**
     * Starts listening for location changes and notifies listeners if detected
     */
    private void startLocationServices() {
		Log.d(TAG, "startLocationServices()");
		// Makes sure the manager exists even when permission is missing and
		// initializeLocationManager does nothing.
		if( locationManager == null ) {
			locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		}
		
		if (!locationStarted) {
			initializeLocationManager();
		}
    }
    
    /**
     * Stops listening location changes
     */
    private void stopLocationServices() {
    	// Uses the GPS-updates preference check; only onDestroy skips it.
    	stopLocationServices(false);

    }

    /**
     * Stops listening location changes
     */
    private void stopLocationServices(boolean ignoreCheckForNewMeasurements) {
		Log.d(TAG, "stopLocationServices()");
		if (!ignoreCheckForNewMeasurements) {
	    	// location updates are only turned off when the GPS updates preference is set
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    	if (!prefs.getBoolean("gps_updates_preference", true))
	    		return;
		}

		Log.d(TAG, "Stopping location services");
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(this);
			} catch (SecurityException e) {
				// discard this, SecurityException only happens if the user denies permissions required
			}
			// Cleared so the next startLocationServices registers for updates again.
			locationStarted = false;
		}

    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Kept on the application so the choice survives this activity and is restored in
		// onResume.
		app.isTeeShotTracked = isChecked;
	}

	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.done_tracking ) {
			if( saveMode ) {
				saveInfo();
			}
			// Done always returns RESULT_STOP_TRACKING, whether or not anything was saved.
			setResult(RESULT_STOP_TRACKING);
			finish();
		} else if( v.getId() == R.id.hide_tracking ) {
			finish();
		}
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shot_tracking);
		// Touches outside the window do not close the screen, so it only ends through the two
		// buttons.
		setFinishOnTouchOutside(false);
		app = (GPSApplication)getApplication();

		// The starting distance, units, position, hole, segment, player and round all come from
		// the launching intent's extras.
		distance = getIntent().getExtras().getInt("track_distance");
		distanceUnits = getIntent().getExtras().getString("track_distance_label");
		latitude = getIntent().getExtras().getDouble("track_latitude");
		longitude = getIntent().getExtras().getDouble("track_longitude");
		holeNum = getIntent().getExtras().getInt("com.jalvivia.android.holeNum");
		currentSegment = getIntent().getExtras().getInt("com.jalvivia.android.currentSegment");
		player1Id = getIntent().getExtras().getInt("com.jalvivia.android.player1Id");
		roundId = getIntent().getExtras().getInt("com.jalvivia.android.round_id");
		
		Log.d(TAG, String.format(Locale.US, "onCreate(distance=%d, distanceUnits=%s)", distance, distanceUnits));

		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle extras = intent.getExtras();
				if( extras != null ) {
					distance = extras.getInt("track_distance");
					// The unit label is always read from the launching intent, so it never changes
					// while the screen is open.
					distanceUnits = getIntent().getExtras().getString("track_distance_label");
					latitude = extras.getDouble("track_latitude");
					longitude = extras.getDouble("track_longitude");
					Log.d(TAG, String.format(Locale.US, "broadcastReceiver::onReceive(distance=%d, distanceUnits=%s)", distance, distanceUnits));
					updateDistanceTextViews();
					setButtonInfo();
				}
			}

		};

		doneButton = (Button)findViewById(R.id.done_tracking);
		doneButton.setOnClickListener(this);
		Button hideButton = (Button)findViewById(R.id.hide_tracking);
		hideButton.setOnClickListener(this);
		
		clubTrackedSpinner = (Spinner)findViewById(R.id.club_spinner);
		// The club list comes from the stat_club_options resource; each StatHelper carries a
		// numeric value and a label.
		StatHelper[] values = StatHelper.createStatHelpers(this, R.array.stat_club_options);
		clubTrackedClubAdapter = new ArrayAdapter<StatHelper>(this, android.R.layout.simple_spinner_item, values);
		clubTrackedClubAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		clubTrackedSpinner.setAdapter(clubTrackedClubAdapter);
		clubTrackedSpinner.setOnItemSelectedListener(this);
		
		teeShotCheckBox = (CheckBox)findViewById(R.id.was_tee_shot);
		teeShotCheckBox.setOnCheckedChangeListener(this);

		updateDistanceTextViews();
		setButtonInfo();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
        // Passes true so updates are removed regardless of the GPS-updates preference.
        this.stopLocationServices(true);
		super.onDestroy();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    	StatHelper stat = (StatHelper)parent.getSelectedItem();
    	app.currentClubTracked = stat;
		Log.d(TAG, "Selected=" + stat.value + " " + stat.label);
		// The spinner's value becomes clubSelected, so choosing a club can flip the button into
		// save mode.
		clubSelected = stat.value;
		clubName = stat.label;
		setButtonInfo();
	}

	@Override
	public void onLocationChanged(Location location) {
		// This screen does not compute distance from fixes; it only forwards them, and new
		// distances come back through the broadcast receiver.
		RemoteLocationBroadcaster.getInstance().broadcastLocationUpdate(location);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		stopLocationServices();
		// Paired with the registration in onResume; the receiver only runs while the screen is in
		// the foreground.
		unregisterReceiver(broadcastReceiver);
		super.onPause();
	}
	
	/* (non-Javadoc)
	 * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
	 */
	@Override
	public void onProviderDisabled(String provider) {}

	/* (non-Javadoc)
	 * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
	 */
	@Override
	public void onProviderEnabled(String provider) {}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		startLocationServices();
		registerReceiver(broadcastReceiver, new IntentFilter("track_distance_intent"));
		if( app.currentClubTracked != null ) {
			// Restores the club chosen in an earlier opening. The resulting selection callback
			// refreshes clubSelected and the button.
			clubTrackedSpinner.setSelection(clubTrackedClubAdapter.getPosition(app.currentClubTracked));
		}
		teeShotCheckBox.setChecked(app.isTeeShotTracked);
		
		if( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
			// Registers this activity for GPS updates with no minimum time or distance between
			// them.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		}
		
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	protected void updateDistanceTextViews() {
		TextView dist = (TextView)findViewById(R.id.track_dist);
		TextView distLabel = (TextView)findViewById(R.id.trackDistLabel);

		// -1 means no distance yet; any other value is shown as a whole number, and null units
		// leave the label empty.
		if( distance == -1 ) {
			dist.setText("---");
		} else {
			dist.setText(String.format(Locale.US, "%d", distance));
		}

		if( distanceUnits != null ) {
			distLabel.setText(distanceUnits);
		} else {
			distLabel.setText("");
		}
	}

}
