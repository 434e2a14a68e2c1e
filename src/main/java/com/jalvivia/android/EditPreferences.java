/*
 * Shows the preferences inflated from R.xml.settings; PreferenceActivity saves their values to the
 * app's default shared preferences.
 */
package com.jalvivia.android;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen.
 */
public class EditPreferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
