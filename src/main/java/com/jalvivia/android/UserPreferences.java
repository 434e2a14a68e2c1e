/*
 * Process-wide accessor for settings kept in the app's default SharedPreferences. setContext must
 * run before any getter because it binds the preferences. Until then the boolean and string
 * getters throw NullPointerException, while the two int getters catch it and return their
 * defaults.
 */
package com.jalvivia.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserPreferences {
    
    /**
     * Holder is loaded, and the single instance built, only when getInstance first runs.
     */
    private static class Holder {
        static final UserPreferences INSTANCE = new UserPreferences();
    }
    
    private SharedPreferences sharedPreferences;

    public static UserPreferences getInstance() {
        return Holder.INSTANCE;
    }
    
    public int getAudioUpdateDelayPreference() {
        int value = 5;
        
        try {
            // The setting is stored as a string, so it is parsed here; a stored "abc", or
            // preferences not yet bound, falls back to 5.
            value = Integer.parseInt(sharedPreferences.getString("audio_update_delay_preference", "5"));
        } catch (Exception e) {
            // keep the default when the stored value can't be parsed
        }
        
        return value;
    }
    
    public int getAudioUpdateDistanceRestrictionPreference() {
        int value = 0;
        
        try {
            // The same pattern as the delay setting, with 0 as the fallback.
            value = Integer.parseInt(sharedPreferences.getString("audio_update_distance_restriction_preference", "0"));
        } catch (Exception e) {
            // keep the default when the stored value can't be parsed
        }
        
        return value;
    }
    
    public boolean getAutoAdvancePreference() {
        return sharedPreferences.getBoolean("auto_advance_preference", true);
    }
    
    public String getDistancePreference() {
        return sharedPreferences.getString("distance_preference", "yards");
    }

    public boolean getEnableAudioUpdatesPreferences() {
        return sharedPreferences.getBoolean("enable_audio_updates_preference", false);
    }

    /**
     * Each call rebinds to the default preferences for ctx, replacing any earlier binding.
     */
    public void setContext(Context ctx) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
    }
}
