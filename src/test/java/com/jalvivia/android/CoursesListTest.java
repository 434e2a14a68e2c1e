/*
 * Drives the Courses tab inside TabMain, with courses stored beforehand by
 * Fixtures.downloadCourse. The tests cover listing with tee-time icons, opening SegmentChoice,
 * tips that show only once, the exit prompt, the update offer after a database upgrade, Update
 * All, deleting through ManageCourses, and the two tee-time pages. Stored data is checked with SQL
 * counts through CourseTests, and dialogs through the shadows' record of every dialog shown during
 * the test.
 */
package com.jalvivia.android;

import static com.jalvivia.android.CourseTests.exec;
import static com.jalvivia.android.Fixtures.idle;
import static com.jalvivia.android.CourseTests.number;
import static com.jalvivia.android.CourseTests.row;
import static com.jalvivia.android.CourseTests.shown;
import static com.jalvivia.android.CourseTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The Courses tab: saved courses, Update All, Manage Courses, tee times. */
@RunWith(RobolectricTestRunner.class)
public class CoursesListTest {

    @Before
    public void setUp() {
        // Update All and the tee-time request run as AsyncTasks, which this lets idle() complete.
        CourseTests.runTasksInPlace();
    }

    private static ActivityController<CoursesList> coursesTab(TabMain main) {
        return Fixtures.openTab(main, "courses", CoursesList.class);
    }

    private static long tipsShown() {
        // Counts every AlertDialog shown so far in the test; String.valueOf turns a null message
        // into "null" instead of throwing.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith("Tips:")).count();
    }

    private static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void savedCoursesAreListedWithTheirTeeTimesAndOpenTheirSegments() {
        Fixtures.host();
        // Both courses are stored before launch, so the tab reads them from the database when it
        // starts.
        Fixtures.downloadCourse(1002);
        Fixtures.downloadCourse(1001);
        TabMain main = Fixtures.launch();
        CoursesList screen = coursesTab(main).get();
        assertEquals(1, tipsShown()); // first use: the new user's tips

        ListView list = screen.getListView();
        assertEquals(2, list.getCount());
        assertEquals("Oak Ridge Country Club", text(row(list, 0), R.id.courseName));
        assertFalse(shown(row(list, 0), R.id.imgTeeTime));
        assertEquals("Pine Hills Golf Club", text(row(list, 1), R.id.courseName));
        // Only Pine Hills has a tee time in the gold-pass reply, so only its row shows the icon.
        assertTrue(shown(row(list, 1), R.id.imgTeeTime));

        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SegmentChoice.class.getName(), next.getComponent().getClassName());
        // The extra holds the local _id, not the remote id 1001.
        assertEquals(number("select _id from courses where remote_course_id=1001"),
                next.getLongExtra("com.jalvivia.android.course_id", -1));
        assertEquals("Pine Hills Golf Club", next.getStringExtra("com.jalvivia.android.course_name"));

        // Opening the tab again counts as a second use.
        coursesTab(main);
        assertEquals(1, tipsShown()); // none on the second use

        screen.onBackPressed();
        assertEquals("Exit", shadowOf(latestAlert()).getTitle());
        // The positive button confirms the exit.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing()); // on a device, through TabMain.finishFromChild
    }

    @Test
    public void theFirstUseAfterADatabaseUpgradeOffersToUpdateTheCourses() {
        // a database left by an earlier version of the app
        DatabaseHelper earlier = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The tab treats the stored version 53 as an upgrade and offers to update the saved
        // courses.
        earlier.getWritableDatabase().setVersion(53);
        earlier.close();
        coursesTab(Fixtures.launch());
        assertEquals("Update Courses", latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }

    @Test
    public void updateAllDownloadsEverySavedCourseAgain() {
        Fixtures.host();
        Fixtures.downloadCourse(1004);
        Fixtures.downloadCourse(1002);
        // courses saved before scorecards existed
        exec("delete from tee_detail");
        exec("delete from tee");
        exec("delete from scorecard");
        CoursesList screen = coursesTab(Fixtures.launch()).get();

        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        // Update All is the second item of the options menu.
        MenuItem updateAll = menu.getItem(1);
        assertEquals("Update All", updateAll.getTitle());
        // The count before the tap, so the checks below see only the dialogs Update All shows.
        int shown = ShadowDialog.getShownDialogs().size();
        screen.onOptionsItemSelected(updateAll);
        idle();

        // "Updating Courses", then the tee-time request's "Wait...": no update error
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
        assertEquals("Updating Courses", shadowOf(ShadowDialog.getShownDialogs().get(shown)).getTitle());
        assertEquals(2, number("select count(*) from courses"));
        // One scorecard again for each course, rebuilt by the new downloads.
        assertEquals(2, number("select count(*) from scorecard where remote_course_id in (1002,1004)"));
        // The two courses together have 3 tees and 21 hole rows.
        assertEquals(3, number("select count(*) from tee"));
        assertEquals(21, number("select count(*) from tee_detail"));
        assertEquals(2, screen.getListView().getCount());
    }

    @Test
    public void manageCoursesDeletesTheTickedCourseAndAllItsData() {
        Fixtures.host();
        Fixtures.downloadCourse(1004);
        Fixtures.downloadCourse(1002);
        // Read before deleting, since the later checks need the id of the removed course.
        long harborView = number("select _id from courses where remote_course_id=1004");
        ActivityController<CoursesList> tab = coursesTab(Fixtures.launch());

        // The button starts ManageCourses; the test builds that activity from the started intent.
        tab.get().findViewById(R.id.manageCourses).performClick();
        ManageCourses screen = Robolectric
                .buildActivity(ManageCourses.class, shadowOf(tab.get()).getNextStartedActivity()).setup().get();
        ListView list = screen.getListView();
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(0); // Harbor View, by name
        screen.findViewById(R.id.delete_course).performClick();
        assertEquals("Course Deleted", shadowOf(latestAlert()).getTitle());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, list.getCount());

        assertEquals(0, number("select count(*) from courses where _id=?", harborView));
        // Every table keyed by fk_course_id must have dropped the course's rows.
        for (String table : new String[] {"course_segment", "course_segment_hole", "course_segment_hole_feature"}) {
            assertEquals(table, 0, number("select count(*) from " + table + " where fk_course_id=?", harborView));
        }
        assertEquals(0, number("select count(*) from scorecard where remote_course_id=1004"));
        // No tee or tee_detail may be left pointing at a deleted scorecard or tee.
        assertEquals(0, number("select count(*) from tee where fk_local_scorecard_id not in (select _id from scorecard)"));
        assertEquals(0, number("select count(*) from tee_detail where fk_local_tee_id not in (select _id from tee)"));
        // the other course stays, and the Courses tab shows it alone
        assertEquals(18, number("select count(*) from tee_detail"));
        // Pausing and resuming makes the tab read the courses table again.
        tab.pause().resume();
        assertEquals(1, tab.get().getListView().getCount());
    }

    @Test
    public void teeTimesOpenTheCoursePageAndTheSearchPage() {
        Fixtures.host();
        Fixtures.downloadCourse(1001);
        CoursesList screen = coursesTab(Fixtures.launch()).get();
        ListView list = screen.getListView();

        // Lays out the rows, so getChildAt(0) is a real row whose icon has its click listener.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.imgTeeTime).performClick();
        idle();
        // The tee-time page is a fragment added under this tag; it uses the course's
        // tee_time_link.
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("TEE_TIME_FRAGMENT");
        WebView web = page.getView().findViewById(R.id.webView1);
        assertEquals("http://www.golfservice.example/teetimes/1001.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Pine Hills Golf Club", text(page.getView(), R.id.tvCourse));
        // Back removes the fragment, so the tag finds nothing afterwards.
        page.getView().findViewById(R.id.tvBack).performClick();
        idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("TEE_TIME_FRAGMENT"));

        // This button starts GenericWebViewActivity with the tee-time search page as its "url"
        // extra.
        screen.findViewById(R.id.teeTimeButton).performClick();
        GenericWebViewActivity search = Robolectric
                .buildActivity(GenericWebViewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The activity sets its WebView as the content view, so it is the content frame's only
        // child.
        View content = ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(R.string.tee_time_search_url), shadowOf((WebView) content).getLastLoadedUrl());
    }
}
