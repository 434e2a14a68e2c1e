/*
 * Holds running int tallies for round statistics: totals, hit and miss counts, and separate counts
 * of how many entries were scored. It has no methods, so callers add into the public fields
 * directly and compute any averages themselves. Every field starts at zero.
 */
package com.jalvivia.android;

public class RoundStatSummary {
   /**
    * Nothing guards these public counters. A caller dividing a total by its count, such as
    * totalPutts by puttsScored, must handle a zero count, and unsynchronized writes from several
    * threads can lose updates.
    */
   public int totalScore = 0;
   public int totalPutts = 0;
   public int puttsScored = 0;
   
   public int totalGir = 0;
   
   public int driveDistScored = 0;
   public int totalDriveDist = 0;
   
   public int hitFairwayScored = 0;
   public int hitFairwayHit = 0;
   public int hitFairwayMissLeft = 0;
   public int hitFiarwayMissRight = 0;
   public int hitFairwayMiss = 0;
   
   public int approachResultHit = 0;
   public int approachResultsMissRight = 0;
   public int approachResultMissLeft = 0;
   public int approachResultLong = 0;
   public int approachResultShort = 0;
   
   public int mulligansScored = 0;
   public int totalMulligans = 0;
   
   public int penaltyStrokesScored = 0;
   public int totalPenaltyStrokes = 0;
   
   public int chipsScored = 0;
   public int totalChips  = 0;
   
   public int sandShotsScored = 0;
   public int totalSandShots = 0;
   
   public int sandSavesScored = 0;
   public int totalSandSaves = 0;
   
   public int shotShapeScored = 0;
   public int shotShapePull = 0;
   public int shotShapePush = 0;
   public int shotShapeStraight = 0;
   public int shotShapeDraw = 0;
   public int shotShapeFade = 0;
   public int shotShapeSlice = 0;
   public int shotShapeHook = 0;
   
   public int playbleDriveScored = 0;
   public int totalPlayableDrive = 0;
   
   public int holesScored = 0;
   public int roundsSummed = 0;
}
