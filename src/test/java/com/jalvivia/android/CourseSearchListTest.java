/*
 * Drives the Search tab inside TabMain: search by name, nearby search from a simulated network
 * fix, download and repeat download of a course, failures of the download threads, an empty
 * gold-pass reply and an interrupted permission request. setUp makes AsyncTasks run in place, so
 * idle() completes them; course downloads run on threads of their own, which joinLoaders waits
 * for. assertDownloaded counts the rows each table should hold for course 1001, so a repeat
 * download that added rows instead of replacing them fails.
 */
package com.jalvivia.android;

import static com.jalvivia.android.Fixtures.idle;
import static com.jalvivia.android.CourseTests.joinLoaders;
import static com.jalvivia.android.CourseTests.number;
import static com.jalvivia.android.CourseTests.row;
import static com.jalvivia.android.CourseTests.shown;
import static com.jalvivia.android.CourseTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.w3c.dom.Document;

/** The Search tab: search by name, nearby search, download of a course. */
@RunWith(RobolectricTestRunner.class)
public class CourseSearchListTest {

    @Before
    public void setUp() {
        // Without this, the search and gold-pass tasks would wait on a background executor and the
        // lists would still be empty at the assertions.
        CourseTests.runTasksInPlace();
    }

    /**
     * Idling afterwards lets the search task and whatever it posts to the main looper finish
     * before the caller checks the list.
     */
    private static void search(CourseSearchList screen, String name) {
        ((EditText) screen.findViewById(R.id.course_name)).setText(name);
        screen.findViewById(R.id.search_button).performClick();
        idle();
    }

    /**
     * The latest alert of the whole test, so each check reads it right after the action that
     * should show it.
     */
    private static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void searchByNameListsTheMatchesWithTheirTeeTimes() {
        CourseSearchList screen = Fixtures.openTab(Fixtures.launch(), "search", CourseSearchList.class).get();
        ListView list = screen.getListView();

        search(screen, "club");
        // "club" matches exactly two courses in the served search results.
        assertEquals(2, list.getCount());
        assertEquals("Oak Ridge Country Club", text(row(list, 0), R.id.courseName));
        assertEquals("Chatham, IL", text(row(list, 0), R.id.courseExtra));
        assertEquals("Pine Hills Golf Club", text(row(list, 1), R.id.courseName));
        // the gold-pass service's answer marks the course that has tee times
        assertTrue(shown(row(list, 1), R.id.imgTeeTime));
        assertFalse(shown(row(list, 0), R.id.imgTeeTime));

        // an empty name finds nothing: the list empties and says so, with no error
        search(screen, "");
        assertEquals(0, list.getCount());
        // getLatestDialog is the progress dialog of this search, which must have been closed; an
        // error would leave a dialog open.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noResults).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nearbySearchListsTheNearestCoursesInTheChosenUnit() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With "meters" chosen, distances show in km, as the rows below do.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("distance_preference", "meters").commit();
        CourseSearchList screen = Fixtures.openTab(Fixtures.launch(), "search", CourseSearchList.class).get();
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Only the network provider is enabled, so a GPS fix can never arrive.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        screen.findViewById(R.id.radarButtonTop).performClick();
        // Tapping the radar shows this locating dialog, which stays open until a fix comes in.
        Dialog locating = ShadowDialog.getLatestDialog();
        assertTrue(locating.isShowing());
        // indoors: only the network gives a fix, at Pine Hills
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.8012);
        here.setLongitude(-89.6440);
        here.setTime(System.currentTimeMillis());
        locations.simulateLocation(here);
        idle();
        assertFalse(locating.isShowing());

        ListView list = screen.getListView();
        assertEquals(2, list.getCount()); // within 40 km
        assertEquals("Pine Hills Golf Club", text(row(list, 0), R.id.courseName));
        // Nearby rows join city and state with no space, unlike the name search's "Chatham, IL",
        // and add the distance to one decimal.
        assertEquals("Springfield,IL (0.0 km)", text(row(list, 0), R.id.courseExtra));
        assertEquals("Oak Ridge Country Club", text(row(list, 1), R.id.courseName));
        // Oak Ridge is 14.8 km from the fix, so it sorts after Pine Hills at 0.0 km.
        assertEquals("Chatham,IL (14.8 km)", text(row(list, 1), R.id.courseExtra));
    }

    @Test
    public void downloadStoresTheCourseWithItsScorecardsAndTheCoursesTabListsIt() {
        TabMain main = Fixtures.launch();
        ActivityController<CoursesList> coursesTab = Fixtures.openTab(main, "courses", CoursesList.class);
        // Paused now and resumed later, so the Courses tab reloads its list from the database
        // after the download.
        coursesTab.pause();
        ActivityController<CourseSearchList> searchTab = Fixtures.openTab(main, "search", CourseSearchList.class);
        CourseSearchList screen = searchTab.get();
        ListView list = screen.getListView();

        search(screen, "Pine Hills");
        // Selecting the row first gives the download button a course, 1001.
        shadowOf(list).performItemClick(0);
        screen.findViewById(R.id.download).performClick();
        // CourseLoader is a thread of its own, which idling alone does not wait for.
        joinLoaders();
        assertEquals("Course has been downloaded.", shadowOf(latestAlert()).getTitle());
        assertDownloaded();

        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Exit Search
        idle();
        // Exiting the search returns TabMain to tab 0, Courses.
        assertEquals(0, main.getTabHost().getCurrentTab());
        searchTab.pause();
        // Resuming the Courses tab makes it read the new course from the courses table.
        coursesTab.resume();
        ListView saved = coursesTab.get().getListView();
        assertEquals(1, saved.getCount());
        assertEquals("Pine Hills Golf Club", text(row(saved, 0), R.id.courseName));

        // again: the app asks, then replaces the stored course
        coursesTab.pause();
        searchTab.resume();
        search(screen, "Pine Hills");
        shadowOf(list).performItemClick(0);
        screen.findViewById(R.id.download).performClick();
        joinLoaders();
        assertEquals("You already have this course. Update it?", shadowOf(latestAlert()).getTitle());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        joinLoaders();
        assertEquals("Course has been downloaded.", shadowOf(latestAlert()).getTitle());
        // The same counts as after the first download prove the stored course was replaced, not
        // duplicated.
        assertDownloaded();
    }

    /** Course 1001 as the stand-in serves it, stored once. */
    private static void assertDownloaded() {
        // The name and phone come from the downloaded course XML.
        assertEquals(1, number("select count(*) from courses where remote_course_id=1001"
                + " and name='Pine Hills Golf Club' and phone='217-555-0100'"));
        long id = number("select _id from courses where remote_course_id=1001");
        // Two nine-hole segments with remote ids 501 and 502.
        assertEquals(2, number("select count(*) from course_segment where fk_course_id=?"
                + " and segment_holes=9 and remote_segment_id in (501,502)", id));
        // 18 holes, nine for each segment.
        assertEquals(18, number("select count(*) from course_segment_hole where fk_course_id=?", id));
        // 44 features in all across the 18 holes.
        assertEquals(44, number("select count(*) from course_segment_hole_feature where fk_course_id=?", id));
        // hole 1's green, and each hole has one
        assertEquals(1, number("select count(*) from course_segment_hole_feature f join course_segment_hole h"
                + " on f.fk_hole_id=h._id where f.fk_course_id=? and h.hole_num=1 and f.fk_feature_type_id=1"
                + " and f.lat_center=39.804314 and f.lng_center=-89.643285 and f.feature_desc='Green'", id));
        assertEquals(18, number("select count(distinct fk_hole_id) from course_segment_hole_feature"
                + " where fk_course_id=? and fk_feature_type_id=1", id));
        // one scorecard per segment, each with its tees and their holes
        assertEquals(2, number("select count(*) from scorecard s join course_segment cs"
                + " on s.fk_local_segment_id=cs._id and s.remote_scorecard_id>0 where cs.fk_course_id=?", id));
        // Six tees across the two scorecards.
        assertEquals(6, number("select count(*) from tee where fk_local_scorecard_id in"
                + " (select _id from scorecard where remote_course_id=1001)"));
        assertEquals(1, number("select count(*) from tee where tee_name='Blue' and tee_slope=129"));
        // 54 = 6 tees × 9 holes; with the total below also 54, every tee_detail row has a hole,
        // yards, par and handicap in range.
        assertEquals(54, number("select count(*) from tee_detail where fk_local_tee_id in (select _id from tee)"
                + " and hole_num between 1 and 9 and yards>0 and par between 3 and 5 and hole_handicap>0"));
        assertEquals(54, number("select count(*) from tee_detail"));
    }

    @Test
    public void aCourseThatCannotBeStoredIsReportedAsAFailure() {
        // the server sends course 1005 without a name, which the courses table refuses
        TabMain main = Fixtures.launch();
        List<Integer> results = new ArrayList<>();
        // The handler keeps each message's arg1, so the list shows the result the thread reported.
        new CourseLoaderThread(main, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                results.add(m.arg1);
            }
        }, 1005, false, true).run();
        idle();
        assertEquals(Arrays.asList(0), results); // Update All counts it as an error

        CourseSearchList screen = Fixtures.openTab(main, "search", CourseSearchList.class).get();
        // CourseLoader is an inner class, so it is built on the screen instance; DownloadHandler
        // turns its result into the error alert.
        screen.new CourseLoader(screen, new CourseSearchList.DownloadHandler(screen), 1005, true, false).run();
        idle();
        assertEquals("Got an Error", shadowOf(latestAlert()).getTitle());
        // The failed course leaves no segments behind.
        assertEquals(0, number("select count(*) from course_segment"));
    }

    @Test
    public void aScorecardThatCannotBeFetchedIsReportedAsAFailure() {
        Fixtures.host();
        List<Integer> results = new ArrayList<>();
        // The builder always reports success, so only the fetch of the page can fail.
        DownloadBase download = new DownloadBase(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                results.add(m.arg1);
            }
        }, new XMLObjectBuilder() {
            @Override
            public boolean buildObjects(Document doc) {
                return true;
            }
        }, 1, 0);
        download.requestUrl = "/scorecard/missing.xml"; // the server has no such page
        download.run();
        idle();
        assertEquals(Arrays.asList(0), results); // Update All counts it, the Search tab shows the error
    }

    @Test
    public void anEmptyGoldPassReplyOrAnInterruptedPermissionRequestKeepsTheSearchTab() {
        CourseSearchList screen = Fixtures.openTab(Fixtures.launch(), "search", CourseSearchList.class).get();
        search(screen, "club");
        screen.completeTask("", 5); // the gold-pass service answered with nothing
        // The search results stay listed after the empty reply.
        assertEquals(2, screen.getListView().getCount());

        // the location permission request was interrupted: neither granted nor denied
        screen.onRequestPermissionsResult(1001, new String[0], new int[0]);
        // Empty arrays count as not granted, so the tab explains why it needs location.
        assertEquals("Location Permissions", shadowOf(latestAlert()).getTitle());
    }
}
