/*
 * Static helpers for distance units: yard and meter conversion with
 * Constants.METERS_TO_YARDS_FACTOR, and formatting of meter distances in the unit chosen in
 * UserPreferences. convertDistance and formatDistance read that preference on every call, so
 * UserPreferences.setContext must have run first. getProtectedResourceIds lists a fixed set of
 * drawable ids.
 */
package com.jalvivia.android;

import java.util.Locale;

public class Util {
    // convert an int between 2 units of measure based upon given boolean
    public static int convert(int value, boolean doConvert) {
        // A true flag converts yards to meters; false returns the value unchanged.
        if (doConvert) {
            return convertYardsToMeters(value);
        } else {
            return value;
        }
    }

    /**
     * Takes meters; with the preference "meters" it only rounds, and any other value, including
     * the default "yards", is scaled to yards first.
     */
    public static int convertDistance(float value) {
        String distance = UserPreferences.getInstance().getDistancePreference();
        if("meters".equals(distance)) { // measure in meters
        	return Math.round(value);
        } else { // measure in yards
        	return Math.round(meters2yards*value);
        }
    }

    static final float meters2yards = Constants.METERS_TO_YARDS_FACTOR;
    
    // convert an int from meters to yards
	public static int convertMetersToYards(int value) {
		return Math.round(value * meters2yards);
	}
	/** Convert an int from yards to meters */
	public static int convertYardsToMeters(int value) {
		// Divides by the same factor that convertMetersToYards multiplies by; both round to the
		// nearest int, so a round trip may be off by one.
		return Math.round(value / meters2yards);
	}

    public static String formatDistance(float meters) {
        return formatDistance(meters, false);
    }
	
	public static String formatDistance(float meters, boolean isFixedWidth) {
        String currentUnit = "meters";

        String distance = UserPreferences.getInstance().getDistancePreference();
        if("meters".equals(distance)) { // measure in meters
            currentUnit = "meters";
        } else { // measure in yards
            currentUnit = "yards";
            meters = meters2yards*meters;
        }

        if(isFixedWidth) {
            // The range check runs after conversion, so MAX_DISTANCE_DISPLAYED is compared in the
            // displayed unit, and negative distances also show as dashes.
            if(meters < 0f || meters > Constants.MAX_DISTANCE_DISPLAYED) {
                return String.format(Locale.US, "--- %s", currentUnit);
            } else {
                // For example, 150.4 in the chosen unit formats as "150 yards" and an out-of-range
                // distance as "--- yards"; the non-fixed form below gives "150" or "---".
                return String.format(Locale.US, "%d %s", Math.round(meters), currentUnit);
            }
        } else {
            if(meters < 0f || meters > Constants.MAX_DISTANCE_DISPLAYED) {
                return "---";
            } else {
                return String.valueOf(Math.round(meters));
            }
        }
	}

    /**
     * Builds a new 13-element array on each call; as an instance method it needs a Util object,
     * unlike the static helpers.
     */
    public int[] getProtectedResourceIds() {
        return new int[]{
                R.drawable.check2,
                R.drawable.arrow_right_red,
                R.drawable.arrow_left_red,
                R.drawable.x_red,
                R.drawable.straight,
                R.drawable.slice,
                R.drawable.hook,
                R.drawable.fade_blue,
                R.drawable.draw_blue,
                R.drawable.push,
                R.drawable.pull,
                R.drawable.long_red,
                R.drawable.short_red
        };
    }
}
