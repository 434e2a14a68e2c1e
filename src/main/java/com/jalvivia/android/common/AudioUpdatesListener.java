/*
 * Speaks the distance from the user's latest position to the current green through TextToSpeech
 * once the user has walked and then stood still. Fixes arrive through onLocationUpdated, which
 * tracks a standing point and a walking point and restarts a one-shot Timer task on each step of
 * movement. When that task fires, it moves the standing point and calls triggerAudioUpdate, which
 * measures from the newest fix to the green given by the handler and speaks meters or yards when
 * the distance is within the limits. initialize must run first, and the methods that touch the
 * location state lock on the listener itself.
 */
package com.jalvivia.android.common;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.jalvivia.android.Constants;
import com.jalvivia.android.CourseHoleFeature;
import com.jalvivia.android.UserPreferences;
import com.jalvivia.android.Util;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AudioUpdatesListener
{
    public interface AudioUpdatesGreenFeatureHandler
    {
        public CourseHoleFeature getGreenFeature();
    }

    /**
     * Distances here are in meters, as Location.distanceTo returns. Nothing is spoken when the
     * green is closer than MINIMUM_DISTANCE, and a fix must be farther than
     * STANDING_DISTANCE_THRESHOLD from the standing point to count as movement.
     */
    private static final float MINIMUM_DISTANCE = 27.432001F;
    private static final float STANDING_DISTANCE_THRESHOLD = 4.572F;

    private static final String TAG = "AudioUpdatesListener";

    private Context context;

    private AudioUpdatesGreenFeatureHandler greenFeatureHandler;

    private boolean isInitialized = false;
    private boolean areAudioUpdatesEnabled = true;

    private TextToSpeech textToSpeech;

    /**
     * lastLocation is the newest fix and the point the spoken distance is measured from;
     * lastStandingLocation is where the user last settled; lastWalkingLocation is the latest fix
     * that counted as a step, and it is null while standing.
     */
    private Location lastLocation = null;
    private Location lastStandingLocation = null;
    private Location lastWalkingLocation = null;

    private Timer standingStillTimer;
    private TimerTask standingStillTimerTask;

    /**
     * Cancels any pending announcement and purges the timer queue so cancelled tasks don't pile
     * up; it does nothing when no task is scheduled.
     */
    private void cancelStandingStillTimerTask()
    {
        if (standingStillTimerTask != null)
        {
            standingStillTimerTask.cancel();

            if (standingStillTimer != null)
                standingStillTimer.purge();

            standingStillTimerTask = null;
        }
    }

    /**
     * Text is dropped, not queued, until the engine has reported in onInit. QUEUE_FLUSH cuts off
     * any phrase still playing, so only the newest distance is heard.
     */
    private void speak(String text)
    {
        Log.d(TAG, "speak(" + text + ") isInitialized=" + (isInitialized ? "true" : "false"));

        if (isInitialized)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            }
            else
            {
                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    public void initialize(Context context, AudioUpdatesGreenFeatureHandler greenFeatureHandler)
    {
        // The engine starts asynchronously; the onInit callback sets the flag that speak and
        // setAudioUpdatesEnabled check before using it.
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener()
        {
            @Override
            public void onInit(int status)
            {
                isInitialized = true;
            }
        });

        standingStillTimer = new Timer();

        this.context = context;
        this.greenFeatureHandler = greenFeatureHandler;
    }

    public synchronized void onLocationUpdated(final Location location)
    {
        Log.d(TAG, String.format(Locale.US, "onLocationUpdated(%f, %f)", location.getLatitude(), location.getLongitude()));

        // The first fix after construction or reset becomes the standing point, so it never counts
        // as movement.
        if (lastStandingLocation == null)
            lastStandingLocation = location;

        // Example: standing at A, a fix B 6 m from A becomes the walking point but is 0 m from
        // itself, so nothing is scheduled yet. A later fix C 2 m from B becomes the walking point
        // and schedules the task. Fixes under 1 m from the walking point leave any pending task
        // running.
        if (location.distanceTo(lastStandingLocation) > STANDING_DISTANCE_THRESHOLD)
        {
            if (lastWalkingLocation == null)
                lastWalkingLocation = location;

            if (lastWalkingLocation.distanceTo(location) >= 1.0f)
            {
                Log.d(TAG, "User is still moving");

                lastWalkingLocation = location;

                // Each step restarts the countdown, so the announcement comes only after the delay
                // passes with no step.
                cancelStandingStillTimerTask();

                // Fires once the user has stopped moving for the configured delay
                standingStillTimerTask = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // On the timer's thread: the same lock as the main thread's calls.
                        synchronized (AudioUpdatesListener.this)
                        {
                            // The fix that scheduled this task, not the newest one, becomes the
                            // new standing point. Clearing the walking point makes the next
                            // movement start over.
                            lastStandingLocation = location;
                            lastWalkingLocation = null;

                            triggerAudioUpdate();
                        }
                    }
                };

                if (standingStillTimer != null)
                    standingStillTimer.schedule(standingStillTimerTask, UserPreferences.getInstance().getAudioUpdateDelayPreference() * 1000);
            }
        }

        lastLocation = location;
    }

    public synchronized void reset()
    {
        Log.d(TAG, "reset()");

        // With all three points cleared, the next fix becomes the standing point. Cancelling the
        // pending task keeps it from speaking for the old position.
        lastStandingLocation = null;
        lastLocation = null;
        lastWalkingLocation = null;

        cancelStandingStillTimerTask();
    }

    /**
     * Disabling also silences any speech in progress, and triggerAudioUpdate checks the flag too,
     * so manual triggers stay quiet. Enabling schedules nothing by itself; the next movement does.
     */
    public void setAudioUpdatesEnabled(boolean areAudioUpdatesEnabled)
    {
        this.areAudioUpdatesEnabled = areAudioUpdatesEnabled;

        if (!this.areAudioUpdatesEnabled)
        {
            cancelStandingStillTimerTask();

            if (isInitialized)
            {
                textToSpeech.stop();
            }
        }
    }

    /**
     * Timer.cancel discards the scheduled tasks and ends the timer thread. Afterwards speak is
     * silent and onLocationUpdated schedules nothing.
     */
    public synchronized void shutdown()
    {
        textToSpeech.shutdown();

        textToSpeech = null;
        isInitialized = false;

        cancelStandingStillTimerTask();

        standingStillTimer.cancel();
        standingStillTimer = null;
    }

    public void triggerAudioUpdate()
    {
        triggerAudioUpdate(false);
    }

    /**
     * isOverridden lifts only the upper restriction; the enabled flag and MINIMUM_DISTANCE still
     * apply.
     */
    public synchronized void triggerAudioUpdate(boolean isOverridden)
    {
        Log.d(TAG, "triggerAudioUpdate(" + (isOverridden ? "true" : "false") + ")");

        // Nothing is said before the first fix. greenFeatureHandler is read next, so initialize
        // must have run.
        if (lastLocation == null)
            return;

        CourseHoleFeature greenFeature = greenFeatureHandler.getGreenFeature();

        // A green whose best latitude is zero is treated as having no position.
        if (greenFeature == null || greenFeature.getLatBest() == 0.0f)
            return;

        Location greenLocation = new Location("temp");
        greenLocation.setLatitude(greenFeature.getLatBest());
        greenLocation.setLongitude(greenFeature.getLngBest());

        float distance = lastLocation.distanceTo(greenLocation);

        float restrictionDistance = UserPreferences.getInstance().getAudioUpdateDistanceRestrictionPreference();

        // A restriction of zero means 25 * 25 = 625 meters. Any other value under a non-meters
        // preference is read as yards: a setting of 300 goes through Util.convertYardsToMeters
        // before it is compared with the distance in meters.
        if (restrictionDistance == 0.0f)
            restrictionDistance = 25 * 25;
        else if (!"meters".equals(UserPreferences.getInstance().getDistancePreference()))
            restrictionDistance = Util.convertYardsToMeters((int) restrictionDistance);

        Log.d(TAG, String.format("Audio update distance: %f", distance));

        if (areAudioUpdatesEnabled &&
                distance >= MINIMUM_DISTANCE &&
                (isOverridden || distance <= restrictionDistance))
        {
            int distanceInt;
            // Any value other than "meters", including an unset one, gives yards. A distance of
            // 150.4 m is spoken as "150 meters", or otherwise as round(150.4 *
            // METERS_TO_YARDS_FACTOR) yards.
            String distancePreference = PreferenceManager.getDefaultSharedPreferences(context).getString("distance_preference", "");
            String units = "meters".equals(distancePreference) ? "meters" : "yards";

            if ("meters".equals(distancePreference))
                distanceInt = Math.round(distance);
            else
                distanceInt = Math.round(distance * Constants.METERS_TO_YARDS_FACTOR);

            speak(String.format(Locale.US, "%d %s", distanceInt, units));
        }
    }
}
