/*
 * Holds shared settings: unit conversion, display and network limits, build flags, the server host
 * and protocol, and the preference keys for tracked round statistics.
 */
package com.jalvivia.android;

public class Constants {
	/**
	 * Multiply meters by this to get yards, e.g. 100 m × 1.0936133 ≈ 109.4 yd.
	 */
	public static final float METERS_TO_YARDS_FACTOR = 1.0936133f;
	public final static int MAX_DISTANCE_DISPLAYED = 999;

	public static final int CONNECTION_TIMEOUT_SECONDS = 15;
	public static final int SOCKET_TIMEOUT_SECONDS = 15;

	public static final boolean LOGGING = true;
	public static final boolean ISBETA = false;

	public static final String host = "www.coursedata.example";
	public static final String secureProt = "https";
	public static final String statPrefs[] = { "stat_putts", "stat_hitFairway",
			"stat_sandShots", "stat_clubOffTee", "stat_mulligans",
			"stat_distanceOffTee", "stat_shotShape", "stat_penaltyStrokes",
			"stat_chips", "stat_playableDrive", "stat_sandSave",
			"stat_approachClub", "stat_approachShotResult" };

}
