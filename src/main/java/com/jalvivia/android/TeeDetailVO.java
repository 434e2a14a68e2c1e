/*
 * Plain per-hole tee record holding par, yards, handicap and bookkeeping fields.
 */
package com.jalvivia.android;

public class TeeDetailVO {
	int localId;
	int remoteTeeDetailId;
	int holeNum;
	int par;
	int yards;
	int holeHandicap;
	int dirty;
	long createdDate;
	long lastUpdatedDate;
	long lastSyncDate;
	int createdByRemote;
}
