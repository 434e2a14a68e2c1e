/*
 * Holds one scorecard's values and its tees between ScorecardObjectBuilder and ScorecardDAO;
 * insertScorecard fills localId.
 */
package com.jalvivia.android;

import java.util.ArrayList;

public class ScorecardVO {
	int localId;
	int remoteScorecardId;
	String segmentName;
	int segmentHoles;
	int remoteCourseId;
	int localSegmentId;
	int status;
	long createdDate;
	long lastUpdatedDate;
	int dirty;
	int createdByRemote;
	long lastSyncDate;
		
	ArrayList<TeeVO> tees = new ArrayList<TeeVO>();
}
