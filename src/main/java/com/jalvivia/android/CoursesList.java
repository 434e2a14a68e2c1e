/*
 * Shows the locally stored courses in a list, with buttons to manage courses, open a menu and
 * search tee times, plus per-row icons to dial the course or open a tee-time fragment. onCreate
 * loads courses through CoursesDAO into the shared courses list, which the inner adapter reads
 * directly. onResume reloads only when the application marks the courses as dirty. Update All
 * starts a CourseUpdater AsyncTask that runs one CourseLoaderThread per remote id in turn, counts
 * failures through DownloadHandler, then shows an error dialog if any failed and reloads. Dialogs
 * are built by id in createDialog and are shown or dismissed through DialogHelper.
 */
package com.jalvivia.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivia.dialogs.CourseRefresher;
import com.jalvivia.dialogs.DialogHelper;
import com.jalvivia.android.app.SupportListActivity;
import com.jalvivia.android.contracts.TaggedDialogs;
import com.jalvivia.android.login.CompleteTaskListener;
import com.jalvivia.android.login.HttpRequest;
import com.jalvivia.android.login.MenuActivity;

import java.util.ArrayList;
import java.util.List;

public class CoursesList extends SupportListActivity implements TeeTimeWebView.OnFragmentInteractionListener, TaggedDialogs {

    /**
     * Dialog ids passed to presentDialog and finishDialog and resolved in createDialog.
     */
    public static final int DIALOG_UPDATING = 1;
    public static final int DIALOG_UPDATE_ERROR = 2;
    public static final int DIALOG_UPDATE_MESSAGE = 3;
    public static final int DIALOG_NEW_USER = 4;
    private static final int MENU_SETTINGS = Menu.FIRST + 2;
    private static final int MENU_UPDATE_ALL = Menu.FIRST + 3;
    CourseListAdapter adapter;
    /**
     * Set true when an update run starts and set false by the progress dialog's Cancel button. The
     * updater checks it before each course, so a cancel takes effect only after the course being
     * loaded finishes.
     */
    boolean keepUpdating = false;
    /**
     * Failures that DownloadHandler reports during the current run; reset to 0 at the start of
     * each run.
     */
    int updateErrorCount = 0;
    /**
     * The adapter reads this list directly. refreshCourses replaces it with a new list, so the
     * adapter must be notified after each assignment.
     */
    List<Course> courses = new ArrayList<Course>();
    /**
     * Dialog cache returned by getDialogs for DialogHelper.
     */
    SparseArray<Dialog> dialogs = new SparseArray<Dialog>();

    private Dialog createCancelProgressDialog(String title, String msg, String btnText) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        // The button only clears keepUpdating; it does not interrupt the course being loaded.
        progressDialog.setButton(btnText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                keepUpdating = false;
            }
        });
        return progressDialog;
    }

    private void manageCourses() {
        Intent i = new Intent(getApplicationContext(), ManageCourses.class);
        startActivity(i);
    }

    /**
     * Refresh the list of courses.
     */
    private void refreshCourses() {
        // Loads synchronously on the calling thread and notifies the adapter right away. It then
        // hands the same list to CourseRefresher.refresh, whose listener applies the result
        // through CourseRefresher.update and notifies the adapter a second time.
        CoursesDAO dao = new CoursesDAO(this);
        dao.open();
        courses = dao.getAllCourses();
        dao.close();
        adapter.notifyDataSetChanged();
        CourseRefresher.refresh(this, courses, new CompleteTaskListener() {
            @Override
            public void completeTask(String requestUrl, int resultCode) {
                CourseRefresher.update(requestUrl, courses);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Hits the database only when the application's dirty flag is set, then clears the flag, so
     * returning to this screen normally costs no query.
     */
    private void reload() {
        GPSApplication app = (GPSApplication) getApplicationContext();
        if (app.isCoursesDirty()) {
            refreshCourses();
            app.setCoursesDirty(false);
        }
    }

    private void showMenuActivity() {
        Intent i = new Intent(this, MenuActivity.class);
        startActivity(i);
    }

    /**
     * Waits for the loader thread with join, so courses load strictly one at a time. This runs on
     * the AsyncTask's background thread, so the wait does not block the UI. If the wait is
     * interrupted, the trace is printed and the caller moves on to the next id.
     */
    private void updateCourse(int remoteCourseId, Handler handler) {
        CourseLoaderThread courseLoaderThread = new CourseLoaderThread(this, handler, remoteCourseId, false, true);
        courseLoaderThread.start();
        try {
            courseLoaderThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Kick off the asynchronous task to update the course information.
     */
    private void updateCourses() {

        // Copies the remote ids up front, so the background task iterates its own list even if
        // courses is replaced while it runs.
        ArrayList<Integer> remoteCourseIds = new ArrayList<Integer>();
        for (Course c : courses) {
            remoteCourseIds.add(c.getRemoteCourseId());
        }

        CourseUpdater cu = new CourseUpdater(remoteCourseIds);
        cu.execute();

    }

    @Override
    public Dialog createDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_UPDATING:
                dialog = createCancelProgressDialog("Updating Courses", "Please Wait...", "Cancel");
                break;
            case DIALOG_UPDATE_ERROR:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Course Update Error");
                builder.setMessage("Some courses may not have updated properly. Check your data connection and try again (Menu button->Update All).");
                builder.setPositiveButton("OK", null);
                builder.setCancelable(false);
                dialog = builder.create();
                break;
            case DIALOG_UPDATE_MESSAGE:
                AlertDialog.Builder updateMessage = new AlertDialog.Builder(this);
                updateMessage.setTitle("Welcome to SkyDroid 2.0");
                updateMessage.setMessage("Thanks for updating to the latest version!! \n\nYour courses also need updating to get Scoring information. Do it now? \n\nTo update later, click your Menu button from the Course List screen and select Update All.");
                // Starts the same update as the Update All menu item.
                updateMessage.setPositiveButton("Update Courses",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                CoursesList.this.updateCourses();
                            }
                        });

                updateMessage.setNegativeButton("Later", null);
                updateMessage.setCancelable(false);
                dialog = updateMessage.create();
                break;

            case DIALOG_NEW_USER:
                AlertDialog.Builder newUser = new AlertDialog.Builder(this);
                newUser.setTitle("Welcome to SkyDroid 2.0");
                newUser.setMessage("Tips:\nGet started by downloading some courses (Search tab).\n\nUse your menu button on the Courses screen to configure Settings.\n\nVisit www.golfcourses.example for other questions.");
                newUser.setPositiveButton("OK", null);
                newUser.setCancelable(true);
                dialog = newUser.create();
                break;

        }
        return dialog;
    }

    @Override
    public void finishDialog(int id) {
        DialogHelper.dismissDialog(this, id);
    }

    @Override
    public SparseArray<Dialog> getDialogs() {
        return dialogs;
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setIcon(R.drawable.icon);
        alert.setTitle("Exit");
        alert.setMessage(R.string.are_you_sure_exit);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CoursesList.this.finish();
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.course_list4);
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);

        Button manageCourses = (Button) findViewById(R.id.manageCourses);
        manageCourses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageCourses();
            }
        });

        View menuButton = findViewById(R.id.menuButton);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuActivity();
            }
        });

        View teeTimesearchButton = findViewById(R.id.teeTimeButton);
        teeTimesearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent i = new Intent(CoursesList.this, GenericWebViewActivity.class);
                i.putExtra("url", getResources().getString(R.string.tee_time_search_url));
                startActivity(i);
            }
        });
        ((GPSApplication) getApplication()).updateUsage();

        // The adapter ignores ArrayAdapter's own storage; its overridden getCount, getItem and
        // getItemId read courses instead.
        adapter = new CourseListAdapter(this, R.layout.course_row3);
        setListAdapter(adapter);
        this.getListView().setItemsCanFocus(true);
        // The id argument comes from getItemId, so it is the local course id, passed to
        // SegmentChoice as a long extra.
        this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent i = new Intent(getApplicationContext(), SegmentChoice.class);
                i.putExtra("com.jalvivia.android.course_id", id);
                i.putExtra("com.jalvivia.android.course_name", courses.get(position).getCourseName());
                startActivity(i);
            }
        });

        refreshCourses();
        // When numUses is 1, shows the update prompt if the database was just upgraded and the
        // welcome tips otherwise. At any other count no dialog appears.
        if (GPSApplication.getInstance().didUpdateDB && GPSApplication.getInstance().numUses == 1) {
            presentDialog(DIALOG_UPDATE_MESSAGE);
        } else if (GPSApplication.getInstance().numUses == 1) {
            presentDialog(DIALOG_NEW_USER);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Settings item carries its own intent. onOptionsItemSelected returns false for it, so
        // the framework starts that intent.
        menu.add(0, MENU_SETTINGS, 0, "Settings").setIcon(
                android.R.drawable.ic_menu_preferences).setIntent(
                new Intent(this, EditPreferences.class));
        menu.add(0, MENU_UPDATE_ALL, 0, "Update All");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i("OnOptionsItemsSelected", "Item=" + item.getItemId());
        switch (item.getItemId()) {
            case MENU_SETTINGS:
                return false;
            case MENU_UPDATE_ALL:
                updateCourses();
                return true;

        }
        return false;
    }

    @Override
    public void onResume() {
        // Picks up changes made on other screens or by a finished update, through the dirty flag.
        super.onResume();
        reload();
        GPSApplication.getInstance().trackPageView("/CourseList");
    }

    @Override
    public void onTeeTimeWebViewBackButtonPressed(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .remove(fragment)
                .commit();
    }

    /**
     * No per-show preparation is needed for these dialogs.
     */
    @Override
    public void prepareDialog(int id, Dialog dialog) {
    }

    @Override
    public void presentDialog(int id) {
        DialogHelper.showDialog(this, id);
    }

    /**
     * Row views for courses, each with a name, a call icon and a tee-time icon.
     */
    class CourseListAdapter extends ArrayAdapter {

        int textViewResourceId;

        CourseListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            this.textViewResourceId = textViewResourceId;
        }

        @Override
        public int getCount() {
            return courses.size();
        }

        @Override
        public Course getItem(int position) {
            return courses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return courses.get(position).getCourseId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View courseView = null;
            // Reuses a recycled row when one is given, so each bind must reset every view's state
            // and listener below.
            if (convertView == null) {
                courseView = getLayoutInflater().inflate(textViewResourceId, null);
            } else {
                courseView = convertView;
            }
            TextView courseName = (TextView) courseView.findViewById(R.id.courseName);

            ImageView teeTimeImg = (ImageView) courseView.findViewById(R.id.imgTeeTime);
            ImageView callImg = (ImageView) courseView.findViewById(R.id.call_icon);

            final Course course = getItem(position);
            courseName.setText(course.getCourseName());

            // Hides the call icon on devices without telephony or when the course has no phone.
            // INVISIBLE rather than GONE keeps the row layout the same.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                if (TextUtils.isEmpty(course.getPhone())) {
                    callImg.setVisibility(View.INVISIBLE);
                } else {
                    callImg.setVisibility(View.VISIBLE);
                }
            } else {
                callImg.setVisibility(View.INVISIBLE);
            }
            // The listener is set on every bind so that it captures this row's course, not the
            // course of a recycled row.
            callImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(course.getPhone())) {
                        Intent i = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", course.getPhone(), null));
                        startActivity(i);
                    }
                }
            });
            teeTimeImg.setVisibility(course.getHasTeeTime() ? View.VISIBLE : View.INVISIBLE);
            teeTimeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a connection, adds the tee-time fragment over layoutWrapper under the
                    // tag TEE_TIME_FRAGMENT; without one, it shows a toast instead.
                    if (HttpRequest.hasConnection(CoursesList.this)) {
                        Fragment ttwf = TeeTimeWebView.newInstance(course.getCourseName(), course.getTeeTimeLink(), course.getGoldpassPhoneNumber());
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.layoutWrapper, ttwf, "TEE_TIME_FRAGMENT")
                                .commit();
                    } else {
                        Toast.makeText(getApplicationContext(), HttpRequest.NETWORK_MESSAGE, Toast.LENGTH_LONG).show();
                    }
                }
            });
            return courseView;
        }
    }

    /**
     * Runs the update loop off the UI thread, with the progress dialog shown before and dismissed
     * after.
     */
    class CourseUpdater extends AsyncTask<Void, Void, Integer> {

        List<Integer> remoteCourseIds;

        CourseUpdater(List<Integer> ids) {
            this.remoteCourseIds = ids;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Resets the run state. keepUpdating may afterwards be cleared by the dialog's Cancel
            // button.
            keepUpdating = true;
            updateErrorCount = 0;
            GPSApplication app = (GPSApplication) getApplicationContext();
            // use this to signal that the course list needs to be updated.
            app.coursesDirty = true;
            // Bound to the main looper, so handleMessage and its error count run on the UI thread
            // while this loop stays in the background.
            DownloadHandler handler = new DownloadHandler(getMainLooper());
            for (Integer id : remoteCourseIds) {
                // Checked before each id: after a cancel, the remaining ids are skipped and the
                // counted errors are returned.
                if (!keepUpdating) {
                    break;
                }
                Log.i("updateAllCourses()", "remote_course_id=" + id);
                updateCourse(id, handler);
            }
            return updateErrorCount;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // An IllegalArgumentException from dismissing is logged and swallowed, so the error
            // dialog and the reload still run.
            try {
                finishDialog(DIALOG_UPDATING);
            } catch (IllegalArgumentException e) {
                Log.d("CoursesList", "Caught exception in post execute");
            }
            if (updateErrorCount > 0)
                presentDialog(DIALOG_UPDATE_ERROR);
            // Reloads because doInBackground set the dirty flag, even when the run was cancelled.
            reload();
        }

        @Override
        protected void onPreExecute() {
            presentDialog(DIALOG_UPDATING);
        }
    }

    /**
     * Receives the loaders' result messages on the main thread.
     */
    class DownloadHandler extends Handler {

        DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i("handleMessage()", "Arg1=" + msg.arg1);
            // A message whose arg1 is 0 counts as a failure; any other value is taken as success.
            if (msg.arg1 == 0) {
                updateErrorCount++;
            }
        }
    }

}
