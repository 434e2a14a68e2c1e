/*
 * Round holds one played round and answers per-player questions by combining the front and back
 * segment TeeScore objects. Most stat methods add each side's value, skipping a side whose
 * TeeScore is null or whose local segment id is negative. Holes scored and total score instead
 * skip a side whose TeeScore localId is zero. The averages divide a stat sum by either holes
 * scored or the stat's non-null count, and return 0 when that divisor is zero.
 */
package com.jalvivia.android;

import android.util.Log;

import java.util.ArrayList;

public class Round {

	public int id;
	public int remoteRoundId;
	public long datePlayed;
	public int walked;
	public float dollarsSpent;
	public int drinks;
	public float hrsPlayed;
	public int localCourseId;
	public String courseName;
	public ArrayList<Player> players;
	public int localSegmentIdFront;
	public int remoteSegmentIdFront;
	public String segmentNameFront;
	public int localSegmentIdBack;
	public int remoteSegmentIdBack;
	public String segmentNameBack;
	public int remoteCourseId;
	public TeeScore teeScoreFront;
	public TeeScore teeScoreBack;
	public long lastUpdatedDate;
	public long createdDate;
	public long lastSyncDate;
	public RoundStatSummary roundSummary;
	public int dirty;
	public int avgTemp;
	public int createdByRemote;
	
	/**
	 * A negative local segment id leaves that side out even when its TeeScore is set, so a
	 * one-segment round sums only the side in use.
	 */
	public int getDriveDistance(int playerId){
		int result=0;
		if(teeScoreFront!=null && localSegmentIdFront>=0) result+=teeScoreFront.getDriveDistance(playerId);
		if(teeScoreBack!=null && localSegmentIdBack>=0) result+=teeScoreBack.getDriveDistance(playerId);
		return(result);
	}
	
	public int getDriverDistAboveZero(int playerId){
		int result=0;
		if(teeScoreFront!=null && localSegmentIdFront>=0) 
			result+=teeScoreFront.getDriverDistAboveZero(playerId);
		if(teeScoreBack!=null && localSegmentIdBack>=0) 
			result+=teeScoreBack.getDriverDistAboveZero(playerId);
		return(result);
	}
	
	/**
	 * This checks the TeeScore's own localId against zero rather than the segment id, so a side
	 * counts here whenever it has a nonzero localId.
	 */
	public int getHolesScored(int playerId){
		int result=0;
		if(teeScoreFront!=null && teeScoreFront.localId != 0) 
			result+=teeScoreFront.getHolesScoredForPlayer(playerId);
		if(teeScoreBack!=null && teeScoreBack.localId != 0) 
			result+=teeScoreBack.getHolesScoredForPlayer(playerId);
		return(result);
	}
	
	/**
	 * The front id is checked first, so if both sides share localSegId the front answers; an id
	 * matching neither side gives 0.
	 */
	public int getNumHoles(int localSegId){
		if(localSegId==localSegmentIdFront) return teeScoreFront.getNumHoles();
		if(localSegId==localSegmentIdBack) return teeScoreBack.getNumHoles();
		return(0);
	}
	
	/**
	 * Adds the par of every non-null side, with no segment-id check.
	 */
	public int getParTotal(){
		int result=0;
		if(teeScoreFront!=null) result=result+teeScoreFront.parTotal;
		if(teeScoreBack!=null) result=result+teeScoreBack.parTotal;
		return(result);
	}
	
	/**
	 * Unlike getParTotal(), this adds each side's getParForHolesPlayed result for the player
	 * instead of the full parTotal.
	 */
	public int getParTotal(int playerId){
		int result=0;
		if(teeScoreFront!=null) 
			result=result+teeScoreFront.getParForHolesPlayed(playerId);
		if(teeScoreBack!=null) 
			result=result+teeScoreBack.getParForHolesPlayed(playerId);
		return(result);
	}
	
	/**
	 * Returns the id of the first player whose isPrimary is 1, or -1 when none is, and needs
	 * players to be non-null.
	 */
	public int getPrimaryPlayerId(){
		for(Player loopP : players){
			if(loopP.isPrimary==1) {
				return loopP.id;
			}
		}
		
		return -1;
	}
	
	/**
	 * Float division of the stat sum by holes scored, so a sum of 36 over 9 holes gives 4.0.
	 */
	public float getStatAsPctScored(int playerId, String fieldName){
		float sumVal=getStatSum(playerId, fieldName);
		float holesScored=getHolesScored(playerId);
		if(holesScored>0){
			return(sumVal/holesScored);	
		}
		return(0);
	}
	
	/**
	 * Divides by the count of non-null entries instead of holes, so a sum of 3 over 6 recorded
	 * entries gives 0.5.
	 */
	public float getStatAsPctStat(int playerId, String fieldName){
		//get the sum of the stat in this round
		float sumVal=getStatSum(playerId, fieldName);

		//now get the count of instances this stat occurred
		float statCount=getStatCount(playerId, fieldName);
		
		if(statCount>0){
			return(sumVal/statCount);
		}
		return(0);
	}
	
	public int getStatCount(int playerId, String fieldName){
		int result=0;
		if(teeScoreFront!=null && localSegmentIdFront>=0) 
			result+=teeScoreFront.getStatCountNotNull(playerId, fieldName);
		if(teeScoreBack!=null && localSegmentIdBack>=0) 
			result+=teeScoreBack.getStatCountNotNull(playerId, fieldName);
		return(result);
	}
	
	public int getStatSum(int playerId, String fieldName){
		int result=0;
		if(teeScoreFront!=null && localSegmentIdFront>=0){
			result+=teeScoreFront.getStatSumForPlayer(playerId, fieldName);
		}
		// For the strokes field only, this logs the running total after the front side and again
		// after the back side.
		if(fieldName.equals("strokes")) Log.d("Round.getStatSum","result="+result);
		if(teeScoreBack!=null && localSegmentIdBack>=0) {
			result+=teeScoreBack.getStatSumForPlayer(playerId, fieldName);
		}
		if(fieldName.equals("strokes")) Log.d("Round.getStatSum","result="+result);
		return(result);
	}
	
	/**
	 * Counts entries whose stat equals value, on sides that pass the same null and segment-id
	 * checks.
	 */
	public int getStatValueCount(int playerId, String fieldName, int value){
		int result=0;
		if(teeScoreFront!=null && localSegmentIdFront>=0) 
			result+=teeScoreFront.getStatValueCount(playerId, fieldName, value);
		if(teeScoreBack!=null && localSegmentIdBack>=0) 
			result+=teeScoreBack.getStatValueCount(playerId, fieldName, value);
		return(result);
	}
	
	/**
	 * Matches the front first, and returns null when localSegId matches neither side.
	 */
	public TeeHoleScore getTeeHoleScore(int playerId, int localSegId, int holeNum){
		if(localSegmentIdFront==localSegId) 
			return teeScoreFront.getTeeHoleScore(playerId, holeNum);
		if(localSegmentIdBack==localSegId) 
			return teeScoreBack.getTeeHoleScore(playerId, holeNum);
		return(null);
	}
	
	public int getTotalScoreForPlayer(int playerId){
		int result=0;
		if(teeScoreFront!=null && teeScoreFront.localId != 0) 
			result=result+teeScoreFront.getTotalScoreForPlayer(playerId);
		if(teeScoreBack!=null && teeScoreBack.localId != 0) 
			result=result+teeScoreBack.getTotalScoreForPlayer(playerId);
		return(result);
	}
	
	/**
	 * Sums totalYardage of every non-null side, as getParTotal() does for par.
	 */
	public int getYardageTotal(){
		int result=0;
		if(teeScoreFront!=null) result=result+teeScoreFront.totalYardage;
		if(teeScoreBack!=null) result=result+teeScoreBack.totalYardage;
		return(result);
	}
	
}
