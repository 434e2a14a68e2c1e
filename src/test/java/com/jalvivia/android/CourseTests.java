package com.jalvivia.android;

import static com.jalvivia.android.Fixtures.idle;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Helpers of the course job tests: waiting for the app's download threads, reading its tables. */
final class CourseTests {

    private CourseTests() {
    }

    /** Runs the app's AsyncTasks as they are started, so that idling the main looper finishes them. */
    static void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs what is posted, waits for the app's course download threads to end, runs what they posted. */
    static void joinLoaders() {
        idle();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof CourseSearchList.CourseLoader || t instanceof CourseLoaderThread) {
                try {
                    t.join(30000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        idle();
    }

    /** The number a query gives, from the app's database. */
    static long number(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            a[i] = String.valueOf(args[i]);
        }
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        try {
            return DatabaseUtils.longForQuery(helper.getReadableDatabase(), sql, a);
        } finally {
            helper.close();
        }
    }

    static void exec(String sql) {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql);
        helper.close();
    }

    /** Row i of a list as its adapter draws it. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
