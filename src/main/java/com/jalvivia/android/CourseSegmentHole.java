/*
 * Holds one hole of a course segment: its ids, number and name, and the list of features that
 * belong to it.
 */
package com.jalvivia.android;

import java.util.ArrayList;

/**
 * This Data Object is used to retrieve and store course segment hole information
 * These records are contained within course segments.
 * 
 *
 */

public class CourseSegmentHole {

	private int segmentId;
	private int courseId;
	private int holeNumber;
	private int holeId;
	private String holeName;
	/**
	 * Created empty with the object, and getFeatures returns this same list, so changes made
	 * through it affect the hole.
	 */
	private ArrayList<CourseHoleFeature> features = new ArrayList<CourseHoleFeature>();

	public void addFeature(CourseHoleFeature feature) {
		features.add(feature);
	}
	
	public int getCourseId() {
		return courseId;
	}

	public ArrayList<CourseHoleFeature> getFeatures() {
		return features;
	}
	
	public int getHoleId() {
		return holeId;
	}

	public String getHoleName() {
		return holeName;
	}

	public int getHoleNumber() {
		return holeNumber;
	}

	public int getSegmentId() {
		return segmentId;
	}
	
	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public void setHoleId(int holeId) {
		this.holeId = holeId;
	}

	public void setHoleName(String holeName) {
		this.holeName = holeName;
	}

	public void setHoleNumber(int holeNumber) {
		this.holeNumber = holeNumber;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for null or non-numeric text, e.g. "7" gives 7
	 * but "7a" or " 7" throws.
	 */
	public void setHoleNumber(String holeNumber_) {
		this.holeNumber = Integer.parseInt(holeNumber_);
	}

	public void setSegmentId(int segmentId) {
		this.segmentId = segmentId;
	}
	


}
