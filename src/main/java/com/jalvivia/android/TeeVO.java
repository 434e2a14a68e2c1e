/*
 * Plain value holder for a tee: rating, slope, par and yardage split by nine, sync bookkeeping,
 * and its list of TeeDetailVO entries.
 */
package com.jalvivia.android;

import java.util.ArrayList;

public class TeeVO {
	int createdByRemote;
	long createdDate;
	int dirty;
	long lastSyncDate;
	long lastUpdatedDate;
	int localId;
	int localScoreCardId;
	int parBack9;
	int parFront9;
	int parTotal;
	int remoteTeeId;
	String teeName;
	float teeRating;
	float teeSlope;
	int totalYardage;
	int yardageBack9;
	int yardageFront9;
	
	ArrayList<TeeDetailVO> teeDetails;
	
	public TeeVO()
	{
		// Starts empty, so callers can add details without a null check.
		teeDetails = new ArrayList<TeeDetailVO>();
	}
}
