/*
 * Checks one runtime permission and reports through a callback. If the permission is already
 * granted it calls onGrantedPermission; if a rationale should be shown it calls
 * onShouldShowPermissionRationale; otherwise it starts the system permission request with the
 * given request code.
 */
package com.jalvivia.android;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class PermissionHelper {
	public interface RequestPermissionsCallback {
		void onGrantedPermission();
		void onShouldShowPermissionRationale();
	}
	
	public static void requestPermission(Activity activity, String permission, int requestCode, RequestPermissionsCallback callback) {
		if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
				if (callback != null) {
					callback.onShouldShowPermissionRationale();
				}
			} else {
				// The request is made only when a callback is given; with a null callback no
				// branch does anything. The user's answer arrives in the activity's
				// onRequestPermissionsResult, not in the callback.
				if(callback != null) {
					ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
				}
			}

		} else {
			if (callback != null) {
				callback.onGrantedPermission();
			}
		}
	}
}
