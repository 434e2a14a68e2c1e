/*
 * Satellite map of one hole of a course that labels each stored feature point with the player's
 * distance to it. onCreate reads course, segment, hole and a highlighted point from the intent,
 * loads that hole's features through the DAO, and requests the map asynchronously; onMapReady then
 * sets the camera and draws markers. Each GPS fix updates myLocation and redraws all markers, so
 * the labels follow the player. A hole-change broadcast swaps the hole and redraws at once while
 * resumed, or sets isDirty for onResume; an auto-scorecard broadcast closes the screen. Lifecycle
 * calls are forwarded to the map view.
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
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivia.android.common.RemoteLocationBroadcaster;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;

@SuppressLint("SetTextI18n")
public class GoogleMapsActivity extends Activity implements LocationListener, View.OnClickListener, OnMapReadyCallback {

    private static final int DEFAULT_ZOOM = 19;
    private static final String TAG = "GoogleMapsActivity";

    private BroadcastReceiver autoHoleScorecardShownBroadcastReceiver;
    private BroadcastReceiver holeChangeBroadcastReceiver;
    private CourseHoleFeature[] features;
    /**
     * The highlighted point, drawn as the red dot and used as the camera's final target in
     * onMapReady. It comes from the intent or hole-change extras.
     */
    private double featureLat;
    private double featureLng;
    /**
     * Holds two markers per drawn point, a distance label and a white dot. They are removed and
     * rebuilt on every redraw.
     */
    private ArrayList<Marker> featureMarkers = new ArrayList<>();
    /**
     * True between onResume and onPause. It decides whether a hole change redraws now or waits for
     * onResume.
     */
    private boolean isActivityActive = false;
    private boolean isDirty = false;
    private Marker highlightedFeatureMarker;
    private LatLng myLocation = null;
    private ZingMapView mapView;
    private GoogleMap map;
    private int courseId;
    private int segmentId;
    private int holeNumber;
    private String courseName;
    private LocationManager locationManager;
    /**
     * Prevents requesting GPS updates twice. It is set only after permission was granted and
     * updates were requested.
     */
    private boolean locationStarted = false;

    /**
     * Without fine-location permission nothing is requested and locationStarted stays false, so
     * each onResume tries again. The last known GPS fix is applied right away, so distances show
     * before the first update arrives.
     */
    private void initializeLocationManager() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            locationStarted = true;
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            if (location != null) {
                onLocationChanged(location);
            }
        }
    }

    /**
     * finish() on an empty or null result only schedules closing; this method still closes the
     * DAO, and the caller keeps running.
     */
    private void loadFeatures() {
        CourseHoleFeatureDAO dao = new CourseHoleFeatureDAO(this);
        dao.open();
        this.features = dao.findByCourseSegmentHole(courseId, segmentId, holeNumber);

        if(features == null || features.length == 0) {
            finish();
        }

        dao.close();
    }

    /**
     * Called on create and on each hole change. It reloads features and rewrites the header, for
     * example "Hole #7".
     */
    private void refreshData() {
        Log.d(TAG, "refreshData()");
        loadFeatures();
        findViewById(R.id.myLocation).setOnClickListener(this);
        findViewById(R.id.mapBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.mapHole)).setText("Hole #" + holeNumber);
        ((TextView) findViewById(R.id.courseName)).setText(courseName);
    }

    private void startLocationServices() {
        Log.d(TAG, "startLocationServices()");

        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }

        if (!locationStarted) {
            initializeLocationManager();
        }
    }

    private void stopLocationServices() {
        stopLocationServices(false);
    }

    /**
     * Unless forced, this stops updates only when "gps_updates_preference" is true or unset. With
     * the preference false, GPS keeps running while the screen is paused.
     */
    private void stopLocationServices(boolean force) {
        Log.d(TAG, "stopLocationServices()");
        if (force || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("gps_updates_preference", true)) {
            Log.d(TAG, "Stopping location services");
            if (locationManager != null) {
				try {
					// Ignoring SecurityException keeps a revoked permission from breaking onPause
					// or onDestroy.
					locationManager.removeUpdates(this);
				} catch (SecurityException ignored) {
				}

				locationStarted = false;
            }
        }
    }

    /**
     * Rebuilds everything on each call: first the red highlight dot, then, for every feature, up
     * to three points, each with a distance label and a white dot. It does nothing until
     * onMapReady has set map.
     */
    private void updateFeatureMarkers() {
        if (map != null) {
            IconGenerator iconGen = new IconGenerator(this);
            iconGen.setContentPadding(1,1,1,1);
            iconGen.setTextAppearance(R.style.iconGeneratorText);
            iconGen.setBackground(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            if (highlightedFeatureMarker != null) {
                highlightedFeatureMarker.remove();
                highlightedFeatureMarker = null;
            }

            highlightedFeatureMarker = map.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.small_red_dot))
                    .position(new LatLng(featureLat, featureLng))
                    .anchor(0.5f, 0.5f)
                    .zIndex(2.0f));

            for (Marker marker : featureMarkers) {
                marker.remove();
            }
            featureMarkers.clear();

            for (CourseHoleFeature feature : features) {
                float[] results = new float[3];
                ArrayList<LatLng> latLngs = new ArrayList<>();

                // A latitude of exactly 0.0 marks a point as absent, so a feature adds zero to
                // three points.
                if (feature.getLatFront() != 0.0) {
                    latLngs.add(new LatLng(feature.getLatFront(),
                            feature.getLngFront()));
                }
                if (feature.getLatCenter() != 0.0) {
                    latLngs.add(new LatLng(feature.getLatCenter(),
                            feature.getLngCenter()));
                }
                if (feature.getLatBack() != 0.0) {
                    latLngs.add(new LatLng(feature.getLatBack(),
                            feature.getLngBack()));
                }

                for (LatLng latLng : latLngs) {
                    // 9999 is the no-fix sentinel. A converted distance of 9999 or more also shows
                    // "-" rather than a number.
                    int distance = 9999;
                    if (myLocation != null) {
                        // in meters
                        Location.distanceBetween(this.myLocation.latitude, myLocation.longitude, latLng.latitude, latLng.longitude, results);
                        // results[0] is the distance in meters, passed through
                        // Util.convertDistance before it becomes the label. For example, if the
                        // conversion returns 152, the label reads "152".
                        distance = Util.convertDistance(results[0]);
                    }

                    String markerText = "-";
                    if (distance < 9999) {
                        markerText = Integer.toString(distance);
                    }

                    // The label keeps the default bottom-center anchor while the dot is centered,
                    // so the text sits just above its dot.
                    featureMarkers.add(map.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(iconGen.makeIcon(markerText)))
                            .position(latLng)
                            .title(feature.getFeatureType())
                            .zIndex(1.0f)));

                    featureMarkers.add(map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.small_white_dot))
                            .position(latLng)
                            .anchor(0.5f, 0.5f)
                            .zIndex(1.0f)));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.myLocation) {
            // move to current gps location
            if (myLocation == null) {
                Toast.makeText(this, "Current Location not Available", Toast.LENGTH_SHORT).show();
            }
            else if (map != null) {
                // The zoom is applied instantly, and then the pan to the player is animated.
                map.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
                map.animateCamera(CameraUpdateFactory.newLatLng(myLocation));
            }
        }

        if (v.getId() == R.id.mapBack) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_maps);
        mapView = (ZingMapView)this.findViewById(R.id.mapview1);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        /* obtain what's passed in the intent */
        courseId = getIntent().getExtras().getInt("com.jalvivia.android.courseId");
        segmentId = getIntent().getExtras().getInt("com.jalvivia.android.segmentId");
        holeNumber = getIntent().getExtras().getInt("com.jalvivia.android.holeNum");
        courseName = getIntent().getExtras().getString("com.jalvivia.android.course_name");
        double lastLat = getIntent().getExtras().getDouble("com.jalvivia.android.lastLat");
        double lastLng = getIntent().getExtras().getDouble("com.jalvivia.android.lastLng");
        featureLat = getIntent().getExtras().getDouble("com.jalvivia.android.featureLat");
        featureLng = getIntent().getExtras().getDouble("com.jalvivia.android.featureLng");

        // ensure player's last known location is correctly holding
        LatLng lastFix = lastLat == 0.0 ? null : new LatLng(lastLat, lastLng);
        // Seeded from the passed last fix so distances show before GPS reports. Without a fix the
        // caller passes 0,0, and myLocation stays null until the first update.
        myLocation = lastFix;
        mapView.setLastFix(lastFix);
        mapView.invalidate();

        refreshData();
        GPSApplication.getInstance().trackPageView("/SatelliteView");

        // Replaces all hole fields from the broadcast; a broadcast without extras is ignored.
        holeChangeBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "Received broadcast " + intent.getAction());
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // new hole data
                    courseId = bundle.getInt("com.jalvivia.android.courseId");
                    segmentId = bundle.getInt("com.jalvivia.android.segmentId");
                    holeNumber = bundle.getInt("com.jalvivia.android.holeNum");
                    courseName = bundle.getString("com.jalvivia.android.course_name");
                    featureLat = bundle.getDouble("com.jalvivia.android.featureLat");
                    featureLng = bundle.getDouble("com.jalvivia.android.featureLng");
                    if (isActivityActive) {
                        refreshData();
                        updateFeatureMarkers();
                    } else {
                        Log.d(TAG, "Marking data as dirty");
                        isDirty = true;
                    }
                }
            }
        };

        autoHoleScorecardShownBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

        // Registered here and unregistered only in onDestroy, so they stay live while paused or
        // stopped. That is why hole changes can arrive while inactive and need the isDirty path.
        registerReceiver(holeChangeBroadcastReceiver, new IntentFilter("hole_change_intent"));
        registerReceiver(autoHoleScorecardShownBroadcastReceiver, new IntentFilter("auto_hole_scorecard_shown_intent"));
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        // Forced, so GPS stops even when the preference kept it running through onPause.
        stopLocationServices(true);
        unregisterReceiver(holeChangeBroadcastReceiver);
        unregisterReceiver(autoHoleScorecardShownBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys, and these two as well, still go to super. Before onMapReady they do nothing.
        if (map != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_1:
                    map.animateCamera(CameraUpdateFactory.zoomOut());
                    break;

                case KeyEvent.KEYCODE_3:
                    map.animateCamera(CameraUpdateFactory.zoomIn());
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Runs for each GPS fix and once for the last known fix. It passes the raw location to
     * RemoteLocationBroadcaster, then redraws the markers with the new distances.
     */
    @Override
    public void onLocationChanged(Location location) {
        this.myLocation = new LatLng(location.getLatitude(),location.getLongitude());
        mapView.setLastFix(myLocation);
        RemoteLocationBroadcaster.getInstance().broadcastLocationUpdate(location);
        updateFeatureMarkers();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * With a fix, the camera first gets a bearing from the player toward features[0]'s center
     * point. The zoomTo and newLatLng calls that follow keep that bearing, so the map ends
     * centered on the highlighted point at zoom 19, rotated so the first feature lies up-screen.
     * For example, a bearing of 90 means the feature is due east of the player.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().b(false);

        // be sure to setMyLocationEnabled(true) after acquiring initial location fix
        if (features.length > 0 && myLocation != null) {
            Location position = new Location("position");
            position.setLatitude(myLocation.latitude);
            position.setLongitude(myLocation.longitude);

            Location green = new Location("green");
            green.setLatitude(features[0].getLatCenter());
            green.setLongitude(features[0].getLngCenter());

            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(myLocation).bearing(position.bearingTo(green)).build()));
        }

        map.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(featureLat, featureLng)));
        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        updateFeatureMarkers();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The my-location layer is turned on only when fine-location permission is held.
            map.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");
        mapView.onPause();
        // Not forced here, so the gps_updates_preference setting decides whether updates stop.
        stopLocationServices();
        isActivityActive = false;

        super.onPause();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        startLocationServices();
        mapView.onResume();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (mapView != null) {
            // An unset preference passes an empty string.
            mapView.setDistanceLabel(prefs.getString("distance_preference", ""));
        }

        isActivityActive = true;
        // Catches up on a hole change that arrived while the screen was paused.
        if (isDirty) {
            Log.d(TAG, "Data is dirty, refreshing");
            refreshData();
            updateFeatureMarkers();
            isDirty = false;
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }
}
