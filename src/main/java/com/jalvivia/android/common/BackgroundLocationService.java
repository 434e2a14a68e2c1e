/*
 * Runs location tracking in a foreground service that a client binds to and drives. onCreate puts
 * up an ongoing notification that reopens the splash activity, and the binder hands back the
 * service itself. The client must assign listener before calling startLocationServices, because
 * fixes, the last known location and GPS errors all go to it. locationStarted guards registration
 * so it happens once per start and stop cycle; stopLocationServices unregisters depending on a
 * preference, and onDestroy always unregisters.
 */
package com.jalvivia.android.common;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.jalvivia.android.Activity_Splash;
import com.jalvivia.android.R;

public class BackgroundLocationService extends Service
{
    public class BackgroundLocationServiceBinder extends Binder
    {
        public BackgroundLocationService getService()
        {
            return BackgroundLocationService.this;
        }
    }

    /**
     * Callers get fixes through LocationListener, GPS status through GpsStatus.Listener, and
     * onGpsError when the GPS provider is off.
     */
    public static abstract class BackgroundLocationServiceListener implements GpsStatus.Listener, LocationListener
    {
        abstract public void onGpsError();
    }

    private Intent intent;

    public BackgroundLocationServiceListener listener;

    private LocationManager locationManager;
    
	private SharedPreferences sharedPreferences;

    /**
     * True while listener is registered with the LocationManager. It keeps startLocationServices
     * from registering twice and is cleared on stop so the next start registers again.
     */
    private boolean locationStarted = false;

    private final IBinder binder = new BackgroundLocationServiceBinder();

    /**
     * Asks for the best enabled provider that gives fine, low-power fixes with altitude, bearing
     * and speed. This method reassigns locationManager itself.
     */
    private void initializeLocationManager()
    {
        Log.d("BLS","initializing location manager");

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Criteria locationCriteria = new Criteria();
        locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
        locationCriteria.setPowerRequirement(Criteria.POWER_LOW);
        locationCriteria.setAltitudeRequired(true);
        locationCriteria.setBearingRequired(true);
        locationCriteria.setSpeedRequired(true);
        locationCriteria.setCostAllowed(true);

        String provider = locationManager.getBestProvider(locationCriteria, true);

        Location lastKnownLocation = null;

        // With location services off there is no provider: nothing starts, startLocationServices
        // reports the GPS error, and its next call tries again.
        if (provider != null && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            Log.d("BLS","location manager has permission.. provider: " + provider);
            lastKnownLocation = locationManager.getLastKnownLocation(provider);
            locationStarted = true;
            // A minimum time and distance of zero request every fix the provider produces. The
            // cached last fix is then passed on so the listener has a position before the first
            // new one arrives.
            locationManager.requestLocationUpdates(provider, 0, 0, listener);
            if (lastKnownLocation != null)
            {
                Log.d("BLS","last known location not null, calling onLocationChanged");
                listener.onLocationChanged(lastKnownLocation);
            }
        }
        else
        {
            Log.d("GPS_STATUS","no permission");
        }
    }

    public boolean isGpsProviderEnabled()
    {
        // Returns false until startLocationServices has created the manager.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        this.intent = intent;

        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        Intent intent = new Intent(this, Activity_Splash.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // The same value serves as the PendingIntent request code and the foreground notification
        // id. FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras.
        final int requestCode = 1337;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setOngoing(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.background_location_service_running))
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.tee_time_icon)
                .setTicker(getString(R.string.background_location_service_running));

        final Notification notification = builder.build();

        // These flags keep the user from clearing the notification while the service is in the
        // foreground.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        startForeground(requestCode, notification);

        Log.d("BLS","onCreate()");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // A forced stop removes the listener on destruction, whatever the preference says.
        stopLocationServices(true);
    }

    public void startLocationServices()
    {
        // Creating the manager here covers the case where registration is skipped because
        // locationStarted is already true; the provider check below still needs a manager.
        if (locationManager == null)
        {
            Log.d("BLS","creating location manager");
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        }

        if (!locationStarted)
            initializeLocationManager();

        // This check is separate from registration. When GPS is off but another provider was
        // picked, updates still start and onGpsError is still sent.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            Log.d("BLS","gps provider not enabled");

            listener.onGpsError();
        }
    }

    public void stopLocationServices()
    {
        stopLocationServices(false);
    }

    public void stopLocationServices(boolean stopNow)
    {
        Log.d("BLS","stopLocationServices()");

        // Without stopNow, updates stop only when "gps_updates_preference" is true or absent, or
        // when preferences are not yet loaded. When it is false, fixes keep arriving after a stop
        // call, so tracking continues in the background.
        if (stopNow || sharedPreferences == null || sharedPreferences.getBoolean("gps_updates_preference", true))
        {
            Log.d("BLS","Stopping location services");

            if (locationManager != null)
            {
                try
                {
                    locationManager.removeUpdates(listener);
                }
                catch (SecurityException e) { }

                locationStarted = false;
            }
        }
    }
}
