/*
 * Plain record of one tracked shot: start and stop coordinates, club, distance, course and hole,
 * status and sync fields, all package-visible.
 */
package com.jalvivia.android;

public class TrackedShot {
	public static final int STATUS_VALID = 2;
	int _id;
	int clubArrayId;
	String clubName;
	int localCourseId;
	int remoteCourseId;
	String courseName;
	long createDate;
	boolean dirty;
	int holeNumber;
	long lastSyncDate;
	long lastUpdatedDate;
	double latStart;
	double latStop;
	double lonStart;
	double lonStop;
	int remoteShotId;
	String segmentName;
	int shotDistance;
	int status;
	boolean teeShot;
}
