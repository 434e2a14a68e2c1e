/*
 * Holds one segment of a course: its local and remote ids, name, hole count, holes and scorecard,
 * with toString giving a label such as "Front (9 holes)".
 */
package com.jalvivia.android;

import java.util.ArrayList;

/** This Data Object is used to store and retrieve course segment information */

public class CourseSegment {
	private int courseId;
	private int remoteSegmentId;
	private ArrayList<CourseSegmentHole> holes;
	private int numHoles;
	
	/**
	 * The list is created on the first addHole, so getHoles returns null until then. Each add also
	 * raises numHoles, so after setNumHoles(9) one addHole makes it 10.
	 */
	public void addHole(CourseSegmentHole hole) {
		if(holes==null)
			holes = new ArrayList<CourseSegmentHole>();
		
		holes.add(hole);
		numHoles++;
	}

	public int getCourseId() {
		return courseId;
	}

	public ArrayList<CourseSegmentHole> getHoles() {
		return holes;
	}

	public int getNumHoles() {
		return numHoles;
	}

	public int getRemoteSegmentId() {
		return remoteSegmentId;
	}
	
	public ScorecardVO getScorecard() {
		return scorecard;
	}

	public int getSegmentId() {
		return segmentId;
	}

	public String getSegmentName() {
		return segmentName;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public void setNumHoles(int numHoles) {
		this.numHoles = numHoles;
	}

	public void setRemoteSegmentId(int remoteSegmentId) {
		this.remoteSegmentId = remoteSegmentId;
	}

	public void setScorecard(ScorecardVO scorecard) {
		this.scorecard = scorecard;
	}
	
	public void setSegmentId(int segmentId) {
		this.segmentId = segmentId;
	}

	public void setSegmentName(String segmentName) {
		this.segmentName = segmentName;
	}

	/**
	 * Starts as an empty ScorecardVO, so getScorecard is not null unless setScorecard passes null.
	 */
	private ScorecardVO scorecard = new ScorecardVO(); 
	private int segmentId;
	private String segmentName;	

	@Override
	public String toString() {
		return segmentName+" ("+numHoles+" holes)";
	}
	
}
