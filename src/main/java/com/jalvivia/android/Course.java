/*
 * Holds one course's local and remote ids, name, phone and address, its segments in the order they
 * were added, and the tee-time details the gold-pass service gives for it. CourseRefresher.update
 * fills in those tee-time details only on a course whose remote id matches a reply item. segments
 * is created with the object, so addSegment never meets null. getSegments hands out the live list,
 * so a caller's changes show in the course.
 */
package com.jalvivia.android;

import java.util.ArrayList;

/**
 * A course with its segments, as parsed from the course XML or read from the courses table,
 * plus the tee-time details the gold-pass service gives for it.
 */
public class Course {

    /**
     * Kept apart from remoteCourseId, which is the only id CourseRefresher sends to the gold-pass
     * service and compares with its courseId items.
     */
    private int courseId;
    private int remoteCourseId;
    private String courseName;
    private String phone;
    private String street;
    private String city;
    private String state;
    /**
     * False until CourseRefresher.update sets it; Boolean.parseBoolean gives true only for "true"
     * in any case, so a missing or odd has_tee_time leaves it false.
     */
    private boolean hasTeeTime;
    private String teeTimeLink;
    private String goldpassPhoneNumber;
    ArrayList<CourseSegment> segments = new ArrayList<CourseSegment>();

    public int getCourseId() { return courseId; }
    public void setCourseId(int courseId) { this.courseId = courseId; }

    public int getRemoteCourseId() { return remoteCourseId; }
    public void setRemoteCourseId(int remoteCourseId) { this.remoteCourseId = remoteCourseId; }

    public String getCourseName() { return courseName; }
    public void setCourseName(String courseName) { this.courseName = courseName; }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    public void setStreet(String street) { this.street = street; }
    public void setCity(String city) { this.city = city; }
    public void setState(String state) { this.state = state; }

    public void addSegment(CourseSegment segment) { segments.add(segment); }
    public ArrayList<CourseSegment> getSegments() { return segments; }

    public boolean getHasTeeTime() { return hasTeeTime; }
    public void setHasTeeTime(boolean hasTeeTime) { this.hasTeeTime = hasTeeTime; }

    public String getTeeTimeLink() { return teeTimeLink; }
    public void setTeeTimeLink(String teeTimeLink) { this.teeTimeLink = teeTimeLink; }

    public String getGoldpassPhoneNumber() { return goldpassPhoneNumber; }
    public void setGoldpassPhoneNumber(String goldpassPhoneNumber) { this.goldpassPhoneNumber = goldpassPhoneNumber; }
}
