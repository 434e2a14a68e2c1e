/*
 * Sends the remote ids of the given courses to the gold-pass service in one background request,
 * then copies the tee-time fields of the reply onto those same Course objects. refresh only starts
 * the request, and the listener gets the reply; update must then be called with the same list.
 * update leaves every course untouched when the reply is null or does not parse. A course that
 * several items match keeps the values of the last one.
 */
package com.jalvivia.dialogs;

import android.app.Activity;

import com.jalvivia.android.Course;
import com.jalvivia.android.CourseSearchList;
import com.jalvivia.android.login.AsyncHttpsRequest;
import com.jalvivia.android.login.CompleteTaskListener;
import com.jalvivia.android.login.Utilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the gold-pass service about the saved courses and puts its tee-time details on them.
 */
public class CourseRefresher {

    public static void refresh(Activity activity, List<Course> courses, CompleteTaskListener listener) {
        ArrayList<String> ids = new ArrayList<String>();
        for (Course c : courses) {
            ids.add(Integer.toString(c.getRemoteCourseId()));
        }
        // The request carries a "Wait..." progress title, and CourseSearchList.getGoldPasses
        // builds its body from the id strings.
        new AsyncHttpsRequest("Wait...", activity, CourseSearchList.getGoldPasses(ids), listener, 5)
                .execute(Utilities.urlGoldPasses);
    }

    public static void update(String response, List<Course> courses) {
        Document doc = response == null ? null : CourseSearchList.getDomElement(response);
        if (doc == null) {
            return;
        }
        NodeList nl = doc.getElementsByTagName("item");
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            for (Course c : courses) {
                // Ids are compared as strings, so "1001" matches only the exact text 1001; each
                // item is checked against every course.
                if (Integer.toString(c.getRemoteCourseId()).equals(CourseSearchList.getValue(e, "courseId"))) {
                    c.setHasTeeTime(Boolean.parseBoolean(CourseSearchList.getValue(e, "has_tee_time")));
                    c.setTeeTimeLink(CourseSearchList.getValue(e, "tee_time_link"));
                    c.setGoldpassPhoneNumber(CourseSearchList.getValue(e, "calling_no"));
                }
            }
        }
    }
}
