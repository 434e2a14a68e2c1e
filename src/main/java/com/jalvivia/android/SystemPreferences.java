/*
 * Process-wide wrapper over a private SharedPreferences file named SystemPrefs, created lazily
 * through a holder class. setContext must run before any getter or setter, because until then the
 * preferences object is null. The audio-muted flag defaults to true, and the setter returns the
 * instance for chaining.
 */
package com.jalvivia.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("CommitPrefEdits")
public class SystemPreferences {

	public static final String PREFERENCES_KEY = "SystemPrefs";
	private SharedPreferences sharedPreferences;
	
	private static class Holder {
		static final SystemPreferences INSTANCE = new SystemPreferences();
	}

	public static SystemPreferences getInstance() {
		return Holder.INSTANCE;
	}
	
	public void setContext(Context context) {
		sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
	}
	
	public boolean getAudioUpdatesMuted() {
		return sharedPreferences.getBoolean("audio_updates_muted", true);
	}
	
	public SystemPreferences setAudioUpdatesMuted(boolean updatesMuted) {
		sharedPreferences.edit().putBoolean("audio_updates_muted", updatesMuted).commit();
		
		return this;
	}
}
