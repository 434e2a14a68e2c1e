/*
 * Shows live distances from the device's location to the features of one hole of a course, and
 * moves through holes, segments and features. Location fixes come from a bound
 * BackgroundLocationService, or from RemoteLocationBroadcaster, through one service listener. That
 * listener stores the fix and passes it to four helpers: the distance display, the auto-advance on
 * leaving the green, shot tracking and audio updates. The state they share is holeNum,
 * segmentCurrent, features and featureIndex. Every hole change runs refreshHoleDetails, which
 * reloads features and broadcasts the new hole, and then resets the helpers. The scorecard and
 * shot-tracking screens are started for a result, and onActivityResult turns their result codes
 * into hole moves or a stop of tracking.
 */
package com.jalvivia.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivia.dialogs.DialogHelper;
import com.jalvivia.android.common.AudioUpdatesListener;
import com.jalvivia.android.common.BackgroundLocationService;
import com.jalvivia.android.common.RemoteLocationBroadcaster;
import com.jalvivia.android.contracts.TaggedDialogs;
import com.jalvivia.android.login.MenuActivity;
import com.jalvivia.android.login.Utilities;

import java.util.Locale;

@SuppressLint("SetTextI18n")
public class DistanceActivity extends Activity implements TaggedDialogs {
	private static final String TAG = "DistanceActivity";
	
	/**
	 * Used as the request code for both Scorecard and ScorecardFull, so onActivityResult handles
	 * both the same way: result 1 advances one hole, result 2 jumps to the hole and segment named
	 * in the extras.
	 */
	private static final int REQUEST_HOLE_FORWARD 		= 0;
	/**
	 * Only the two scorecard ids are matched in onOptionsItemSelected; MENU_SETTINGS is handled
	 * through the Intent attached to its item.
	 */
	private static final int MENU_SETTINGS 				= Menu.FIRST + 2;
	private static final int MENU_SCORECARD 			= Menu.FIRST + 3;
	private static final int MENU_SCORECARD_FULL 		= Menu.FIRST + 4;
	private static final int REQUEST_TRACKING			= 2;	
	private static final int DIALOG_GPS_ERROR 			= 0;
	private static final int DIALOG_GPS_INFO 			= 1;
	private static final int DIALOG_MISSING_DIST 		= 2;
	private static final int DIALOG_NO_FEATURES 		= 3;
	private static final int DIALOG_SCORE_INFO 			= 6;
	
	private BackgroundLocationService backgroundLocationService;
	private ShotTrackingListener shotTrackingListener;
	private AutoAdvanceHoleListener autoAdvanceHoleListener;
	private FeatureDistanceListener featureDistanceListener;
	private AudioUpdatesListener audioUpdatesListener;
	private RemoteLocationBroadcaster.RemoteLocationListener remoteLocationListener;
	private ImageView enableAudioUpdatesImageView;	
	
	private SparseArray<Dialog> dialogs = new SparseArray<Dialog>();
	private SharedPreferences sharedPreferences;
	private ServiceConnection serviceConnection;
	private PowerManager.WakeLock wakeLock;
	
	private int teeScoreFrontId;
	private int teeHoleScoreFrontId;
	private int teeScoreBackId;
	private int teeHoleScoreBackId;
	private int player1Id;
	private int player2Id;
	private int player3Id;
	private int player4Id;
	/**
	 * One-based hole number within segmentCurrent, kept between 1 and segmentCurrent.getNumHoles()
	 * by nextHole and previousHole.
	 */
	private int holeNum = 1;
	private int roundId;
	private int courseId;
	/**
	 * Index into features for the feature on screen; loadFeatures sets it back to 0 for each new
	 * hole.
	 */
	private int featureIndex = 0;
	
	/**
	 * Raw accuracy of the last fix as returned by Location.getAccuracy, before unit conversion; 0
	 * means no usable accuracy, and both the icon and the GPS info dialog treat it that way.
	 */
	private float lastAccuracy = 0f;

	/**
	 * Limits the GPS error dialog to one showing per activity instance, however many onGpsError
	 * calls arrive.
	 */
	private boolean hasShownGpsError = false;
	/**
	 * True from the moment a scorecard screen is requested until onActivityResult or onResume
	 * clears it; while it is set nextHole does nothing, so a second auto-advance cannot open
	 * another scorecard.
	 */
	private boolean enteringScorecard = false;
	
	private String courseName ;
	/**
	 * Last non-null fix; startTracking, the hole broadcast and the map screen read it, and before
	 * any fix they receive null or 0,0.
	 */
	private Location lastLocation;
	
	/**
	 * Always refers to segment1 or segment2; segment2 stays null when the starting intent carries
	 * no second segment id.
	 */
	private CourseSegment segmentCurrent;
	private CourseSegment segment1;
	private CourseSegment segment2;
	
	/**
	 * Features of the current hole in the order the DAO returns them; getGreenFeature treats the
	 * element at index 0 as the green.
	 */
	private CourseHoleFeature features[];
	
	private BroadcastReceiver broadcastReceiver;
		

	/**
	 * Adjust the GPS image based on the current accuracy.
	 */
	private void changeGpsImage(boolean hasAccuracy, float accuracy){
		// only show GPS icon if we are told to.
		if (sharedPreferences.getBoolean("gps_icon_preference", true)) {
			ImageView imageView = (ImageView) findViewById(R.id.gpsImageView);
			
			float acc = Util.convertDistance(accuracy);
			
			String product = Build.PRODUCT;
			
			// set high accuracy if presently using an emulator.
			if (product != null && product.toLowerCase().contains("sdk")) {
				imageView.setImageResource(R.drawable.gps_white_with_4_bar);
			}
			else {
				// show no signal if we were not given an accuracy, or if the accuracy is too poor.
				if (!hasAccuracy || acc == 0.0f) {
					imageView.setImageResource(R.drawable.gps_denied);						
				}
				else {
					if (acc <= 5.0f) {
						imageView.setImageResource(R.drawable.gps_white_with_4_bar);	
					}
					else if (acc <= 10.0f) {
						imageView.setImageResource(R.drawable.gps_white_with_3_bar);						
					}
					else if (acc <= 15.0f) {
						imageView.setImageResource(R.drawable.gps_white_with_2_bar);						
					}
					else if (acc <= 20.0f) {
						imageView.setImageResource(R.drawable.gps_white_with_1_bar);						
					}
					else {
						imageView.setImageResource(R.drawable.gps_denied);	
					}
				}
			}
		}
	}
	
	/**
	 * Puts placeholder text in every distance view and shows the missing-distance button until the
	 * first updateDistances call replaces the text.
	 */
	private void clearDistanceTextViews() {
		TextView distTextView;
		
		distTextView = (TextView) findViewById(R.id.backDistTextView);
		distTextView.setText("B: ---");
		
		distTextView = (TextView) findViewById(R.id.frontDistTextView);
		distTextView.setText("F: ---");
		
		distTextView = (TextView) findViewById(R.id.centerDistLargeTextView);
		distTextView.setText("---");
		
		distTextView = (TextView) findViewById(R.id.centerDistSmallTextView);
		distTextView.setText("C: ---");
		
		distTextView = (TextView) findViewById(R.id.trackDistanceTextView);
		// This label uses the literal word "yards", while the tracking views use the
		// distance_preference string instead.
		distTextView.setText("0 " + "yards");
		
		View v = findViewById(R.id.missingDistButton);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Get all features for the given hole.
	 */
	private void loadFeatures() {
		// Each new hole starts on its first feature, which is also the one getGreenFeature uses.
		featureIndex = 0;
		
		CourseHoleFeatureDAO dao = new CourseHoleFeatureDAO(this);

		dao.open();
		
		// Features are looked up by course, current segment and hole together, so segmentCurrent
		// must already be set for the new hole before this runs.
		features = dao.findByCourseSegmentHole(courseId, segmentCurrent.getSegmentId(), holeNum);
		dao.close();
		
		// With no features the no-features dialog is shown, and its OK button finishes the
		// activity; updateFeatureDetails is skipped, so the distance text is not refreshed.
		if (features == null || features.length == 0) {
			presentDialog(DIALOG_NO_FEATURES);
		}
		else {			
			updateFeatureDetails();
		}
	}

	/**
	 * Load a CourseSegment
	 */
	private CourseSegment loadSegmentInfo(int segmentId) {
		// A fresh DAO is opened and closed around each lookup, so no database handle outlives the
		// call.
		CourseSegmentDAO dao = new CourseSegmentDAO(this);
		dao.open();
		CourseSegment segment = dao.findById(segmentId);
		dao.close();
		
		return segment;
	}
	
	/*
	 * Increment the hole.
	 */
	private void nextHole() {
		nextHole(false);
	}

	/**
	 * manual is true for the button and for scorecard results, and false only for auto-advance.
	 * With a round open (roundId above 0), auto-advance opens the scorecard instead of moving on.
	 * The actual move then happens when the scorecard returns result 1, which calls
	 * nextHole(true).
	 */
	private void nextHole(boolean manual) {
		Log.d(TAG, "Manual=" + manual);
		
		// ignore the request while the scorecard is being opened.
		if (!enteringScorecard) {				
			// show the scorecard when advancing using the auto-advance functionality.
			if (!manual && roundId > 0) {
				openScoreCardScreen();
				sendBroadcast(new Intent("auto_hole_scorecard_shown_intent"));
                Log.d(TAG, "Broadcasting auto_hole_scorecard_shown_intent intent");
			}	
			else {					
				// proceed to next hole and segment (if necessary).
				if (holeNum < segmentCurrent.getNumHoles()) {
					holeNum++;
				} else {
					segmentSwitch();
					holeNum = 1;
				}
				
				// Features are reloaded before the helpers run, so updateDistances measures to the
				// new hole. Auto-advance is reset so that being near the old green does not count
				// toward the new hole, and any shot in progress is stopped.
				refreshHoleDetails();
				
				featureDistanceListener.updateDistances();
				autoAdvanceHoleListener.reset();
				audioUpdatesListener.reset();
				shotTrackingListener.stopTracking();
			}
		}
		else {
			Log.d(TAG, "Ignored nextHole because enteringScorecard=true");
		}
	}

	private void openFullCard() {
		// Set before launching so that an auto-advance arriving meanwhile is ignored by nextHole.
		enteringScorecard = true;
		
		Intent i = new Intent(getApplicationContext(), ScorecardFull.class);
		
		i.putExtra("com.jalvivia.android.round_id", roundId);
		i.putExtra("com.jalvivia.com.from_dist_activity", true);
		i.putExtra("com.jalvivia.android.holeNum", holeNum);
		i.putExtra("com.jalvivia.android.currentSegment", segmentCurrent.getSegmentId());
		
		startActivityForResult(i, REQUEST_HOLE_FORWARD);
	}

	/**
	 * From hole 1 the segment is switched first, and then holeNum takes that segment's hole count.
	 * For example, going back from hole 1 of segment2 when segment1 has 9 holes lands on hole 9 of
	 * segment1. With one segment it lands on that segment's last hole.
	 */
	private void previousHole() {
		if (holeNum > 1) {
			holeNum--;
		} else {
			segmentSwitch();					
			holeNum = segmentCurrent.getNumHoles();
		}
		
		refreshHoleDetails();
		
		featureDistanceListener.updateDistances();
		autoAdvanceHoleListener.reset();
		audioUpdatesListener.reset();
		shotTrackingListener.stopTracking();
	}

	/**
	 * Runs from onStart. With the icon turned off it shows fixed full bars; otherwise it redraws
	 * from lastAccuracy with hasAccuracy true, so a stored 0 still produces the denied icon.
	 */
	private void processPreferences() {		
		// If the user is requesting no GPS icon, then throw up the highest bars.
		if (!sharedPreferences.getBoolean("gps_icon_preference", true)) {
			ImageView imageView = (ImageView)findViewById(R.id.gpsImageView);
			imageView.setImageResource(R.drawable.gps_white_with_4_bar);
		}
		else {
			changeGpsImage(true, lastAccuracy);
		}
	}
	
	/**
	 * Updates the hole label, reloads features and broadcasts hole_change_intent. The broadcast
	 * carries the active feature's best point, the last fix (0,0 if none), the course, the segment
	 * and the hole. No broadcast is sent when the hole has no features.
	 */
	private void refreshHoleDetails() {
        Log.d(TAG, "refreshHoleDetails(" + holeNum + ")");
		
        TextView holeTextView = (TextView) findViewById(R.id.holeNumberTextView);
		holeTextView.setText("Hole: " + holeNum);
		
		loadFeatures();
		
		CourseHoleFeature feature = getActiveFeature();
		
		// Broadcast the updated hole info.
		if (feature != null) {
			// Carries the same extras that showMapActivity passes to the map screen.
			Intent holeIntent = new Intent("hole_change_intent");

			holeIntent.putExtra("com.jalvivia.android.featureLat", feature.getLatBest());
			holeIntent.putExtra("com.jalvivia.android.featureLng", feature.getLngBest());
			holeIntent.putExtra("com.jalvivia.android.featureType", feature.getFeatureType());
			holeIntent.putExtra("com.jalvivia.android.lastLat", lastLocation == null ? 0d : lastLocation.getLatitude());
			holeIntent.putExtra("com.jalvivia.android.lastLng", lastLocation == null ? 0d : lastLocation.getLongitude());
			holeIntent.putExtra("com.jalvivia.android.course_name", courseName);
			holeIntent.putExtra("com.jalvivia.android.featureIndex", featureIndex);
			holeIntent.putExtra("com.jalvivia.android.courseId", courseId);
			holeIntent.putExtra("com.jalvivia.android.segmentId", segmentCurrent.getSegmentId());
			holeIntent.putExtra("com.jalvivia.android.holeNum", holeNum);
			
			Log.d(TAG, "Broadcasting hole_change_intent");			
	        sendBroadcast(holeIntent);			
		}
	}
	
    private void registerBroadcastReceiver() {
        // Kept in a field so that onDestroy can unregister the same instance; registration happens
        // once, in onCreate.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                String action = intent.getAction();

                // Only this action is registered, and the handler only logs it.
                if ("com.jalvivia.android.onUserLeaveHint".equals(action)) {
                    onRemoteUserLeaveHint();
                }
            }
        };

        registerReceiver(broadcastReceiver, new IntentFilter("com.jalvivia.android.onUserLeaveHint"));
    }
    
	/*
	 * Switch between the two course segments.
	 */
	private void segmentSwitch() {
		if (segmentCurrent.getSegmentId() == segment1.getSegmentId()) {
			if (segment2 != null) {
				segmentCurrent = segment2;
				Toast.makeText(this, "Changing to segment: " + segmentCurrent.getSegmentName(), Toast.LENGTH_LONG).show();
			}
		}
		else if (segmentCurrent.getSegmentId() == segment2.getSegmentId()) {
			segmentCurrent = segment1;
			Toast.makeText(this, "Changing to segment: " + segmentCurrent.getSegmentName(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Adjust the colors on the distance text views to reflect what the user is
	 * currently looking at.
	 * @param id the id of the text view to highlight
	 */
	private void setDistanceTextColors(int id) {
		// All three views are first set to light gray on black, then the view whose id is passed
		// gets black on white. An id matching none of the three, such as -9999 from
		// updateDistances, leaves all of them unhighlighted.
		TextView tvF = (TextView)findViewById(R.id.frontDistTextView);
		TextView tvC = (TextView)findViewById(R.id.centerDistSmallTextView);
		TextView tvB = (TextView)findViewById(R.id.backDistTextView);
		
		// Set all items to light gray text on a black background.
		tvC.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
		tvC.setTextColor(Color.LTGRAY);
		tvF.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
		tvF.setTextColor(Color.LTGRAY);
		tvB.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
		tvB.setTextColor(Color.LTGRAY);
		
		if (id == R.id.centerDistSmallTextView) {
			tvC.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
			tvC.setTextColor(Color.BLACK);
		}
		else if (id == R.id.frontDistTextView) {
			tvF.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
			tvF.setTextColor(Color.BLACK);
		}
		else if (id == R.id.backDistTextView) {
			tvB.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
			tvB.setTextColor(Color.BLACK);
		}
	}
	
	/**
	 * Adjust the image shown on the DistanceActivity screen for the current
	 * feature.
	 * 
	 * @param selectedFeature
	 */
	private void setFeatureImage(CourseHoleFeature selectedFeature) {
		if (selectedFeature != null) {
			ImageView imageView = (ImageView)findViewById(R.id.featureImageView);
			
			// Feature type ids 1 to 6 each pick an image; any other id leaves whatever image was
			// shown before.
			switch(selectedFeature.getFeatureTypeId()) {
				case 1 :  imageView.setImageResource(R.drawable.flag_on_green3); 
												break;
				case 2 :  imageView.setImageResource(R.drawable.green_sb);
												break;						
				case 3 :  imageView.setImageResource(R.drawable.fairway_bunker2);
												break;						
				case 4 :  imageView.setImageResource(R.drawable.wh);
												break;
				case 5 :  imageView.setImageResource(R.drawable.target);
												break;						
				case 6 :  imageView.setImageResource(R.drawable.tree2);
												break;
			}
		}
	}

	/**
	 * The segment is switched only when it differs, and that relies on segmentSwitch toggling to
	 * the other of the two segments. After that it runs the same refresh and helper resets as
	 * nextHole and previousHole.
	 */
	private void setHoleSegment(int holeNumber, int segmentId) {
		// ensure we are on the correct segment
		if (segmentCurrent.getSegmentId() != segmentId) {
			segmentSwitch();	
		}												
		
		holeNum = holeNumber;						
		refreshHoleDetails();				
		
		featureDistanceListener.updateDistances();
		autoAdvanceHoleListener.reset();
		audioUpdatesListener.reset();
		shotTrackingListener.stopTracking();
	}
	
	private void showGPSInfo() {
		presentDialog(DIALOG_GPS_INFO);
	}
	
	/**
	 * Reopens the tracking screen for a shot already in progress. The stored distance is in meters
	 * and is converted for display; a converted value above MAX_DISTANCE_DISPLAYED is sent as -1.
	 * For example, with a limit of 500, a converted 612 becomes -1.
	 */
	private void showTracking() {		
		Intent i = new Intent(getApplicationContext(), ShotTracking.class);
		
		int distance = Util.convertDistance(shotTrackingListener.getTrackingDistance());
		
		// disregard the distance if it is inappropriate.
		if (distance > Constants.MAX_DISTANCE_DISPLAYED) {
			distance = -1;
		}
		
		i.putExtra("track_distance", distance);
		i.putExtra("track_latitude", shotTrackingListener.getLastKnownLatitude());
		i.putExtra("track_longitude", shotTrackingListener.getLastKnownLongitude());
		i.putExtra("track_distance_label", sharedPreferences.getString("distance_preference", ""));
		i.putExtra("com.jalvivia.android.round_id", roundId);
		i.putExtra("com.jalvivia.android.holeNum", holeNum);
		i.putExtra("com.jalvivia.android.currentSegment", segmentCurrent.getSegmentId());
		i.putExtra("com.jalvivia.android.player1Id", player1Id);
		
		startActivityForResult(i, REQUEST_TRACKING);
	}

	private void startBackgroundLocationService(){
		Log.d(TAG, "startBackgroundLocationService()");
		
		Intent intent = new Intent(this, BackgroundLocationService.class);
		
		// onResume checks this field to bind only once, and onDestroy uses it to unbind.
		serviceConnection = new ServiceConnection(){

			public void onServiceConnected(ComponentName name,IBinder service) {
								
				BackgroundLocationService.BackgroundLocationServiceBinder binder = 
				    (BackgroundLocationService.BackgroundLocationServiceBinder)service;
				
				// The service reference stays null until this callback runs, so remote locations
				// and the GPS info dialog ignore it until then.
				backgroundLocationService = binder.getService();
													
				// The listener is installed before startLocationServices is called, so it is in
				// place when updates begin.
				backgroundLocationService.listener = new BackgroundLocationService.BackgroundLocationServiceListener(){

					@Override
					public void onLocationChanged(Location location) {
						// The global receives every value, including null.
						Utilities.Globallocation = location;
						
						if (location != null) {
                            Log.d(TAG, String.format(Locale.US, "onLocationChanged(%f, %f)", location.getLatitude(), location.getLongitude()));
							
							// Each non-null fix is stored and then passed to the distance display,
							// auto-advance, tracking and audio helpers in that order. Auto-advance
							// may change the hole during this call, and that change recomputes
							// distances for the new hole itself.
							lastLocation = location;							
							featureDistanceListener.onLocationUpdated(location);							
							autoAdvanceHoleListener.onLocationUpdated(location);							
							shotTrackingListener.onLocationUpdated(location);							
							audioUpdatesListener.onLocationUpdated(location);
							
							// The raw accuracy is stored before redrawing the icon, so
							// processPreferences and the GPS info dialog see the same value as the
							// icon.
							lastAccuracy = location.getAccuracy();
							changeGpsImage(location.hasAccuracy(), location.getAccuracy());
						}
						else {
							changeGpsImage(false, 0f);
							lastAccuracy = 0f;
						}
					}

					@Override
					public void onProviderDisabled(String provider) {						
						// do nothing here
					}

					@Override
					public void onProviderEnabled(String provider) {
						// do nothing here
					}

					@Override
					public void onGpsError() {
						changeGpsImage(false, 0f);
						lastAccuracy = 0.0f;
						
						// The flag is set before the dialog is presented, so repeated errors show
						// it only once.
						if (!hasShownGpsError) {
							hasShownGpsError = true;
							presentDialog(DIALOG_GPS_ERROR);
						}
					}

					@Override
					public void onGpsStatusChanged(int status) {
						// GPS stopping clears the stored accuracy and shows the denied icon.
						if (status == GpsStatus.GPS_EVENT_STOPPED) {
							lastAccuracy = 0f;
							changeGpsImage(false, 0f);							
						}
					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
						// do nothing here
					}};
				
					backgroundLocationService.startLocationServices();					
			}

			public void onServiceDisconnected(ComponentName name) {
				// After a disconnect, onResume no longer restarts updates and remote locations are
				// dropped, because both check this field for null.
				backgroundLocationService = null;
			}};
			
			// BIND_AUTO_CREATE creates the service if it is not running; onServiceConnected runs
			// later, not during this call.
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Refresh the feature image and text details for the active feature.
	 */
	private void updateFeatureDetails(){		
		featureDistanceListener.updateDistances();
		
		CourseHoleFeature selectedFeature = getActiveFeature();
		
		if (selectedFeature != null) {			
			TextView tv = (TextView)findViewById(R.id.featureNameTextView);
			tv.setText(selectedFeature.getFeatureType());
			
			tv = (TextView)findViewById(R.id.featureDescriptionTextView);
			tv.setText(selectedFeature.getFeatureDescription());
			
			tv = (TextView)findViewById(R.id.featureIndexTextView);
			tv.setText(featureIndex + 1 + " of " + features.length);

			setFeatureImage(selectedFeature);
		}
	}
	
	//
	// inner classes
	//
		
	private class AutoAdvanceHoleListener {

		/**
		 * 105 ft × 0.3048 = 32.004 m.
		 */
		private static final float ENTERED_GREEN_RADIUS = 105f * 0.3048f;  // in meters
		/**
		 * 180 ft × 0.3048 = 54.864 m. The gap from the entry radius keeps GPS jitter near one edge
		 * from toggling the state.
		 */
		private static final float EXITED_GREEN_RADIUS = 180f * 0.3048f; // in meters
		private boolean hasEnteredGreen = false;
		
		void onLocationUpdated(Location location) {
			CourseHoleFeature greenFeature = getGreenFeature();
			
			if (greenFeature != null) {
			
				Location greenLoc = new Location("green");
				greenLoc.setLatitude(greenFeature.getLatBest());
				greenLoc.setLongitude(greenFeature.getLngBest());
					
				float distance = location.distanceTo(greenLoc);
				
				if (!hasEnteredGreen) {
					if (distance <= ENTERED_GREEN_RADIUS) {
						Log.d(TAG, "AutoAdvanceHoleListener - User has entered the green");
						hasEnteredGreen = true;
					}
				}
				else {
					if (distance >= EXITED_GREEN_RADIUS){
						Log.d(TAG, "AutoAdvanceHoleListener - User has exited the green");
						
						if (sharedPreferences.getBoolean("auto_advance_preference", true)) {
							Log.d(TAG, "AutoAdvanceHoleListener - Auto-advance to next hole");
							// This is the non-manual nextHole, so with a round open it shows the
							// scorecard instead of changing the hole.
							nextHole();
						}
						
						// Resets even when auto-advance is turned off, so the user must come near
						// the green again before the next exit counts.
						reset();
					}
				}
			}
		}
		
		void reset() {
			Log.d(TAG, "AutoAdvanceHoleListener - Reset auto-advance hole listener");
			hasEnteredGreen = false;
		}
	}
	
	private class FeatureDistanceListener {		
		/**
		 * Keeps its own copy of the last fix, so updateDistances can run on a hole or feature
		 * change or on resume without a new fix.
		 */
		private Location lastKnownLocation;
		
		void onLocationUpdated(Location location) {
			lastKnownLocation = location;
			updateDistances();			
		}
		
		/**
		 * Update the front, center and back distances to the active feature
		 * from the last known location and highlight the one shown large.
		 */
		void updateDistances(){
			
			CourseHoleFeature selectedFeature = getActiveFeature();
			
			float frontMeters = -1f;
			float centerMeters = -1f;
			float backMeters = -1f;
			
			// One Location object is reused for all three points, and each distance is read before
			// the next point overwrites it.
			Location featurePoint = new Location("temp");
			
			// A latitude of exactly 0.0 means the feature has no such point. Missing distances
			// stay at the sentinel -1 meters, and so does every distance when there is no fix or
			// no active feature.
			boolean hasFrontLoc   = lastKnownLocation != null && selectedFeature != null && selectedFeature.getLatFront() != 0.0;
			boolean hasCenterLoc  = lastKnownLocation != null && selectedFeature != null && selectedFeature.getLatCenter() != 0.0;
			boolean hasBackLoc    = lastKnownLocation != null && selectedFeature != null && selectedFeature.getLatBack() != 0.0;

			if (hasFrontLoc) {
				featurePoint.setLatitude(selectedFeature.getLatFront());
				featurePoint.setLongitude(selectedFeature.getLngFront());

				frontMeters = lastKnownLocation.distanceTo(featurePoint);
			}
			
			if (hasCenterLoc) {
				featurePoint.setLatitude(selectedFeature.getLatCenter());
				featurePoint.setLongitude(selectedFeature.getLngCenter());

				centerMeters = lastKnownLocation.distanceTo(featurePoint);
			}
			
			if (hasBackLoc) {
				featurePoint.setLatitude(selectedFeature.getLatBack());
				featurePoint.setLongitude(selectedFeature.getLngBack());

				backMeters = lastKnownLocation.distanceTo(featurePoint);
			}
			
			// Calculate the text values for the front, center, and back distances.			
			TextView frontDistanceTextView 		   = (TextView)findViewById(R.id.frontDistTextView);
			TextView centerDistanceSmallTextView   = (TextView)findViewById(R.id.centerDistSmallTextView);
			TextView centerDistanceLargeTextView   = (TextView)findViewById(R.id.centerDistLargeTextView);
			TextView backDistanceTextView 		   = (TextView)findViewById(R.id.backDistTextView);
			View missingDistButton = findViewById(R.id.missingDistButton);
			
			frontDistanceTextView.setText("F: "	   + Util.formatDistance(frontMeters));
			centerDistanceSmallTextView.setText("C: "  + Util.formatDistance(centerMeters));
			backDistanceTextView.setText("B: "	   + Util.formatDistance(backMeters));
			// Hidden here; only the final fallback branch shows it again.
			if (missingDistButton != null) {
				missingDistButton.setVisibility(View.GONE);
			}
			
			// Display the center distance large, falling back to the front and then the back distance.
			int centerDist = Util.convertDistance(centerMeters);
			int frontDist  = Util.convertDistance(frontMeters);
			int backDist   = Util.convertDistance(backMeters);

			if (hasCenterLoc && centerDist <= Constants.MAX_DISTANCE_DISPLAYED) {
				centerDistanceLargeTextView.setText(Integer.toString(centerDist));
				setDistanceTextColors(R.id.centerDistSmallTextView);
			}
			else if (hasFrontLoc && frontDist <= Constants.MAX_DISTANCE_DISPLAYED) {
				centerDistanceLargeTextView.setText(Integer.toString(frontDist));
				setDistanceTextColors(R.id.frontDistTextView);
			}
			else if (hasBackLoc && backDist <= Constants.MAX_DISTANCE_DISPLAYED) {
				centerDistanceLargeTextView.setText(Integer.toString(backDist));
				setDistanceTextColors(R.id.backDistTextView);
			}
			else {
				setDistanceTextColors(-9999);
				centerDistanceLargeTextView.setText("---");
				if (missingDistButton != null) {
					missingDistButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Measures a shot as the straight-line distance in rounded meters from the start fix to the
	 * latest fix. The shot record is handed to GPSApplication, and progress is broadcast to the
	 * tracking screen.
	 */
	private class ShotTrackingListener {		
		private TrackedShot trackedShot;
		private boolean isTracking;
		private Location lastKnownLocation;
		private int trackingDistance;
		private Location startLocation;
		
		/**
		 * Returns 0 when no location has been seen; the other getter does the same.
		 */
		double getLastKnownLatitude() {
			return  lastKnownLocation == null ? 0d : lastKnownLocation.getLatitude();
		}
		
		double getLastKnownLongitude() {
			return lastKnownLocation == null ? 0d : lastKnownLocation.getLongitude();
		}
		
		int getTrackingDistance() {
			return trackingDistance;
		}
		
		boolean isTracking() {
			return isTracking;
		}
		
		/**
		 * The last location is updated even when no shot is being tracked, so a later
		 * startTracking or showTracking sends the latest coordinates.
		 */
		void onLocationUpdated(Location location) {
			lastKnownLocation = location;
			
			if (isTracking) {
			    // A shot started without a location (Track pressed before any fix) takes the first
			    // fix received after starting as its start point.
			    if (startLocation == null) {
			        startLocation = lastKnownLocation;
			    }
			    
			    if (startLocation != null) {
	                // The value is kept in meters; only the broadcast and the on-screen text are
	                // converted.
	                trackingDistance = Math.round(location.distanceTo(startLocation));
	                
	                // Let shot tracking screen know the new distance.
	                Intent intent = new Intent("track_distance_intent");
	                // The broadcast sends the converted distance, while showTracking converts
	                // trackingDistance itself.
	                intent.putExtra("track_distance", Util.convertDistance(trackingDistance));
	                intent.putExtra("track_latitude", shotTrackingListener.getLastKnownLatitude());
	                intent.putExtra("track_longitude", shotTrackingListener.getLastKnownLongitude());
	                sendBroadcast(intent);
	                updateDisplayedTrackingDistance();	                
			    }
			}
		}
		
		void startTracking(Location location) {
			// location is lastLocation and may be null before the first fix. In that case the
			// shot's start coordinates are left unset and onLocationUpdated takes the next fix as
			// the start.
			startLocation = location;
            lastKnownLocation = location;
			
            TextView trackTextView = (TextView)findViewById(R.id.trackButtonTextView);            
            TextView trackDistanceTextView = (TextView) findViewById(R.id.trackDistanceTextView);
            
            trackDistanceTextView.setText("0 " + sharedPreferences.getString("distance_preference", ""));
            // The button now reads "Show", and the click handler in onCreate then calls
            // showTracking instead of starting a new shot.
            trackTextView.setText("Show");
            
            isTracking = true;
            trackingDistance = 0;

            // Initiate shot tracking.            
            trackedShot = new TrackedShot();
            trackedShot.courseName = courseName;
            trackedShot.segmentName = segmentCurrent.getSegmentName();
            trackedShot.holeNumber = holeNum;
            
            if (location != null) {
                trackedShot.latStart = location.getLatitude();
				trackedShot.lonStart = location.getLongitude();
            }
            
            trackedShot.localCourseId = courseId;
            
            ((GPSApplication) getApplication()).setTrackedShot(trackedShot);

            // Switch to shot tracking screen.
            Intent intent = new Intent(getApplicationContext(), ShotTracking.class);
            intent.putExtra("track_distance", 0);
            intent.putExtra("track_distance_label", sharedPreferences.getString("distance_preference", ""));
            intent.putExtra("track_latitude", shotTrackingListener.getLastKnownLatitude());
            intent.putExtra("track_longitude", shotTrackingListener.getLastKnownLongitude());
            intent.putExtra("com.jalvivia.android.holeNum", holeNum);
            intent.putExtra("com.jalvivia.android.currentSegment", segmentCurrent.getSegmentId());
            intent.putExtra("com.jalvivia.android.player1Id", player1Id);
            intent.putExtra("com.jalvivia.android.round_id", roundId);
            
            // The tracking screen stops the shot by returning RESULT_STOP_TRACKING, which
            // onActivityResult turns into stopTracking.
            startActivityForResult(intent, REQUEST_TRACKING);
		}
		
		/**
		 * Clears the tracking flags here and on GPSApplication. startLocation and the distance are
		 * left as they are; the next startTracking overwrites them.
		 */
		void stopTracking() {
			TextView trackButtonTextView = (TextView)findViewById(R.id.trackButtonTextView);
			isTracking = false;
			trackButtonTextView.setText("Track");
            updateDisplayedTrackingDistance();
            ((GPSApplication) getApplication()).currentClubTracked = null;
			((GPSApplication)getApplication()).isTeeShotTracked = false;
		}
		
		void updateDisplayedTrackingDistance() {
            TextView distanceTextView = (TextView) findViewById(R.id.trackDistanceTextView);

            // Shows the running distance while a shot is tracked, and 0 otherwise.
            if (isTracking) {
    			distanceTextView.setText(Util.formatDistance(trackingDistance, true));
            } else {
    			distanceTextView.setText(Util.formatDistance(0f, true));
            }
		}
	}
	
	/**
	 * Returns null when features is null or featureIndex is out of range; callers skip their work
	 * on null.
	 */
	protected CourseHoleFeature getActiveFeature(){
		CourseHoleFeature rval = null;
		
		if (features != null && featureIndex >= 0 && featureIndex < features.length) {
			rval = features[featureIndex];
		}
				
		return rval; 
	}
	
	@Override
	public SparseArray<Dialog> getDialogs() {
		return dialogs;
	}
	
	/**
	 * Returns the first feature whatever its type, or null when there are none.
	 */
	protected CourseHoleFeature getGreenFeature(){
		CourseHoleFeature rval = null;
		
		if (features != null && features.length > 0) {
			rval = features[0];
		}
				
		return rval; 
	}
	
	// events
	
	@Override	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult called");
		// Cleared first so that nextHole(true) below is not blocked by the flag set when the
		// scorecard opened.
		enteringScorecard = false;
		
		if (requestCode == REQUEST_HOLE_FORWARD) {
			if (resultCode == 1) {
				// The manual form moves to the next hole directly instead of reopening the
				// scorecard.
				nextHole(true);
			}
			else if (resultCode == 2) {
				// get the hole number from activity
				Bundle bundle = data.getExtras();
				int holeNumber = bundle.getInt("com.jalvivia.android.holeNumber");
				int segmentId = bundle.getInt("com.jalvivia.android.segmentId");
				
				setHoleSegment(holeNumber, segmentId);				
			}		
		} else if (requestCode == REQUEST_TRACKING && resultCode == ShotTracking.RESULT_STOP_TRACKING) {
		    shotTrackingListener.stopTracking();
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		Log.d(TAG, "onCreate() called");

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		// turn off the title on 240x320 screens.
		if ((screenHeight == 320 && screenWidth == 240)
				|| (screenHeight == 240 && screenWidth == 320)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			
			Log.d(TAG, "Requested no title");
		}

		Log.d(TAG, "screenWidth=" + screenWidth + " screenHeight=" + screenHeight);

		setContentView(R.layout.activity_distance);
		
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The helpers are created before clearDistanceTextViews and refreshHoleDetails, because
		// loading features calls updateDistances.
		featureDistanceListener = new FeatureDistanceListener();
		autoAdvanceHoleListener = new AutoAdvanceHoleListener();
		shotTrackingListener = new ShotTrackingListener();
		
		audioUpdatesListener = new AudioUpdatesListener();
		audioUpdatesListener.initialize(this, new AudioUpdatesListener.AudioUpdatesGreenFeatureHandler(){
                    @Override
                    public CourseHoleFeature getGreenFeature() {
                        return DistanceActivity.this.getGreenFeature();
                    }});
		
		// Remote fixes reuse the service's listener, so they follow exactly the same path as local
		// ones. They are dropped until the service has connected and installed that listener.
		remoteLocationListener = new RemoteLocationBroadcaster.RemoteLocationListener() {
			@Override
            public void onLocationUpdated(Location location)
            {
			    if (backgroundLocationService != null && backgroundLocationService.listener != null) {
			        backgroundLocationService.listener.onLocationChanged(location);
			    }
            }};
            
        RemoteLocationBroadcaster.getInstance().addListener(remoteLocationListener);

		clearDistanceTextViews();			
		
		// display the initial hole
		holeNum = getIntent().getIntExtra("com.jalvivia.android.starting_hole", 1); // default to the first hole.

		// get the currently selected course.
		courseId = getIntent().getExtras().getInt("com.jalvivia.android.course_id");

		// Get currently selected segments
		int segmentId1 = getIntent().getExtras().getInt("com.jalvivia.android.segment_id1");
		// Bundle.getInt returns 0 for a missing key, so 0 here means the course has a single
		// segment and segment2 stays null.
		int segmentId2 = getIntent().getExtras().getInt("com.jalvivia.android.segment_id2");
		
		// get the name of the course
		courseName = getIntent().getExtras().getString("com.jalvivia.android.course_name");	

		// round, tee and player details
		roundId = getIntent().getExtras().getInt("com.jalvivia.android.round_id");
		teeScoreFrontId = getIntent().getExtras().getInt("com.jalvivia.android.teeScoreFrontId");
		teeScoreBackId = getIntent().getExtras().getInt("com.jalvivia.android.teeScoreBackId");
		teeHoleScoreFrontId = getIntent().getExtras().getInt("com.jalvivia.android.teeHoleScoreFrontId");
		teeHoleScoreBackId= getIntent().getExtras().getInt("com.jalvivia.android.teeHoleScoreBackId");
		player1Id = getIntent().getExtras().getInt("com.jalvivia.android.player1Id");
		player2Id = getIntent().getExtras().getInt("com.jalvivia.android.player2Id");
		player3Id = getIntent().getExtras().getInt("com.jalvivia.android.player3Id");
		player4Id = getIntent().getExtras().getInt("com.jalvivia.android.player4Id");

		// set course details on screen
		TextView nameTv = (TextView) findViewById(R.id.courseName); 
		nameTv.setText(courseName);
		
		// load course details
		Log.d(TAG, "loading segment info");
		segment1 = loadSegmentInfo(segmentId1);
		
		if (segmentId2 > 0) {
			segment2 = loadSegmentInfo(segmentId2);
		}
		
		// The first hole always opens in segment1.
		segmentCurrent = segment1;
				
		Log.d(TAG, "holenum=" + holeNum + "loading course with _id=" + courseId + "  segmentId1=" + segmentId1 + " segment2=" + segmentId2 + " courseName=" + courseName
				+ " roundId=" + roundId + " teeScoreFrontId=" + teeScoreFrontId + " teeScoreBackId=" + teeScoreBackId +
				" teeHoleScoreFrontId=" + teeHoleScoreFrontId + "teeHoleScoreBackID=" + teeHoleScoreBackId +
				" playerId1=" + player1Id + " playerId2=" + player2Id + " playerId3=" + player3Id + " player4Id=" + player4Id);

		// Loads the starting hole and may present the no-features dialog before the rest of the
		// screen is wired.
		refreshHoleDetails();
		
		// Set audio updates to on or off
		enableAudioUpdatesImageView = (ImageView) findViewById(R.id.enableAudioUpdatesImageView);
		// The icon starts from the stored mute flag only; onResume later also takes the user
		// preference into account.
		if (SystemPreferences.getInstance().getAudioUpdatesMuted()) {
			enableAudioUpdatesImageView.setImageResource(R.drawable.ic_soundoff);
			audioUpdatesListener.setAudioUpdatesEnabled(false);
		}
		else {
			enableAudioUpdatesImageView.setImageResource(R.drawable.ic_soundon);
			audioUpdatesListener.setAudioUpdatesEnabled(true);
		}
		
		enableAudioUpdatesImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the user preference allows audio, a tap toggles the stored mute flag, and
				// unmuting asks for an immediate update. Otherwise the icon stays off and a dialog
				// offers the settings screen. Only "Yes" does anything: it clears the mute flag
				// and opens EditPreferences.
				if (UserPreferences.getInstance().getEnableAudioUpdatesPreferences()) {
					if (SystemPreferences.getInstance().getAudioUpdatesMuted()){
						enableAudioUpdatesImageView.setImageResource(R.drawable.ic_soundon);
						SystemPreferences.getInstance().setAudioUpdatesMuted(false);
						audioUpdatesListener.setAudioUpdatesEnabled(true);
						audioUpdatesListener.triggerAudioUpdate(true);
					}
					else {
						enableAudioUpdatesImageView.setImageResource(R.drawable.ic_soundoff);
						SystemPreferences.getInstance().setAudioUpdatesMuted(true);
						audioUpdatesListener.setAudioUpdatesEnabled(false);					
					}
				}
				else {
					enableAudioUpdatesImageView.setImageResource(R.drawable.ic_soundoff);
					
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        switch (which){
					        case DialogInterface.BUTTON_POSITIVE:
					            //Open Settings
					        	SystemPreferences.getInstance().setAudioUpdatesMuted(false);
					        	Intent preferencesActivity = new Intent(DistanceActivity.this, EditPreferences.class);
					        	startActivity(preferencesActivity);
					            break;
					        }
					    }
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(DistanceActivity.this);
					builder.setMessage("Go to settings and enable audio").setPositiveButton("Yes", dialogClickListener)
					    .setNegativeButton("No", dialogClickListener).show();
				}
			}
		});
		
		//
		// bind button click events
		//

		ImageButton menuButton = (ImageButton)findViewById(R.id.menuButton);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Intent i = new Intent(DistanceActivity.this, MenuActivity.class);
				startActivity(i);
			}
		});
		
		ImageButton prevFeatureImageButton = (ImageButton)findViewById(R.id.prevFeatureImageButton);
		prevFeatureImageButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				showPreviousFeature();
			}
		});

		ImageButton nextFeatureImageButton = (ImageButton)findViewById(R.id.nextFeatureImageButton);
		nextFeatureImageButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				showNextFeature();
			}
		});

		Button zoom = (Button) findViewById(R.id.zoomButton);
		zoom.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View view) {
				showMapActivity();
			}
		});
			
		Button nextHole = (Button) findViewById(R.id.nextHoleButton);
		nextHole.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				nextHole(true);
			}
		});

		Button prevHole = (Button) findViewById(R.id.previousHoleButton);
		prevHole.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				previousHole();
			}
		});
		
		View trackButtonTextView = findViewById(R.id.trackButtonTextView);
			trackButtonTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The same button starts a shot when none is tracked, and reopens the tracking
				// screen while one is.
				if (shotTrackingListener.isTracking()) {
					showTracking();
				}				
				else {
					shotTrackingListener.startTracking(lastLocation);
				}
			}
		});

		ImageView imageView = (ImageView)findViewById(R.id.featureImageView);
		imageView.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View view) {
				showMapActivity();
			}
		});
		
		// Show the GPS icon as denied until a location fix arrives.
		imageView = (ImageView)findViewById(R.id.gpsImageView);
		imageView.setImageResource(R.drawable.gps_denied);
	
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showGPSInfo();
			}
		});
		
		//
		// score-related items
		//
		
		Button infoButton = (Button)findViewById(R.id.scoreInfoButton);
		Button showScorecardButton = (Button)findViewById(R.id.showScorecardButton);
		
		// roundId 0 means no scoring. Both score buttons are hidden and get no listeners, and the
		// menu leaves out the scorecard items.
		if (roundId == 0) {
			showScorecardButton.setVisibility(View.INVISIBLE);
			infoButton.setVisibility(View.INVISIBLE);			
		}
		else {
			infoButton.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View view) {
					presentDialog(DIALOG_SCORE_INFO);
				}
			});
			
			showScorecardButton.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View view) {
					openScoreCardScreen();
				}
			});
			
			showScorecardButton.setOnLongClickListener(new View.OnLongClickListener() {				
				// Returning true consumes the long press, so the ordinary click does not also open
				// the regular scorecard.
				public boolean onLongClick(View v) {
					openFullCard();				
					return true;
				}
			});
		}
		
		Button button = (Button) findViewById(R.id.missingDistButton);
		button.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View view) {
				presentDialog(DIALOG_MISSING_DIST);
			}
		});
		
		registerBroadcastReceiver();
		
		GPSApplication gpsApplication = GPSApplication.getInstance();
    	gpsApplication.trackPageView("/DistanceActivity");
    	
    	// keep the screen on
    	PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);        
        // The same lock is acquired here and in onStart, and released in onPause, onStop and
        // onDestroy; each call checks isHeld first.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "DistanceActivityWakeLock");
        wakeLock.acquire();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The Settings item is handled only through its Intent, because onOptionsItemSelected
		// returns false for it.
		MenuItem	mi = menu.add(0, MENU_SETTINGS, 0, "Settings");
		mi.setIcon(android.R.drawable.ic_menu_preferences);
		mi.setIntent(new Intent(this, EditPreferences.class));
        
        if (roundId > 0) {
            // We're keeping score. Provide access to the score card.
            mi = menu.add(0, MENU_SCORECARD, 1, "Scorecard");
            // The scorecard items also carry intents, but onOptionsItemSelected handles them first
            // so that openScoreCardScreen sends the round and hole extras.
            mi.setIntent(new Intent(this, Scorecard.class));
                        
            mi = menu.add(0, MENU_SCORECARD_FULL, 2, "Full Card");
            mi.setIntent(new Intent(this, ScorecardFull.class));
        }
        
        return true;
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy() called");
		
		// Release wake lock if held
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}			

		// Unbinds only if onResume bound the service.
		if (serviceConnection != null) {
			unbindService(serviceConnection);	
		}
		
		// The receiver is registered in onCreate, so it is registered here as well.
		unregisterReceiver(broadcastReceiver);
		
		audioUpdatesListener.shutdown();
		
		RemoteLocationBroadcaster.getInstance().removeListener(remoteLocationListener);
		
		super.onDestroy();
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Handling the item here instead of through its attached Intent also sets
        // enteringScorecard and sends all the extras.
        if (item.getItemId() == MENU_SCORECARD) {
            // show scorecard
            openScoreCardScreen();
            return true;
        }
        else if (item.getItemId() == MENU_SCORECARD_FULL) {
            // show scorecard full
            openFullCard();
            return true;
        }
        else {
		return false;
        }
	}
		
	@Override
	public void onPause() {
		Log.d(TAG, "onPause() called");		
		
		// Release wake lock if held
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		super.onPause();
	}
	
	/**
	 * Only logs; the broadcast receiver calls it.
	 */
	protected void onRemoteUserLeaveHint() {
		Log.d(TAG, "onRemoteUserLeaveHint");
	}
		
    @Override
    public void onRestart()
    {
        Log.d(TAG, "onRestart() called");
        super.onRestart();
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
    	super.onRestoreInstanceState(bundle);
    	Log.d(TAG, "onRestoreInstanceState");
    	
    	// return to the hole and segment we were on when the state was saved.
    	int savedHoleNum = bundle.getInt("com.jalvivia.android.holeNum");
    	int savedSegmentId = bundle.getInt("com.jalvivia.android.segmentId");
    	
    	if (savedHoleNum != 0 && savedSegmentId != 0) {
    		if (savedHoleNum != holeNum || savedSegmentId != segmentCurrent.getSegmentId()) {
    			setHoleSegment(savedHoleNum, savedSegmentId);
    		}
    	}
    }
    	
    @Override
	protected void onResume() {
		Log.d(TAG, "onResume() called");
		// The service is bound once, at the first resume, and unbound in onDestroy. Each later
		// resume starts its location updates again if they could not start before.
		if (serviceConnection == null) {
			startBackgroundLocationService();
		}
		else if (backgroundLocationService != null) {
			backgroundLocationService.startLocationServices();
		}
		
		// we are back on this screen, so we are no longer entering the scorecard.
		enteringScorecard = false;
		
		// Redraws the distances from the last fix the helper kept, because the screen may have
		// been away while holes changed.
		featureDistanceListener.updateDistances();
    	shotTrackingListener.updateDisplayedTrackingDistance();    		
    							
		super.onResume();
		
		// adjust the audio updates icon
		if (UserPreferences.getInstance().getEnableAudioUpdatesPreferences() && !SystemPreferences.getInstance().getAudioUpdatesMuted()) {
			enableAudioUpdatesImageView.setImageResource(R.drawable.ic_soundon);	
			audioUpdatesListener.setAudioUpdatesEnabled(true);
		}
		else {
			enableAudioUpdatesImageView.setImageResource(R.drawable.ic_soundoff);
			audioUpdatesListener.setAudioUpdatesEnabled(false);
		}		
	}
    
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
    	super.onSaveInstanceState(bundle);
    	Log.d(TAG, "onSaveInstanceSate");
    	
    	// The segment is saved together with the hole number, because hole numbers repeat across
    	// segments.
    	bundle.putInt("com.jalvivia.android.holeNum", holeNum);
    	bundle.putInt("com.jalvivia.android.segmentId", segmentCurrent.getSegmentId());
    }
    	
	@Override
	public void onStart() {
		Log.d(TAG, "onStart() called");
		
		// Acquires the lock again if onStop released it.
		if (wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();		
		}			
		
		// Read preferences
		processPreferences();		
	
		super.onStart();
	}
	
	@Override
	public void onStop() {
		Log.d(TAG, "onStop() called");
		
		// Release wake lock if held
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}			

		super.onStop();
	}
	
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }
    
    /**
     * Sends the round, tee, player and current hole and segment ids. It uses REQUEST_HOLE_FORWARD,
     * so a result of 1 or 2 moves the hole on return.
     */
    public void openScoreCardScreen() {
        Intent i;
        
        enteringScorecard = true;
        
        i = new Intent(getApplicationContext(), Scorecard.class);
        i.putExtra("com.jalvivia.android.round_id", roundId);
        i.putExtra("com.jalvivia.android.teeScoreFrontId", teeScoreFrontId);
        i.putExtra("com.jalvivia.android.teeScoreBackId", teeScoreBackId);
        i.putExtra("com.jalvivia.android.teeHoleScoreFrontId", teeHoleScoreFrontId);
        i.putExtra("com.jalvivia.android.teeHoleScoreBackId", teeHoleScoreBackId);
        i.putExtra("com.jalvivia.android.player1Id", player1Id);
        i.putExtra("com.jalvivia.android.player2Id", player2Id);
        i.putExtra("com.jalvivia.android.player3Id", player3Id);
        i.putExtra("com.jalvivia.android.player4Id", player4Id);
        i.putExtra("com.jalvivia.android.holeNum", holeNum);
        i.putExtra("com.jalvivia.android.currentSegment", segmentCurrent.getSegmentId());
        i.putExtra("com.jalvivia.com.from_dist_activity", true);
        
        startActivityForResult(i, REQUEST_HOLE_FORWARD);		
    }	
	//
	// views and dialogs
	//
	
	@Override
	public Dialog createDialog(int dialogId) {
		Dialog dialog = null;
		
		switch (dialogId) {
		
			case DIALOG_GPS_ERROR: 
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Launch the location settings panel?");
    			builder.setTitle("GPS is Disabled");
				

				builder.setCancelable(true);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								// Opens the system location settings screen.
								Intent gpsOptionsIntent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(gpsOptionsIntent);
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
				dialog = builder.create();
				break;
			
			case DIALOG_GPS_INFO:
				builder = new AlertDialog.Builder(this);
				builder.setTitle("GPS Info");
				builder.setCancelable(false);
				builder.setPositiveButton("OK", null);				
				builder.setMessage("");
				dialog = builder.create();
				break;
				
			case DIALOG_MISSING_DIST:
				builder = new AlertDialog.Builder(this);
				builder.setTitle("No Distance?");
				builder.setMessage(R.string.no_distance);
				builder.setCancelable(false);
				builder.setPositiveButton("OK", null);
				dialog = builder.create();
				break;

			case DIALOG_NO_FEATURES:
				builder = new AlertDialog.Builder(this);
				builder.setTitle("No Course Info");
				builder.setMessage(R.string.no_features);
				builder.setCancelable(false);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Closing this dialog ends the whole activity, since a hole without
						// features cannot show any distances.
						finish();						
					}
				});
				dialog = builder.create();
				break;
								
			case DIALOG_SCORE_INFO:
				// set ok dialog
				builder = new AlertDialog.Builder(this);
				builder.setTitle("Access to scoring:");
				builder.setMessage(R.string.score_info);
				builder.setCancelable(false);
				builder.setPositiveButton("OK", null);
				dialog = builder.create();
				break;
		}
		
		return dialog;
	}

	@Override
	public void finishDialog(int dialogId){
		DialogHelper.dismissDialog(this, dialogId);
	}
	
	@Override
	public void prepareDialog(int id, Dialog dialog) {
		switch (id) {
			case DIALOG_GPS_INFO:
				// Display accuracy in the appropriate units.
                AlertDialog alertDialog = (AlertDialog)dialog;
                String product = Build.PRODUCT;
				
                if (product != null && product.toLowerCase().contains("sdk")) {
					int accuracy = Util.convertDistance(2f);
					alertDialog.setMessage("GPS Accuracy: " + accuracy + " " + sharedPreferences.getString("distance_preference", ""));					
                } else if (lastAccuracy != 0f && backgroundLocationService != null && backgroundLocationService.isGpsProviderEnabled()) {
                    alertDialog.setMessage("GPS Accuracy: " + Util.convertDistance(lastAccuracy) + " " + sharedPreferences.getString("distance_preference", ""));
                }
                else {
	               alertDialog.setMessage("GPS Accuracy: Signal is not available or has very poor accuracy.");
	            }
                break;
		}
	}
	
	@Override
	public void presentDialog(int dialogId) {
		DialogHelper.showDialog(this, dialogId);
	}
	
	/**
	 * Does nothing when there is no active feature.
	 */
	protected void showMapActivity(){
		CourseHoleFeature selectedFeature = getActiveFeature();
		
		if (selectedFeature != null) {
			Intent i = new Intent(getApplicationContext(), GoogleMapsActivity.class);
			
			i.putExtra("com.jalvivia.android.featureLat", selectedFeature.getLatBest());
			i.putExtra("com.jalvivia.android.featureLng", selectedFeature.getLngBest());
			i.putExtra("com.jalvivia.android.featureType", selectedFeature.getFeatureType());
            i.putExtra("com.jalvivia.android.lastLat", lastLocation == null ? 0d : lastLocation.getLatitude());
            i.putExtra("com.jalvivia.android.lastLng", lastLocation == null ? 0d : lastLocation.getLongitude());
			i.putExtra("com.jalvivia.android.course_name", courseName);
			i.putExtra("com.jalvivia.android.featureIndex", featureIndex);
			i.putExtra("com.jalvivia.android.courseId", courseId);
			i.putExtra("com.jalvivia.android.segmentId", segmentCurrent.getSegmentId());
			i.putExtra("com.jalvivia.android.holeNum", holeNum);
			
			startActivity(i);
		}
	}
	
	/**
	 * Cycles forward and wraps: with 3 features, index 2 goes back to 0.
	 */
	protected void showNextFeature() {
		if ((featureIndex + 1) < features.length) {
			featureIndex++;
		} else {
			featureIndex = 0;
		}

		updateFeatureDetails();
	}

	/**
	 * Cycles backward and wraps: with 3 features, index 0 goes to 2.
	 */
	protected void showPreviousFeature() {
		if ((featureIndex - 1 >= 0)) {
			featureIndex--;
		} else {
			featureIndex = features.length - 1;
		}

		updateFeatureDetails();
	}
	
///END OF CLASS
}
