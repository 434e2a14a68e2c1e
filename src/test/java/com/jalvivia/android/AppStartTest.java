/*
 * Launches TabMain through Fixtures and checks the first screen: four tabs, with labels read from
 * each indicator's tabsText view, the first tab current and the Courses list shown. describe
 * prints the visible view tree to standard output. The second test grants fine location, enables
 * GPS and clears Utilities.Globallocation before launch. It then checks that launch writes the
 * default distance unit and that the first simulated fix sets Globallocation while a later one
 * leaves it as it was.
 */
package com.jalvivia.android;

import static com.jalvivia.android.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.jalvivia.android.login.Utilities;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The start job: the launcher opens TabMain on the Courses tab. Run by itself (see the README)
 * it prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTabMainOnTheCoursesTab() {
        TabMain main = Fixtures.launch();
        ShadowTabHost tabs = shadowOf(main.getTabHost());
        StringBuilder labels = new StringBuilder();
        // Tags in tab order; the "rounds" tab is labelled "Scores".
        for (String tag : new String[] { "courses", "search", "rounds", "stats" }) {
            View indicator = shadowOf(tabs.getSpecByTag(tag)).getIndicatorAsView();
            labels.append(((TextView) indicator.findViewById(R.id.tabsText)).getText()).append(' ');
        }
        assertEquals("Courses Search Scores Stats ", labels.toString());
        // Index 0 is the "courses" tag, so the app opens on Courses.
        assertEquals(0, main.getTabHost().getCurrentTab());

        CoursesList courses = Fixtures.openTab(main, "courses", CoursesList.class).get();
        System.out.println("Tabs: " + labels);
        System.out.println("Courses tab:\n" + describe(courses.getWindow().getDecorView(), ""));
        assertTrue(courses.getListView().isShown());
    }

    @Test
    public void startWritesSettingsDefaultsAndKeepsTheFirstFix() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A static field; clearing it keeps a fix from an earlier test from making the check pass.
        Utilities.Globallocation = null;

        TabMain main = Fixtures.launch();
        // The test never sets this value, so "yards" can only come from the defaults written at
        // launch.
        assertEquals("yards", PreferenceManager.getDefaultSharedPreferences(app).getString("distance_preference", null));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.80);
        fix.setLongitude(-89.64);
        shadowOf(lm).simulateLocation(fix);
        // Runs the main looper, so the location callbacks queued for the fix run before the check.
        idle();
        assertEquals(39.80, Utilities.Globallocation.getLatitude(), 1e-9);

        Location later = new Location(LocationManager.GPS_PROVIDER);
        later.setLatitude(40.0);
        shadowOf(lm).simulateLocation(later);
        idle();
        assertEquals("only the first fix is kept", 39.80, Utilities.Globallocation.getLatitude(), 1e-9);
        main.finish();
    }

    /** The shown views of a screen with their text, one a line. */
    static String describe(View v, String indent) {
        // Each level indents two more spaces, and every TextView, buttons included, adds its text
        // in quotes. Only VISIBLE children are walked, so INVISIBLE and GONE subtrees are left
        // out. For example, a LinearLayout holding one visible TextView "Hi" gives LinearLayout, a
        // newline, then two spaces and TextView "Hi".
        StringBuilder b = new StringBuilder(indent + v.getClass().getSimpleName());
        if (v instanceof TextView) {
            b.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    b.append('\n').append(describe(child, indent + "  "));
                }
            }
        }
        return b.toString();
    }
}
