/*
 * Drives the main menu and the screens it leads to under Robolectric, building each activity from
 * the intent the previous one started, so a chain of screens is checked without a launcher. Menu
 * rows are reached through choose, which builds a fresh MenuActivity, taps one row and returns the
 * intent it starts. The helpers rows, statRows and texts flatten list rows or a whole view tree
 * into one string, so one assertEquals or contains can check several views at once. GPS tests feed
 * fixes through the shadow LocationManager and move the main looper's clock to check how the
 * displayed age changes.
 */
package com.jalvivia.android;

import static com.jalvivia.android.Fixtures.idle;
import static com.jalvivia.android.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivia.android.common.BackgroundLocationService;
import com.jalvivia.android.login.MenuActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main menu and the screens it opens: settings, GPS status, help, licences, privacy page. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    @Test
    public void menuButtonsOpenTheMenuWithItsRowsAndTheLargeAd() {
        TabMain main = Fixtures.launch();
        // Each of the four tabs is started inside the same TabMain, so its menu button works as it
        // would under a real TabHost.
        Activity[] tabs = {
                Fixtures.openTab(main, "courses", CoursesList.class).get(),
                Fixtures.openTab(main, "search", CourseSearchList.class).get(),
                Fixtures.openTab(main, "rounds", RoundList.class).get(),
                Fixtures.openTab(main, "stats", StatsScreen.class).get() };
        Intent menuIntent = null;
        for (Activity tab : tabs) {
            idle();
            // Drops intents started during the tab's own setup, so the intent read next can only
            // come from this click.
            shadowOf(tab).clearNextStartedActivities();
            tab.findViewById(R.id.menuButton).performClick();
            menuIntent = shadowOf(tab).getNextStartedActivity();
            // The tab's class name is the assertion message, so a failure names the tab whose
            // button went wrong.
            assertEquals(tab.getLocalClassName(), MenuActivity.class.getName(), menuIntent.getComponent().getClassName());
        }
        // The menu is built from the last tab's intent, the stats screen's.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();
        // Four item rows, then a footer row with the version text, joined with '|' by rows().
        assertEquals("GPS|Settings|Help|Privacy Policy|Golf GPS v2.1.2 (build 25)", rows(menu));
        ImageView ad = menu.findViewById(R.id.adImageView);
        // The ad image loads off the main thread, so the test polls until a drawable is set
        // instead of asserting at once.
        waitFor(() -> ad.getDrawable() != null);
        assertEquals(EditPreferences.class.getName(), choose(1).getComponent().getClassName());
    }

    @Test
    public void settingsFromTheDistanceScreenChangeTheUnitOfTheDistanceAndStatsScreens() {
        // The stored round supplies the ids and names that DistanceActivity reads from these
        // extras; segment_id2 of -1 means no second nine, as writeRound uses for a missing back
        // nine.
        Round round = OtherVersionsTest.scoredRoundWithA250YardDrive();
        Intent play = new Intent(RuntimeEnvironment.getApplication(), DistanceActivity.class)
                .putExtra("com.jalvivia.android.course_id", round.localCourseId)
                .putExtra("com.jalvivia.android.course_name", round.courseName)
                .putExtra("com.jalvivia.android.segment_id1", round.localSegmentIdFront)
                .putExtra("com.jalvivia.android.segment_name1", round.segmentNameFront)
                .putExtra("com.jalvivia.android.segment_id2", -1)
                .putExtra("com.jalvivia.android.starting_hole", 1);
        // bindService is answered with the binder of this directly created service, so
        // DistanceActivity connects without a real service start.
        BackgroundLocationService service = Robolectric.buildService(BackgroundLocationService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BackgroundLocationService.class), service.onBind(null));
        ActivityController<DistanceActivity> distance = Robolectric.buildActivity(DistanceActivity.class, play).setup();
        TextView track = distance.get().findViewById(R.id.trackDistanceTextView);
        assertEquals("0 yards", track.getText().toString());

        // Triggers the options-menu item with id Menu.FIRST + 2 on the window; true means the
        // activity handled it, and the started intent opens the settings screen.
        assertTrue(distance.get().getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, Menu.FIRST + 2, 0));
        Intent settings = shadowOf(distance.get()).getNextStartedActivity();
        EditPreferences edit = Robolectric.buildActivity(EditPreferences.class, settings).setup().get();
        ListView rows = edit.getListView();
        // Row 1 of the preference list opens a choice dialog; the looper is then advanced so the
        // dialog is built before it is read.
        rows.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Choice 1 of the dialog stores "meters" under distance_preference.
        assertEquals("meters", PreferenceManager.getDefaultSharedPreferences(edit).getString("distance_preference", ""));
        // Pausing and resuming makes the distance screen show the new unit without being rebuilt.
        distance.pause().resume();
        assertEquals("0 meters", track.getText().toString());
        StatsScreen stats = Robolectric.buildActivity(StatsScreen.class).setup().get();
        // The single recorded drive of 250 yards is 228.6 m, shown as 229.
        assertTrue(statRows(stats).contains("Avg. Drive 229|"));
    }

    @Test
    public void gpsStatusShowsTheFixAndHowLongAgoItCame() {
        // Without this permission the GPS screen would receive no location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Fixtures.host();
        GpsStatusActivity gps = Robolectric.buildActivity(GpsStatusActivity.class, choose(0)).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.5);
        fix.setLongitude(-74.25);
        fix.setAccuracy(4.8f);
        // Fix time and elapsed-realtime set to now, so the age shown right after the fix is 0 s.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
        TextView text = gps.findViewById(R.id.gpsTextView);
        // An accuracy of 4.8 is shown as 4 m, so the value is cut down, not rounded.
        assertEquals("\nLatitude: 40.5\nLongitude: -74.25\nAccuracy: 4 m\nLast update: 0 s", text.getText().toString());
        // Only the looper clock moves, yet the age reads 5 s, so the screen refreshes this text
        // from delayed work on the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("\nLatitude: 40.5\nLongitude: -74.25\nAccuracy: 4 m\nLast update: 5 s", text.getText().toString());
    }

    @Test
    public void gpsStatusOpensWithLocationServicesOff() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With location off and no fix, every value shows as zero.
        shadowOf(lm).setLocationEnabled(false);
        GpsStatusActivity gps = Robolectric.buildActivity(GpsStatusActivity.class).setup().get();
        assertEquals("\nLatitude: 0.0\nLongitude: 0.0\nAccuracy: 0 m\nLast update: 0 s",
                ((TextView) gps.findViewById(R.id.gpsTextView)).getText().toString());
    }

    @Test
    public void helpShowsItsTextAndOpensTheLicences() {
        Fixtures.host();
        InfoScreen help = Robolectric.buildActivity(InfoScreen.class, choose(2)).setup().get();
        // texts() gathers every TextView in the window, so the check does not depend on which view
        // holds the help text.
        assertTrue(texts(help.getWindow().getDecorView()).contains("pick a course on the Courses tab"));
        help.findViewById(R.id.open_source).performClick();
        Intent next = shadowOf(help).getNextStartedActivity();
        OpenSourceActivity licences = Robolectric.buildActivity(OpenSourceActivity.class, next).setup().get();
        assertTrue(texts(licences.getWindow().getDecorView()).contains("Apache License"));
    }

    @Test
    public void privacyRowOpensThePrivacyPage() {
        Fixtures.host();
        Intent page = choose(3);
        // The privacy row starts an ACTION_VIEW intent for a web page, not a screen of the app.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.golfapp.example/privacy_policy.php", page.getDataString());
    }

    /** Opens the menu as the screens' menu buttons do, taps a row and returns what it starts. */
    static Intent choose(int row) {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.lvMenu);
        // The row view comes from the adapter itself, and position and id are both the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Tapping a row finishes the menu as well as starting the next screen.
        assertTrue(menu.isFinishing());
        return shadowOf(menu).getNextStartedActivity();
    }

    static String rows(MenuActivity menu) {
        ListView list = menu.findViewById(R.id.lvMenu);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows 0 to 3 use the item layout; from index 4 the footer layout's text view is read.
            TextView name = row.findViewById(i < 4 ? R.id.tvMenuName : R.id.tvMenufootertextview);
            b.append(i > 0 ? "|" : "").append(name.getText());
        }
        return b.toString();
    }

    static String statRows(StatsScreen stats) {
        ExpandableListAdapter rows = stats.getExpandableListAdapter();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rows.getGroupCount(); i++) {
            View row = rows.getGroupView(i, false, null, stats.getExpandableListView());
            // Label and value are joined by a space and every row ends in '|', so a search such as
            // "Avg. Drive 229|" matches a whole row.
            b.append(((TextView) row.findViewById(R.id.statLabel)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.statValue)).getText()).append('|');
        }
        return b.toString();
    }

    /**
     * Depth-first walk of the view tree, adding each TextView's text followed by a newline.
     */
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
