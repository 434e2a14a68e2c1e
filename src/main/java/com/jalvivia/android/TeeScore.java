/*
 * Groups one tee's scorecard for a round. Tee facts such as rating, slope, and par and yardage per
 * nine are plain fields, and every player's hole scores sit in playerScores, a map from player id
 * to a map from hole number to TeeHoleScore. Each aggregate method looks up one player's inner
 * map, returns 0 when the player has none, and walks its values, skipping stats that
 * TeeHoleScore.getStat reports as unset. Iteration order doesn't matter because each method only
 * sums or counts.
 */
package com.jalvivia.android;

import java.util.HashMap;

public class TeeScore {
	int createdByRemote;
	long createdDate;
	int dirty;
	boolean is9HoleOnly;
	long lastSyncDate;
	long lastUpdatedDate;
	int localId;
	int localRoundId;
	int localScoreCardId;
	int localSegmentId;
	int localTeeId;
	int parBack9;
	int parFront9;
	int parTotal;
	int remoteTeeId;
	String segmentName;
	String teeName;
	float teeRating;
	float teeSlope;
	int totalYardage;
	int yardageBack9;
	int yardageFront9;
	
	/**
	 * The outer key is the player id and the inner key is the hole number, matching the lookups in
	 * getTeeHoleScore.
	 */
	HashMap<Integer, HashMap<Integer, TeeHoleScore>> playerScores;
	
	public TeeScore()
	{
		playerScores = new HashMap<Integer, HashMap<Integer, TeeHoleScore>> ();
	}
	
	/**
	 * Sums distanceOffTee only on holes where both it and clubOffTee are set and the club equals
	 * DRIVER_CLUB_VALUE. Example: holes (250, club 1), (200, club 3) and (240, club 1) give 490,
	 * and a hole with a distance but no club adds nothing.
	 */
	public int getDriveDistance(int playerId) {
		HashMap<Integer, TeeHoleScore> scores = playerScores.get(playerId);
		if (scores == null) { return 0; }
		
		int returnVal = 0;
		for(TeeHoleScore holeScore : scores.values())
		{
			Integer distance = holeScore.getStat(TeeHoleScore.distanceOffTee);
			if (distance == null) continue;
			
			Integer clubID = holeScore.getStat(TeeHoleScore.clubOffTee);
			if (clubID == null) continue;
			
			if (clubID.intValue() == TeeHoleScore.DRIVER_CLUB_VALUE)
			{
				returnVal += distance.intValue();
			}
		}
		
		return returnVal;
	}
	
	/**
	 * Counts, rather than sums, the driver holes whose distance is above 0. The three holes in
	 * getDriveDistance's example give 2; a driver hole with distance 0 is left out here, while it
	 * adds only 0 there.
	 */
	public int getDriverDistAboveZero(int playerId) {
		HashMap<Integer, TeeHoleScore> scores = playerScores.get(playerId);
		if (scores == null) { return 0; }
		
		int returnVal = 0;
		for(TeeHoleScore holeScore : scores.values())
		{
			Integer distance = holeScore.getStat(TeeHoleScore.distanceOffTee);
			if (distance == null || distance.intValue() <= 0) continue;
			
			Integer clubID = holeScore.getStat(TeeHoleScore.clubOffTee);
			if (clubID == null) continue;
			
			if (clubID.intValue() == TeeHoleScore.DRIVER_CLUB_VALUE)
			{
				returnVal ++;
			}
		}
		
		return returnVal;
	}
	
	/**
	 * A hole counts only when its score is set and above 0, so an entered 0 reads as unplayed.
	 * Example: scores 4, 5, unset and 0 give 2.
	 */
	public int getHolesScoredForPlayer(int playerId) {
		HashMap<Integer, TeeHoleScore> scores = playerScores.get(playerId);
		if (scores == null) { return 0; }
		
		int returnVal = 0;
		
		for(TeeHoleScore holeScore : scores.values())
		{
			// This loop and the one in getParForHolesPlayed skip null map values; the other loops
			// call getStat directly and would throw NullPointerException on one.
			if (holeScore == null) { continue; }
			
			if (holeScore.getStat(TeeHoleScore.score) == null) { continue; }
			
			if (holeScore.getStat(TeeHoleScore.score).intValue() > 0) { returnVal++; }
		}
		
		return returnVal;
	}
	
	
	public int getNumHoles()
	{
		if (is9HoleOnly)
		{
			return 9;
		}
		else
		{
			return 18;
		}
	}

	/**
	 * Adds par over the same holes that getHolesScoredForPlayer counts, so the two stay in step.
	 * Example: scores 4, 5 and 0 on par-4, par-4 and par-3 holes give 8.
	 */
	public int getParForHolesPlayed(int playerId) {
		HashMap<Integer, TeeHoleScore> scores = playerScores.get(playerId);
		if (scores == null) { return 0; }
		
		int returnVal = 0;
		
		for(TeeHoleScore holeScore : scores.values())
		{
			if (holeScore == null) { continue; }
			
			if (holeScore.getStat(TeeHoleScore.score) == null) { continue; }
			
			if (holeScore.getStat(TeeHoleScore.score).intValue() > 0) { returnVal = returnVal + holeScore.par; }
		}
		
		return returnVal;
	}
	
	/**
	 * Counts holes where the stat is set, whatever its value, so a 0 counts; an unknown stat name
	 * gives 0 because getStat returns null for it.
	 */
	public int getStatCountNotNull(int playerId, String statName) {

		HashMap<Integer, TeeHoleScore> scores = playerScores.get(playerId);
		if (scores == null) { return 0; }
		
		int returnVal = 0;
		
		for(TeeHoleScore holeScore : scores.values())
		{
			if (holeScore.getStat(statName) == null) { }
			else { returnVal++; }
		}
		
		return returnVal;
	}
	
	/**
	 * Unset stats add nothing; for example, putts of 2, unset and 1 sum to 3.
	 */
	public int getStatSumForPlayer(int playerId, String statName) {
		HashMap<Integer, TeeHoleScore> scores = playerScores.get(playerId);
		if (scores == null) { return 0; }
		
		int returnVal = 0;
		
		for(TeeHoleScore holeScore : scores.values())
		{
			if (holeScore.getStat(statName) == null) { }
			else { returnVal = returnVal + holeScore.getStat(statName).intValue(); }
		}
		
		return returnVal;
	}
	
	/**
	 * Counts holes whose stat is set and equals value exactly; unset holes never match, even when
	 * value is 0.
	 */
	public int getStatValueCount(int playerId, String statName, int value)
	{
		HashMap<Integer, TeeHoleScore> scores = playerScores.get(playerId);
		if (scores == null) { return 0; }
		
		int returnVal = 0;
		
		for(TeeHoleScore holeScore : scores.values())
		{
			Integer stat = holeScore.getStat(statName);
			
			if ((stat != null) && (stat.intValue() == value)) returnVal++;
		}
		
		return returnVal;
	}
	
	/**
	 * Returns null both when the player has no map and when the hole has no entry.
	 */
	public TeeHoleScore getTeeHoleScore(int playerId, int holeNum)
	{
		HashMap<Integer, TeeHoleScore> scores = playerScores.get(playerId);
		if (scores == null) { return null; }
		
		return scores.get(holeNum);
	}
	
	/**
	 * Adds every entry's score; a hole not scored yet adds nothing.
	 */
	public int getTotalScoreForPlayer(int playerId) {
		HashMap<Integer, TeeHoleScore> scores = playerScores.get(playerId);
		if (scores == null) { return 0; }
		
		int returnVal = 0;
		
		for(TeeHoleScore holeScore : scores.values())
		{
			// Unlike getHolesScoredForPlayer, set scores of 0 or below are added as they are.
			if (holeScore.getStat(TeeHoleScore.score) == null) { continue; }
			
			returnVal = returnVal + holeScore.getStat(TeeHoleScore.score);
		}
		
		return returnVal;
	}
}
