/*
 * Holds one feature of a course hole: its type and description plus up to three coordinate points
 * (front, center and back). Unset coordinates stay at 0.0. getLatBest and getLngBest use this to
 * pick the first point that has a latitude, in the order center, front, back.
 */
package com.jalvivia.android;

/**
 * This Data Object holds a course hole feature's type and description.
 * It is also used to retrieve geographic coordinates for the front, center, and back.
 * 
 *
 */

public class CourseHoleFeature {
	
	private int courseId;
	private String courseName;
	private String featureDescription;
	private String featureType;
	private int featureTypeId;
	private int holeId;
	private String holeName;
	private int holeNumber;
	private int id;
	private double latBack;
	private double latCenter;
	private double latFront;
	private double lngBack;
	private double lngCenter;
	private double lngFront;
	private int segmentId;
	
	public int getCourseId() {
		return courseId;
	}
	public String getCourseName() {
		return courseName;
	}
	public String getFeatureDescription() {
		return featureDescription;
	}
	public String getFeatureType() {
		return featureType;
	}
	public int getFeatureTypeId() {
		return featureTypeId;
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
	public int getId() {
		return id;
	}
	public double getLatBack() {
		return latBack;
	}
	/**
	 * A latitude of exactly 0 counts as missing. Example: center 0, front 40.1 and back 40.2 give
	 * 40.1, and if all three are 0 the result is latBack, which is 0.
	 */
	public double getLatBest() {
		if(getLatCenter()!=0) {
			return getLatCenter();
		} else if(getLatFront()!=0) {
			return getLatFront();
		} else {
			return getLatBack();
		}
	}
	public double getLatCenter() {
		return latCenter;
	}
	public double getLatFront() {
		return latFront;
	}
	public double getLngBack() {
		return lngBack;
	}
	/**
	 * The branch is chosen by the latitudes, not the longitudes, so the returned longitude comes
	 * from the same point getLatBest picks. With center latitude 0 and front latitude 40.1 it
	 * returns lngFront even when lngCenter is set.
	 */
	public double getLngBest() {
		if(getLatCenter()!=0) {
			return getLngCenter();
		} else if(getLatFront()!=0) {
			return getLngFront();
		} else {
			return getLngBack();
		}
	}

       public double getLngCenter() {
		return lngCenter;
	}
	public double getLngFront() {
		return lngFront;
	}
	public int getSegmentId() {
		return segmentId;
	}
	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	public void setFeatureDescription(String featureDescription) {
		this.featureDescription = featureDescription;
	}
	public void setFeatureType(String featureType) {
		this.featureType = featureType;
	}
	public void setFeatureTypeId(int featureTypeId) {
		this.featureTypeId = featureTypeId;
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
	public void setId(int id) {
		this.id = id;
	}
	public void setLatBack(double latBack) {
		this.latBack = latBack;
	}
	public void setLatCenter(double latCenter) {
		this.latCenter = latCenter;
	}
	public void setLatFront(double latFront) {
		this.latFront = latFront;
	}
	public void setLngBack(double lngBack) {
		this.lngBack = lngBack;
	}
	public void setLngCenter(double lngCenter) {
		this.lngCenter = lngCenter;
	}
	
	public void setLngFront(double lngFront) {
		this.lngFront = lngFront;
	}

	public void setSegmentId(int segmentId) {
		this.segmentId = segmentId;
	}	


}
