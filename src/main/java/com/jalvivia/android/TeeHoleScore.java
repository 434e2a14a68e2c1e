/*
 * Holds one player's statistics for one hole. Hole facts such as par, yardage and handicap sit in
 * plain fields, and the scored stats live in a map from each key constant to a HoleStat. The
 * constructor registers all fifteen keys, each with a long and a short display name and an input
 * type, and every stat starts unset. getStat and setStat reach the stats through that map: reading
 * an unknown key or an unset stat gives null, and writing an unknown key is ignored.
 */
package com.jalvivia.android;

import java.util.HashMap;

public class TeeHoleScore {
	/**
	 * The key string differs from the field name here ("strokes"), so callers must pass the
	 * constant, not the literal "score".
	 */
	public static final String score = "strokes";
	public static final String putts = "putts";
	public static final String gir = "gir";
	public static final String hitFairway = "hitFairway";
	public static final String sandShots = "sandShots";
	public static final String clubOffTee = "clubOffTee";
	public static final String mulligans = "mulligans";
	public static final String distanceOffTee = "distanceOffTee";
	public static final String shotShape = "shotShape";
	public static final String penaltyStrokes = "penaltyStrokes";
	public static final String chips = "chips";
	public static final String playableDrive = "playableDrive";
	public static final String approachClub = "approachClub";
	public static final String sandSave = "sandSave";
	public static final String approachShotResult = "approachShotResult";
	/**
	 * The value clubOffTee holds when the tee club is the driver; TeeScore's driver totals compare
	 * against it.
	 */
	public static final int DRIVER_CLUB_VALUE = 1;
	public static final int SELECT_LIST_GOOD_VALUE = 1;
	
	int createdByRemote;
	long createdDate;
	int dirty;
	int holeHandicap;
	int holeNum;
	int id;
	long lastSyncDate;
	int localPlayerId;
	int localRoundId;
	int localTeeDetailId;
	int localTeeScoreId;
	int par;
	int remoteTeeHoleScoreId;
	int yards;	
	
	/**
	 * Keyed by the key constants above; getStat and setStat find each HoleStat through this map.
	 */
	HashMap<String, HoleStat> stats;
	
	public TeeHoleScore() {
		this.stats = new HashMap<String, HoleStat>();

		// Each entry's key and its HoleStat's statName are the same constant, so a stat found by
		// key reports the same name.
		this.stats.put(score, new HoleStat(score, "Score", "Score", HoleStat.SIMPLE_NUMBER));
		this.stats.put(putts, new HoleStat(putts, "Putts", "Putts", HoleStat.SIMPLE_NUMBER));
		this.stats.put(gir, new HoleStat(gir, "GIR", "GIR", HoleStat.YES_NO));
		this.stats.put(hitFairway, new HoleStat(hitFairway, "Hit Fwy", "HFwy", HoleStat.IMAGE_LIST));
		this.stats.put(sandShots, new HoleStat(sandShots, "Sand Shots", "SShots", HoleStat.SIMPLE_NUMBER));
		this.stats.put(clubOffTee, new HoleStat(clubOffTee, "Club off Tee", "TClub", HoleStat.SELECT_LIST));
		this.stats.put(mulligans, new HoleStat(mulligans, "Mulligans", "Mllgns", HoleStat.SIMPLE_NUMBER));
		this.stats.put(distanceOffTee, new HoleStat(distanceOffTee, "Distance off Tee", "TDist", HoleStat.COMPLEX_NUMBER));
		this.stats.put(shotShape, new HoleStat(shotShape, "Shot Shape", "SShape", HoleStat.IMAGE_LIST));
		this.stats.put(penaltyStrokes, new HoleStat(penaltyStrokes, "Penalty Strokes", "Pnlty", HoleStat.SIMPLE_NUMBER));
		this.stats.put(chips, new HoleStat(chips, "Chips", "Chips", HoleStat.SIMPLE_NUMBER));
		this.stats.put(playableDrive, new HoleStat(playableDrive, "Playable Drive", "PDrv", HoleStat.YES_NO));
		this.stats.put(sandSave, new HoleStat(sandSave, "Sand Save", "SSave", HoleStat.YES_NO));
		this.stats.put(approachClub, new HoleStat(approachClub, "Approach Club", "ApClb", HoleStat.SELECT_LIST));
		this.stats.put(approachShotResult, new HoleStat(approachShotResult, "Approach Result", "ApRslt", HoleStat.IMAGE_LIST));
	}
	
	/**
	 * Returns the boxed value, or null for both an unknown key and an unset stat, so null can't
	 * tell those apart; a set value of 0 comes back as 0. Example: on a new object getStat(putts)
	 * is null, and after setStat(putts, 2) it is 2.
	 */
	public Integer getStat(String statName) {
		HoleStat stat = this.stats.get(statName);
		if(stat == null) return null;
		
		// Needed because statValue is already 0 before any set, and 0 is also a legal stat value.
		if (stat.statIsSet == 0) return null;
		
		return stat.statValue;
	}
	
	/**
	 * Unknown keys fail the null check and change nothing, so after setStat("foo", 3),
	 * getStat("foo") is still null.
	 */
	public void setStat(String statName, int statValue) {
		HoleStat stat = this.stats.get(statName);
		if(stat != null) {
			stat.setStatValue(statValue);
			stat.setStatIsSet(1);
		}
	}
	
	/**
	 * Inner, non-static class, so each HoleStat belongs to a TeeHoleScore. statIsSet is a 0/1 flag
	 * that separates "never entered" from a value of 0. Fields marked transient are left out by
	 * Java serialization, so a serialized stat carries only statIsSet and statValue.
	 */
	class HoleStat {
		/**
		 * Input kinds passed as statType; the constructor above uses them, e.g. YES_NO for gir and
		 * SELECT_LIST for clubOffTee.
		 */
		public static final int SIMPLE_NUMBER = 1;
		public static final int COMPLEX_NUMBER = 2;
		public static final int IMAGE_LIST = 3;
		public static final int SELECT_LIST = 4;
		public static final int YES_NO = 5;
		
		transient String displayNameLong;
		transient String displayNameShort;
		int statIsSet;
		transient String statName;
		int statValue;
		transient int statType;		
		
		public HoleStat(String name, String displayNameLong, String displayNameShort, int statType)
		{
			this.statName = name;
			this.displayNameLong = displayNameLong;
			this.displayNameShort = displayNameShort;
			this.statType = statType;
			
			// Already the int default; written out so that a new stat plainly starts unset and
			// getStat returns null for it.
			this.statIsSet = 0;
		}

		public String getDisplayNameLong() {
			return displayNameLong;
		}

		public String getDisplayNameShort() {
			return displayNameShort;
		}

		public int getStatIsSet() {
			return statIsSet;
		}

		public String getStatName() {
			return statName;
		}

		public int getStatType() {
			return statType;
		}

		public int getStatValue() {
			return statValue;
		}

		public void setStatIsSet(int statIsSet) {
			this.statIsSet = statIsSet;
		}

		public void setStatName(String statName) {
			this.statName = statName;
		}

		public void setStatType(int statType) {
			this.statType = statType;
		}

		/**
		 * Also raises statIsSet, so a stat can't hold a value while still reading as unset.
		 */
		public void setStatValue(int statValue) {
			this.statValue = statValue;
			this.statIsSet = 1;
		}
	}
	
}
