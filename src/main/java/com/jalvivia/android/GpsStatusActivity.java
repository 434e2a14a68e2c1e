/*
 * Live readout of the device position from the best enabled location provider, with the age of the
 * fix counting up between updates. onCreate shows zeroed placeholders, starts a one-second tick
 * and asks PermissionHelper for fine location. On grant, initializeLocationManager subscribes to
 * updates; on denial, or when a rationale is due, a dialog is shown that closes the screen. Each
 * fix and each tick go through onLocationChanged, which recomputes the age and rewrites the text.
 * onDestroy stops both the tick and the updates.
 */
package com.jalvivia.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Raw GPS readout showing latitude, longitude, accuracy and a "Last update" value taken from
 * staleCounter, the age of the last fix in seconds, refreshed every second.
 */
public class GpsStatusActivity extends Activity implements LocationListener {

    /**
     * Lets onRequestPermissionsResult match the system's answer to this request.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1001;
    LocationManager locationManager;
    TextView gpsStatusTextView;
    double accuracy = 0;
    SimpleDateFormat simpleDateFormat;
    public long staleCounter=0;
    Location lastLocation;
    /**
     * Created on the main thread with the activity, so ticks run on the UI thread, where the
     * TextView can be updated.
     */
    final Handler staleHandler = new Handler();
    /**
     * Reposts itself before doing its work, so it keeps firing every second until onDestroy
     * removes it. Replaying lastLocation makes the shown age grow even when no new fix arrives.
     */
    final Runnable staleTick = new Runnable() {
        @Override
        public void run() {
            staleHandler.postDelayed(this, 1000);
            if (lastLocation != null) {
                onLocationChanged(lastLocation);
            }
        }
    };

    private void initializeLocationManager() {
        this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(true);
        criteria.setSpeedRequired(true);
        criteria.setCostAllowed(true);
        // With enabledOnly set to true, getBestProvider returns only a provider that is currently
        // enabled.
        String provider = locationManager.getBestProvider(criteria, true);
        // With location services off there is no provider, and the placeholders stay.
        if (provider != null && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Zero minimum time and zero minimum distance, so every update the provider produces
            // is delivered.
            locationManager.requestLocationUpdates(provider, 0, 0, this);
            if (location != null) {
                onLocationChanged(location);
            }
        }
    }

    private void showPermissionRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Location Permissions").setMessage("Please enable Location Services in your security settings.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        GpsStatusActivity.this.finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps);
        simpleDateFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.US);
        gpsStatusTextView = (TextView) findViewById(R.id.gpsTextView);
        String latLongInfo = "\n" + "Latitude: " + 0.0 + "\n"
                + "Longitude: " + 0.0 + "\n"
                + "Accuracy: " + (int) accuracy + " m"
                + "\n" + "Last update: " +staleCounter + " s";
        gpsStatusTextView.setText(latLongInfo);
        // The first tick comes after one second. Until a fix exists, each tick only reschedules
        // itself.
        staleHandler.postDelayed(staleTick, 1000);

        PermissionHelper.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_LOCATION_PERMISSION,
                new PermissionHelper.RequestPermissionsCallback() {
                    @Override
                    public void onGrantedPermission() {
                        initializeLocationManager();
                    }

                    @Override
                    public void onShouldShowPermissionRationale() {
                        showPermissionRequiredDialog();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Removing the tick stops the handler from calling into the destroyed activity.
        staleHandler.removeCallbacks(staleTick);
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(this);
			} catch (SecurityException ignored) {
			}
		}
		super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        // Both times come from the elapsed-realtime clock, so wall-clock changes do not skew the
        // age. For example, a difference of 2,600,000,000 ns is 2.6 s, which rounds to 3.
        staleCounter = Math.round((SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1e9);
        // The float casts shorten the coordinates, and accuracy is truncated to whole meters, so
        // 4.8 shows as 4 m.
        String latLongInfo = "\n" + "Latitude: " + (float) location.getLatitude() + "\n"
                + "Longitude: " + (float) location.getLongitude() + "\n"
                + "Accuracy: " + (int) location.getAccuracy() + " m"
                + "\n" + "Last update: " +staleCounter + " s";
        gpsStatusTextView.setText(latLongInfo);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // An empty grantResults, as when the request is cancelled, is treated as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initializeLocationManager();
            } else {
                showPermissionRequiredDialog();
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

}
