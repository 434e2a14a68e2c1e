/*
 * Keeps app-wide static state for screen-lock handling and the last known location, plus helpers
 * that release that state and show an alert with a single OK button.
 */
package com.jalvivia.android.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.Location;
import android.os.CountDownTimer;
import android.os.PowerManager;

public class Utilities
{
	public static String MSG_API_CALL = "Please wait...";
	public static String urlGoldPasses = "http://www.golfservice.example/webservices/gold_pass.php";
        
        public static Location Globallocation;
	public static PowerManager screenLockPowerManager;
	public static PowerManager.WakeLock screenLockWakeLock;
	public static CountDownTimer screenLockCountdownTimer;
		
	public static void finishApp()
	{
		if(screenLockCountdownTimer != null)
		{
			screenLockCountdownTimer.cancel();
		}
		
		if(screenLockPowerManager != null)
		{
			screenLockPowerManager = null;
		}
		
		// Nulling the lock after release makes a repeated finishApp call skip the release.
		if(screenLockWakeLock != null)
		{
			screenLockWakeLock.release();
			screenLockWakeLock = null;
		}	
	}
		
    public static void showAlert(final Activity activity, final String caption, final int messageId)
	{
        // Resolves the string resource, then delegates to the String overload.
        showAlert(activity, caption, activity.getString(messageId));
    }

    public static void showAlert(final Activity activity, final String caption, final String msg)
	{
        // Posting to the UI thread lets background threads call this; the null button listener
        // means OK only dismisses the alert.
        activity.runOnUiThread(new Runnable()
		{
            public void run()
			{
                new AlertDialog.Builder(activity)
                        .setTitle(caption)
                        .setMessage(msg)
                        .setNeutralButton(activity.getString(android.R.string.ok), null)
                        .show();
            }
        });
    }
}
