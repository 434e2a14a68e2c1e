/*
 * An Android list screen that finds golf courses by name or by the device's location, lists the
 * matches, marks courses that have gold passes or tee times, and downloads a chosen course into
 * the local database. A search runs the getinfo task, which reads pipe-separated lines from the
 * search service. Each line becomes a CourseSearchResultRow that SearchHandler adds to the adapter
 * on the UI thread, and a final message closes the progress dialog. After the task ends, the
 * collected ids go out in a SOAP request, and the XML reply, handled in completeTask, replaces
 * matching rows with tee-time details. A download runs CourseLoader on its own thread; it parses
 * the course XML, saves it through CoursesDAO, fetches scorecards and reports a result code to
 * DownloadHandler. The fields mode, courseid, isMetric and currentLocation are shared by these
 * steps and must be set before a search starts.
 */
package com.jalvivia.android;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivia.dialogs.AdvertisingHelper;
import com.jalvivia.dialogs.DialogHelper;
import com.jalvivia.dialogs.HmacSigner;
import com.jalvivia.android.app.SupportListActivity;
import com.jalvivia.android.contracts.TaggedDialogs;
import com.jalvivia.android.login.AsyncHttpsRequest;
import com.jalvivia.android.login.CompleteTaskListener;
import com.jalvivia.android.login.HttpRequest;
import com.jalvivia.android.login.MenuActivity;
import com.jalvivia.android.login.Utilities;
import com.jalvivia.android.xml.CourseLoadHandler2;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Of the listener interfaces, only onClick, onItemClick, onLocationChanged,
 * onRequestPermissionsResult, completeTask, the TaggedDialogs methods and the tee-time back
 * callback do real work; the other callbacks are empty.
 */
public class CourseSearchList extends SupportListActivity implements
		View.OnClickListener, LocationListener,
		ActivityCompat.OnRequestPermissionsResultCallback, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, TeeTimeWebView.OnFragmentInteractionListener, TaggedDialogs,
		CompleteTaskListener {
	/**
	 * Added to every course download URL, ahead of the course id and its signature.
	 */
	static final String SECURE_TOKEN = "YOUR_SECURE_TOKEN";
	/**
	 * Sent as the dist parameter of a nearby search: 25 when distances are in miles, 40
	 * (DISTANCE_LIMIT_METRIC) when metric.
	 */
	private final static int DISTANCE_LIMIT = 25;
	private final static int DISTANCE_LIMIT_METRIC = 40;
	private final static String AMERICAN_DIST_UNITS = "mi";
	private final static String METRIC_DIST_UNITS = "km";

	/**
	 * A third result code in Message.arg1 for CourseLoader, beside 1 for success and 0 for
	 * failure; DownloadHandler maps it to the duplicate-course dialog.
	 */
	public static final int COURSE_ALREADY_EXISTS = 2;

	/**
	 * Values of mode. The mode picks the search URL, whether parseLine reads the fifth field as
	 * public/private or as distance, and whether the adapter shows a distance.
	 */
	private static final int FIND_NEARBY = 1;
	private static final int FIND_BY_NAME = 2;

	/**
	 * Dialog ids are passed to presentDialog and finishDialog, and createDialog builds a dialog
	 * for each id.
	 */
	private static final int DIALOG2_KEY = 2; // searching
	private static final int DIALOG_SEARCH_ERROR = 3; // couldn't connect due to
														// some type of exception
														// occurrence
	private static final int DIALOG_DOWNLOAD_ERROR = 4; // connected but some
														// error
	private static final int DIALOG_DOWNLOAD_SUCCESS = 5;
	private static final int DIALOG1_KEY = 1; // downloading
	private static final int DIALOG_DUPLICATE_COURSE_ERROR = 6;
	private static final int DIALOG_BACK = 7; // onBack pressed
	private static final int DIALOG_NO_LOCATION_PROVIDERS = 8;
	private static final int DIALOG_LOCATION_SEARCH = 9;
	private static final int DIALOG_REQUIRES_LOCATION_PERMISSION = 10;

	/**
	 * Request code matched in onRequestPermissionsResult to tell this screen's location permission
	 * request from any other.
	 */
	private static final int REQUEST_LOCATION_PERMISSION = 1001;

	/**
	 * Set from the distance preference at the start of each search, on the background thread, and
	 * then read by the adapter to choose the unit label.
	 */
	private boolean isMetric;
	Button downloadButton;
	ArrayAdapter<CourseSearchResultRow> adapter;
	/**
	 * Handed out through getDialogs as part of the TaggedDialogs contract.
	 */
	SparseArray<Dialog> dialogs = new SparseArray<Dialog>();
	/**
	 * Created on first use in startLocationServices; startLocationUpdates and the cancel handlers
	 * expect it to be set by then.
	 */
	private LocationManager lm;
	/**
	 * When true, a location fix or a missing provider neither shows dialogs nor starts a search.
	 * The only call shown here passes false.
	 */
	private boolean autoSearch;
	/**
	 * Course ids from the current search, as strings. A search button replaces the list, and
	 * parseLine appends to it from the background thread; onPostExecute sends the ids in the
	 * gold-pass request.
	 */
	ArrayList<String> courseid;
	ListView lv;
	private int mode;
	/**
	 * Filled from a last known fix or from onLocationChanged; a nearby search reads it to build
	 * the query, so it must be non-null when mode is FIND_NEARBY.
	 */
	private Location currentLocation;

	LinearLayout mainlayout;
	ImageView adImageView;
	/**
	 * Rebuilt from each gold-pass reply in completeTask.
	 */
	ArrayList<TeeTimeBean> teeTimeList;

	/**
	 * Closes the software keyboard
	 */
	private void closeSoftKeyboard(EditText et) {
		// HIDE_NOT_ALWAYS hides the keyboard only if it was not forced open, so a keyboard the
		// user opened explicitly stays up.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/*
	 * Runs a course search (by name or nearby) against the course search script
	 */
	public class getinfo extends AsyncTask<String, Void, String> {
		/**
		 * Created on the UI thread in doSearch, so its messages are handled on the main thread
		 * even though the task sends them from doInBackground.
		 */
		Handler handler;
		String query;

		getinfo(String query1, Handler handlers) {
			query = query1;
			handler = handlers;
		}

		/**
		 * Builds the request URL from mode, then streams the reply line by line. Each result row
		 * is posted to the handler as its own message, so rows show up while the download is still
		 * going. In the finally block, one last message with a null obj always follows, and arg1
		 * carries 1 only if the whole stream was read without an exception.
		 */
		private void doSearchs(String q) {
			String u = null;

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(CourseSearchList.this);
			String localization = prefs.getString("distance_preference", "");
			// Any value other than "meters", including a missing preference (""), means miles.
			// Example: "meters" gives &metric=1&dist=40, anything else gives &metric=0&dist=25.
			isMetric = "meters".equals(localization);
			// URLEncoder turns spaces into '+' and escapes other reserved characters. If the
			// encoding is not supported, an empty query is sent.
			if (mode == FIND_BY_NAME) {
				String s = "";
				try {
					s = URLEncoder.encode(q, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					// should never get here actually
				}
				u = "http://www.golfcourses.example/courseSearchNew.php?query=" + s;
			}
           else {
        	    // Nearby mode reads currentLocation without a null check. Callers run doSearch
        	    // only after a fix has been stored.
        	    u = "http://www.golfcourses.example/courseSearchNew.php?lat="
						+ String.valueOf(currentLocation.getLatitude()) + "&lon="
						+ String.valueOf(currentLocation.getLongitude())
						+ "&metric=" + (isMetric ? "1" : "0") + "&dist="
						+ (isMetric ? DISTANCE_LIMIT_METRIC : DISTANCE_LIMIT);
			}
			URL url = null;
			int result = 0;

			try {
				url = new URL(u);
				URLConnection urlConn = url.openConnection();
				urlConn.setConnectTimeout(DownloadBase.CONNECT_TIMEOUT);
				// Read timeout in milliseconds, fixed here rather than taken from DownloadBase as
				// the connect timeout is.
				urlConn.setReadTimeout(20000);
				try (BufferedReader br = new BufferedReader(new InputStreamReader(
						urlConn.getInputStream()))) {
					String line;
					while ((line = br.readLine()) != null) {
						// Only lines that contain '|' somewhere after the first character are
						// parsed. Blank lines, lines without a separator and lines that start with
						// '|' are skipped. A line that parseLine can't handle throws, which ends
						// the loop and reports the whole search as failed.
						if (line.indexOf("|") > 0) {
							CourseSearchResultRow row = parseLine(line);
							Message msg = handler.obtainMessage();
							msg.obj = row;
							handler.sendMessage(msg);
						}
					}
				}
				// Reached only after the stream is fully read, so a failure partway through leaves
				// the rows already added but reports failure.
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				// signal for "done"
				Message msg = handler.obtainMessage();
				msg.arg1 = result; // 1 on success, 0 on failure
				msg.obj = null; // no course
				handler.sendMessage(msg);
			}

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				doSearchs(query);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Runs on the UI thread after the search. When any ids were collected, it starts the
		 * gold-pass lookup. Either way the download button stays disabled until onItemClick
		 * enables it for a tapped row.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (courseid.size() > 0) {
				checkForGoldPasses(courseid);
				downloadButton.setEnabled(false);
			} else {
				downloadButton.setEnabled(false);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

	}

	/**
	 * Called when a search has finished; shows the empty results view or an
	 * error dialog
	 * 
	 * @param success
	 */
	private void doneSearching(boolean success) {
		// Closes the searching progress dialog that doSearch opened.
		finishDialog(DIALOG2_KEY);

		// An empty list counts as no results even when the search failed, so both the no-results
		// view and the error dialog can appear.
		if (getListView().getCount() == 0) {
			findViewById(R.id.noResults).setVisibility(View.VISIBLE);
			findViewById(R.id.searchIntro).setVisibility(View.GONE);
		}

		if (!success) {
			presentDialog(DIALOG_SEARCH_ERROR);
		}
	}

	/**
	 * Called when a course download has finished; shows the success or error
	 * dialog
	 * 
	 * @param success
	 */
	private void doneDownloading(boolean success) {
		// The courses-dirty flag is set after a failed download as well as a successful one.
		finishDialog(DIALOG1_KEY);
		((GPSApplication) this.getApplicationContext()).setCoursesDirty(true); // ensure
																				// courselist
																				// repopulates

		if (success) {
			presentDialog(DIALOG_DOWNLOAD_SUCCESS);
		} else {
			presentDialog(DIALOG_DOWNLOAD_ERROR);
		}

	}

	/**
	 * Both search buttons start a new courseid list before searching, so parseLine collects only
	 * this search's ids. The checked row is cleared because its position would point into the old
	 * results.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_button) {
			// make course list
			courseid = new ArrayList<String>();
			mode = FIND_BY_NAME;
			doSearch();
			// getCheckedItemPosition gives INVALID_POSITION when nothing is checked; any exception
			// from clearing it is ignored.
			try {
				getListView().setItemChecked(
						getListView().getCheckedItemPosition(), false);
			} catch (Exception e) {

			}
			GPSApplication sw = GPSApplication.getInstance();
			sw.trackPageView("/SearchByName");
		} else if (v.getId() == R.id.radarButtonBottom
				|| v.getId() == R.id.radarButtonTop) {
			mode = FIND_NEARBY;
			// make course list
			courseid = new ArrayList<String>();
			try {
				getListView().setItemChecked(
						getListView().getCheckedItemPosition(), false);
			} catch (Exception e) {

			}

			// A nearby search waits for a location. doSearch is called later, from
			// startLocationUpdates or onLocationChanged, once currentLocation is set.
			startLocationServices(false);
			GPSApplication sw = GPSApplication.getInstance();
			sw.trackPageView("/SearchByLocation");
		} else if (v.getId() == R.id.download) {

			// With no checked row, getItem gets an invalid index and throws. The catch only logs,
			// so no loader starts and no progress dialog appears.
			try {
				CourseSearchResultRow row = adapter.getItem(getListView()
						.getCheckedItemPosition());
				// A new download checks for duplicates and does not overwrite: checkDuplicates is
				// true, overwrite false.
				new CourseLoader(CourseSearchList.this, new DownloadHandler(
						this), row.remoteCourseId, true, false).start();
				presentDialog(DIALOG1_KEY);
			} catch (Exception e) {
				Log.d("CourseSearchList",
						"Exception likely due to invalid index");
			}

		} else if (v.getId() == R.id.menuButton) {
			showMenuActivity();
		} else if (v.getId() == R.id.teeTimeButton) {
			showTeeTimeSearchActivity();
		}
	}

	/**
	 * Empties the name field and the result list, closes the keyboard, and shows the intro text
	 * again in place of the no-results view.
	 */
	private void resetSearch() {

		EditText et = (EditText) this.findViewById(R.id.course_name);
		et.setText("");

		adapter.clear();
		closeSoftKeyboard(et);
		this.findViewById(R.id.searchIntro).setVisibility(View.VISIBLE);
		this.findViewById(R.id.noResults).setVisibility(View.GONE);
	}

	/**
	 * Assumes this activity is hosted inside a TabHost parent; it resets the search and switches
	 * to the first tab.
	 */
	private void exitActivity() {
		resetSearch();
		TabHost th = (TabHost) this.getParent().findViewById(
				android.R.id.tabhost);
		th.setCurrentTab(0);
	}

	/**
	 * Back switches the parent TabMain to its first tab instead of closing this activity.
	 */
	@Override
	public void onBackPressed() {
		TabMain parent = (TabMain) this.getParent();
		parent.switchTab(0);
	}

	/**
	 * Callback for the gold-pass request started in checkForGoldPasses. It parses each item
	 * element into a TeeTimeBean, then finds rows in the adapter with the same course id and swaps
	 * in a copy that also carries the gold-pass and tee-time fields.
	 */
	@Override
	public void completeTask(String result, int responseCode) {
		teeTimeList = new ArrayList<TeeTimeBean>();
		System.out.println("zzzzzzzzzz" + result);
		Document doc = getDomElement(result); // getting DOM element
		if (doc == null) {
			return; // a reply that is not XML marks no course
		}
		NodeList nl = doc.getElementsByTagName("item");
		// looping through all <item> nodes
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			TeeTimeBean bean = new TeeTimeBean();
			// Integer.parseInt throws NumberFormatException here if courseId is missing or not a
			// number, and completeTask does not catch it.
			bean.remoteCourseId = Integer.parseInt(getValue(e, "courseId"));
			// Boolean.parseBoolean is true only for "true" in any letter case. Any other text,
			// including null, gives false.
			bean.hasGoldPass = Boolean.parseBoolean(getValue(e, "has_gold_pass"));
			bean.hasTeeTime = Boolean.parseBoolean(getValue(e, "has_tee_time"));
			bean.teeTimeLink = getValue(e, "tee_time_link");
			bean.callingNumber = getValue(e, "calling_no");
			teeTimeList.add(bean);

		}
		if (teeTimeList.size() >= 1) {

			// Every bean is checked against every row, and a course id that appears twice in the
			// adapter gets each of its rows replaced. Example: with rows [7, 9] and a bean for 9
			// that has has_tee_time true, row 9 is rebuilt with teeTime true and put back at index
			// 1, so the tee-time icon appears and the list order is unchanged.
			for (int i = 0; i < teeTimeList.size(); i++) {
				for (int j = 0; j < adapter.getCount(); j++) {
					if (teeTimeList.get(i).remoteCourseId == adapter.getItem(j).remoteCourseId) {
						CourseSearchResultRow row = new CourseSearchResultRow();
						row.remoteCourseId = adapter.getItem(j).remoteCourseId;
						row.courseName = adapter.getItem(j).courseName;
						row.courseCity = adapter.getItem(j).courseCity;
						row.courseState = adapter.getItem(j).courseState;
						row.coursePubPriv = adapter.getItem(j).coursePubPriv;
						row.dist = adapter.getItem(j).dist;

						row.goldpass = teeTimeList.get(i).hasGoldPass;
						row.teeTime = teeTimeList.get(i).hasTeeTime;
						row.remoteCourseId = teeTimeList.get(i).remoteCourseId;
						row.callingNumber = teeTimeList.get(i).callingNumber;
						row.teeTimeLink = teeTimeList.get(i).teeTimeLink;

						// CourseSearchResultRow does not override equals, so remove drops this
						// exact row object. insert at the same index then keeps the row's place in
						// the list.
						adapter.remove(adapter.getItem(j));

						adapter.insert(row, j);

					}

				}
			}

			adapter.notifyDataSetChanged();

		}

	}

	@Override
	public void prepareDialog(int dialog, Dialog d) {

	}

	/**
	 * DialogHelper shows the dialog for this id. createDialog below defines what each id looks
	 * like.
	 */
	@Override
	public void presentDialog(final int d) {
		DialogHelper.showDialog(this, d);
	}

	/**
	 * Builds a new dialog for a dialog id. An id without a case here returns null.
	 */
	@Override
	public Dialog createDialog(int d) {
		Dialog dialog = null;

		switch (d) {
		// Cannot be cancelled, so it stays up until doneDownloading or duplicateCourse dismisses
		// it.
		case DIALOG1_KEY:
			dialog = new ProgressDialog(this);

			((ProgressDialog) dialog).setTitle("Downloading Course");
			((ProgressDialog) dialog)
					.setMessage("Please wait while downloading...");
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog).setCancelable(false);
			break;

		case DIALOG_DUPLICATE_COURSE_ERROR:

			dialog = new AlertDialog.Builder(this)
					.setTitle("You already have this course. Update it?")
					.setPositiveButton("Download and update?",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int b) {
									// Uses whatever row is checked when the button is tapped,
									// which is normally the row whose download found the
									// duplicate.
									CourseSearchResultRow row = adapter
											.getItem(getListView()
													.getCheckedItemPosition());

									// An update skips the duplicate check and overwrites the saved
									// course: checkDuplicates is false, overwrite true.
									new CourseLoader(CourseSearchList.this,
											new DownloadHandler(
													CourseSearchList.this),
											row.remoteCourseId, false, true)
											.start();
									presentDialog(DIALOG1_KEY);
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// nothing...
								}
							}).create();
			break;

		case DIALOG2_KEY:
			dialog = new ProgressDialog(this);

			((ProgressDialog) dialog)
					.setMessage("Please wait while searching...");
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog).setCancelable(false);
			break;

		case DIALOG_SEARCH_ERROR:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Got an Error")
					.setMessage(
							"An Error Occurred while Searching.\n\nCheck your data connection and try again.")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case DIALOG_DOWNLOAD_ERROR:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Got an Error")
					.setMessage(
							"An Error Occurred while Downloading."
									+ "\n\nCheck your data connection and please try again.")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case DIALOG_DOWNLOAD_SUCCESS:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Course has been downloaded.")
					.setPositiveButton("Download another?",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// Turns the button off so another download needs a new row to
									// be tapped first, which goes through onItemClick.
									Button downloadButton = (Button) CourseSearchList.this
											.findViewById(R.id.download);
									downloadButton.setEnabled(false);
								}
							})
					.setNegativeButton("Exit Search",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									exitActivity();
								}
							}).create();
			break;

		case DIALOG_BACK:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Use Buttons to Switch Screens")
					.setMessage(
							"Use the Buttons below to switch screens or your Home button to exit the App.")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case DIALOG_NO_LOCATION_PROVIDERS:
			dialog = new AlertDialog.Builder(this)
					.setTitle("No Location")
					.setMessage(
							"Couldn't get your location. Check your Location settings in the Settings App of your device.")
					.setCancelable(false).setPositiveButton("OK", null).create();
			break;
		// Shown while waiting for the first location fix. The Cancel button and a back-press
		// cancel both stop location updates, so a fix that arrives later does not start a search.
		// A SecurityException from removeUpdates is ignored.
		case DIALOG_LOCATION_SEARCH:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setTitle("Nearby Courses...");
			((ProgressDialog) dialog)
					.setMessage("Getting your location...\n\n(works best outdoors)");
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog).setCancelable(true);
			((ProgressDialog) dialog).setButton(DialogInterface.BUTTON1,
					"Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (lm != null) {
								try {
									lm.removeUpdates(CourseSearchList.this);
								} catch (SecurityException e) {

								}
							}
						}
					});
			((ProgressDialog) dialog)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface d) {
							if (lm != null) {
								try {
									lm.removeUpdates(CourseSearchList.this);
								} catch (SecurityException e) {

								}
							}
						}
					});
			break;
			// Shown when the user should be told why location is needed, and again after a denied
			// permission request.
			case DIALOG_REQUIRES_LOCATION_PERMISSION:
				dialog = new AlertDialog.Builder(this)
						.setTitle("Location Permissions")
						.setMessage("SkyDroid needs permission to your location to find nearby courses. Please enable Location Services in your security settings.")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int whichButton) {
										dialog.dismiss();
									}
								}).create();
				break;
		}
		return dialog;
	}

	/**
	 * Returns the shared dialogs map rather than a copy.
	 */
	@Override
	public SparseArray<Dialog> getDialogs() {
		return dialogs;
	}

	@Override
	public void finishDialog(final int d) {
		DialogHelper.dismissDialog(this, d);
	}

	/**
	 * Uses the first non-null fix and then stops all updates, so at most one search runs for each
	 * nearby request. With autoSearch true, only the location is stored.
	 */
	@Override
	public void onLocationChanged(Location location) {
		Log.d("SearchScreen", "got location");
		if (location != null) {
			this.currentLocation = location;
			Log.d("SearchScreen", "turning off location updates");
			try {
				lm.removeUpdates(this);
			} catch (SecurityException e) {

			}
			if (!autoSearch) {
				finishDialog(DIALOG_LOCATION_SEARCH);
				doSearch();
			}
		}
	}

	/**
	 * Saves the auto flag and gets the LocationManager. Without fine-location permission, it shows
	 * the rationale dialog when the platform asks for one, and otherwise requests the permission;
	 * the result arrives in onRequestPermissionsResult.
	 */
	public void startLocationServices(boolean auto) {
		this.autoSearch = auto;

		if (lm == null) {
			lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		}

		int fineLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		if (fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
			boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
			if (shouldShowRationale) {
				//provide rationale why
				presentDialog(DIALOG_REQUIRES_LOCATION_PERMISSION);
			}
			else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
			}
		}
		else {
			startLocationUpdates();
		}
	}

	/**
	 * Checks the permission again, because it can be reached from the permission callback. A last
	 * known GPS fix is preferred over a network fix, and either one starts the search at once.
	 * With no fix, it subscribes to every enabled provider and waits for onLocationChanged.
	 */
	public void startLocationUpdates() {
		int fineLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		if (fineLocationPermission == PackageManager.PERMISSION_GRANTED) {
			currentLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			if (currentLocation == null) {// Location not found, try mobile
				currentLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (currentLocation == null) {
				Log.d("CourseSearchList", "Trying to start location updates");
				// Neither the network nor the GPS provider is enabled, so no fix can come.
				if (!(lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || lm.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
					// no location services enabled
					if (!autoSearch) {
						presentDialog(DIALOG_NO_LOCATION_PROVIDERS);
					}
				} else {

					if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						Log.d("CourseSearchList", "using network provider");
						// minTime and minDistance of 0 ask for updates as often as the provider
						// gives them. onLocationChanged unsubscribes after the first one.
						lm.requestLocationUpdates(
								LocationManager.NETWORK_PROVIDER, 0, 0, this);
					}
					if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						Log.d("CourseSearchList", "using GPS provider");
						lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
								0, 0, this);
					}
					// show the location search progress
					if (!autoSearch) {
						presentDialog(DIALOG_LOCATION_SEARCH);
					}
				}
			} else { // found location
				if (!autoSearch) {
					doSearch();
				}
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/* Adapter - defines how to render a CourseSearchResultRow in the list */
	class SearchArrayAdapter extends ArrayAdapter<CourseSearchResultRow> {

		/**
		 * The layout id only goes to ArrayAdapter. getView below inflates course_search_nearby_row
		 * itself.
		 */
		SearchArrayAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		/**
		 * Reuses convertView when one is given. The click listener is set again on each bind, so a
		 * recycled view opens the tee-time page for the row it shows now. The extra line is
		 * "City,State (dist units)" in nearby mode and "City, State" for name searches.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.course_search_nearby_row, null);
			}

			final TextView courseName = (TextView) view.findViewById(R.id.courseName);
			final TextView courseExtra = (TextView) view.findViewById(R.id.courseExtra);
			final ImageView imgTeeTime =(ImageView) view.findViewById(R.id.imgTeeTime);


			final CourseSearchResultRow courseData = this.getItem(position);

			courseName.setText(courseData.courseName);
			if (mode == FIND_NEARBY) { // Nearby search result, include DISTANCE
				// in the string
				String distanceUnits = isMetric ? METRIC_DIST_UNITS
						: AMERICAN_DIST_UNITS;
				courseExtra.setText(courseData.courseCity + ","
						+ courseData.courseState + " (" + courseData.dist + " "
						+ distanceUnits + ")");
			} else { // search by name, don't include distance
				courseExtra.setText(courseData.courseCity + ", "
						+ courseData.courseState);
			}


			// INVISIBLE keeps the icon's space, so row text lines up whether or not a course has
			// tee times.
			if (courseData.teeTime) {
				imgTeeTime.setVisibility(View.VISIBLE);

			} else {
				imgTeeTime.setVisibility(View.INVISIBLE);

			}

			imgTeeTime.setOnClickListener(new View.OnClickListener() {
				                              @Override
				                              public void onClick(View v) {

					                              // Without a connection, only a toast is shown.
					                              // Otherwise the tee-time fragment is added over
					                              // layoutWrapper, and
					                              // onTeeTimeWebViewBackButtonPressed removes it
					                              // again.
					                              if (HttpRequest.hasConnection(CourseSearchList.this)) {
						                              TeeTimeWebView webFragment = TeeTimeWebView.newInstance(
								                              courseData.courseName, courseData.teeTimeLink, courseData.callingNumber);
						                              FragmentManager fragmentManager = getSupportFragmentManager();
						  fragmentManager.beginTransaction()
								                              .add(R.id.layoutWrapper, webFragment, "TEE_TIME_FRAGMENT")
								                              .commit();
					                              } else {
						                              Toast.makeText(getApplicationContext(), HttpRequest.NETWORK_MESSAGE, Toast.LENGTH_LONG).show();
					                              }


				                              }
			                              }
			);


			return view;
		}
	}

	/*
	 * Course Download thread
	 */
	class CourseLoader extends Thread {
		/**
		 * Base download URL. run appends the course id and its HMAC signature, so each loader is
		 * meant to be started only once.
		 */
		String urls = "https://www.golfcourses.example/loadCourse.php?ver=2_0&type=android&secure="
				+ SECURE_TOKEN + "&course_id=";

		/**
		 * Gets one message with the result code in arg1 when run finishes, and is also passed to
		 * APIHelper for the scorecard fetches.
		 */
		Handler messageHandler; // for calling back with event when course has
								// been downloaded
		int courseId;
		Context ctx;
		boolean checkDuplicates;
		boolean overwrite;

		CourseLoader(Context ctx, Handler handler, int course_id,
				boolean checkDuplicates, boolean overwrite) {
			this.ctx = ctx;
			this.messageHandler = handler;
			this.courseId = course_id;
			this.checkDuplicates = checkDuplicates; // true on new courses,
													// false on updates
			this.overwrite = overwrite; // true on updates, false on new courses
		}

		/**
		 * Opens and closes its own DAO. The course counts as a duplicate only if the DAO lookup
		 * succeeds and says so.
		 */
		private boolean isDuplicate() {
			CoursesDAO dao = new CoursesDAO(this.ctx);
			boolean duplicate = false;

			try {
				dao.open();
				duplicate = dao.isDuplicate(this.courseId);
			} catch (SQLException e) {
				// on a DB error the course is treated as not a duplicate
				e.printStackTrace();
			} finally {
				dao.close();
			}

			return duplicate;
		}

		/**
		 * Rethrows the SQLException after closing the DAO, so run's catch reports a failed
		 * download and scorecards are not fetched.
		 */
		private void insertCourse(Course course, boolean updateExisting) {
			CoursesDAO dao = new CoursesDAO(this.ctx);
			try {
				dao.open();
				dao.createFromCourse(course, updateExisting); // save course to
																// local DB
			} catch (SQLException e) {
				// bail if we hit a DB exception
				e.printStackTrace();
				throw e;
			} finally {
				dao.close();
			}
		}

		/**
		 * Asks APIHelper for one scorecard per course segment, in segment order, using the
		 * course's remote and local ids.
		 */
		private void getScorecards(Course course) {
			APIHelper helper = new APIHelper(this.ctx, this.messageHandler);
			for (CourseSegment segment : course.segments) {
				helper.getScorecardForCourse(course.getRemoteCourseId(),
						course.getCourseId(), segment.getSegmentId(),
						segment.getSegmentName(), segment.getRemoteSegmentId());
			}
		}

		/**
		 * Order matters here: duplicate check, download and SAX parse, save the course, then fetch
		 * scorecards. A failure at any step skips the rest and reports 0. If the course is a
		 * duplicate, nothing is downloaded and the code COURSE_ALREADY_EXISTS is sent instead.
		 */
		@Override
		public void run() {
			this.urls += this.courseId;

			// append the verifier for the course id
			this.urls += "&trim="
					+ HmacSigner.signInteger(this.courseId);

			boolean dupe = false;

			if (this.checkDuplicates) { // only check for duplicates on new
										// downloads, otherwise this doesn't make
										// sense
				dupe = this.isDuplicate();
			}

			if (!dupe) { // don't do this if we get a dupe
				CourseLoadHandler2 handler = null;

				Message msg = null;
				int result = 0;

				try {
					URL url = new URL(this.urls);
					URLConnection urlConn = url.openConnection();
					urlConn.setConnectTimeout(DownloadBase.CONNECT_TIMEOUT);
					urlConn.setReadTimeout(DownloadBase.READ_TIMEOUT);

					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					handler = new CourseLoadHandler2();
					xr.setContentHandler(handler);

					try (InputStream instream = urlConn.getInputStream()) {
						xr.parse(new InputSource(new BufferedInputStream(instream)));
					}

					// The remote id is set from the id requested, because the parsed XML may not
					// include it.
					handler.getCourse().setRemoteCourseId(this.courseId); // don't
																			// require
																			// remote
																			// to
																			// return
																			// this

					this.insertCourse(handler.getCourse(), this.overwrite); // save
																			// course
																			// to
																			// local
																			// DB

					this.getScorecards(handler.getCourse()); // and then pull
																// down each
																// scorecard
																// into local db

					result = 1;

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The finally block always sends exactly one result message for a
					// non-duplicate download, even when parsing or saving failed.
					msg = this.messageHandler.obtainMessage();
					msg.arg1 = result; // pass back result in Message status
										// (success/failure)
					messageHandler.sendMessage(msg);
				}
			} else {
				Message msg = this.messageHandler.obtainMessage();
				msg.arg1 = CourseSearchList.COURSE_ALREADY_EXISTS;
				messageHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Handler class to receive messages from the search task. It adds each
	 * result row to the adapter and reports when the search is done
	 */
	static class SearchHandler extends Handler {

		/**
		 * SearchHandler keeps a direct reference to the activity it updates.
		 */
		private CourseSearchList activity;

		SearchHandler(CourseSearchList activity) {
			this.activity = activity;
		}

		/**
		 * A message with a row in obj appends that row. A message with a null obj is the
		 * end-of-search signal, and any non-zero arg1 counts as success.
		 */
		@Override
		public void handleMessage(Message msg) {
			Object resultCourse = msg.obj;

			if (resultCourse != null) {
				// add it to the array/view when we get a single result
				this.activity.adapter
						.add((CourseSearchResultRow) resultCourse);
			} else {
				// process result code
				if (msg.arg1 != 0) // success(non-zero) or failure(0)
				{
					this.activity.doneSearching(true);
				} else {
					this.activity.doneSearching(false);
				}
			}
		}
	}

	/**
	 * Handler class to receive messages from the CourseLoader and the
	 * APIHelper and report the download result to the activity
	 */
	static class DownloadHandler extends Handler {
		CourseSearchList activity;

		DownloadHandler(CourseSearchList activity) {
			this.activity = activity;
		}

		/**
		 * Maps CourseLoader result codes to screen updates: 1 means success, 0 failure, 2
		 * duplicate. Any other arg1 value is ignored.
		 */
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) { // success(1) or failure(0)
				this.activity.doneDownloading(true);
			} else if (msg.arg1 == 0) {
				this.activity.doneDownloading(false); // couldn't connect due to
														// some type of error
			} else if (msg.arg1 == CourseSearchList.COURSE_ALREADY_EXISTS) {
				this.activity.duplicateCourse(); // duplicate course...
			}
		}
	}

	/**
	 * Replaces the downloading progress dialog with the update-or-cancel prompt.
	 */
	private void duplicateCourse() {
		finishDialog(DIALOG1_KEY);
		presentDialog(DIALOG_DUPLICATE_COURSE_ERROR);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list);

		// set up the list view
		this.lv = getListView();
		// Single choice mode keeps one row checked, and the download button uses
		// getCheckedItemPosition to find that row.
		lv.setOnItemClickListener(this);
		this.lv.setOnItemSelectedListener(this);
		this.lv.setItemsCanFocus(false);
		this.lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		teeTimeList = new ArrayList<TeeTimeBean>();

		// The adapter starts empty. Searches fill it through SearchHandler, and completeTask
		// rewrites its rows.
		this.adapter = new SearchArrayAdapter(this, R.layout.simple_row);
		this.setListAdapter(this.adapter);

		mainlayout = (LinearLayout) findViewById(R.id.mainlayoutac);
		Button searchButton = (Button) this.findViewById(R.id.search_button);
		searchButton.setOnClickListener(this);

		downloadButton = (Button) this.findViewById(R.id.download);
		downloadButton.setOnClickListener(this);

		this.findViewById(R.id.radarButtonTop).setOnClickListener(this);
		this.findViewById(R.id.radarButtonBottom).setOnClickListener(this);


		TextView tv = (TextView) findViewById(R.id.teeTimeSearchTextView);


		Spannable word = new SpannableString(
				"New! SkyDroid partners with TeeOff.com to offer tee time discounts. Tap the ball & tee icon in the top left corner to get started.");

		// Colors only the first four characters of the notice text.
		word.setSpan(new ForegroundColorSpan(Color.parseColor("#39FF14")), 0, 4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv.setText(word);
		adImageView = (ImageView)findViewById(R.id.adImageView);
	}

	/**
	 * Clears the previous results and closes the keyboard, then starts a search task with a new
	 * SearchHandler and shows the searching dialog. The query text is sent only in name mode;
	 * nearby mode uses currentLocation.
	 */
	private void doSearch() {
		EditText et = (EditText) this.findViewById(R.id.course_name);
		String query = et.getText().toString().trim();
		this.adapter.clear();

		closeSoftKeyboard(et);

		this.findViewById(R.id.searchIntro).setVisibility(View.GONE);
		this.findViewById(R.id.noResults).setVisibility(View.GONE);

		getinfo getinfo = new getinfo(query, new SearchHandler(this));
		getinfo.execute();

		presentDialog(DIALOG2_KEY);
	}

	/**
	 * We get a stream from the course search service of lines that look like
	 * id|Course Name|City|State|extra, where extra is public/private for name
	 * searches and the distance for nearby searches
	 */
	private CourseSearchResultRow parseLine(String line) {
		// StringTokenizer skips empty fields, so "1||City|ST|x" shifts every later field left. A
		// line with fewer than five fields throws NoSuchElementException, and a non-numeric id
		// throws NumberFormatException. Example in nearby mode: "12|Name|City|ST|3.5" gives id 12
		// and dist "3.5".
		StringTokenizer tokens = new StringTokenizer(line, "|");
		CourseSearchResultRow row = new CourseSearchResultRow();

		row.remoteCourseId = Integer.parseInt(tokens.nextToken());
		row.courseName = tokens.nextToken();
		row.courseCity = tokens.nextToken();
		row.courseState = tokens.nextToken();

		// The id is saved before the fifth field is read, so a line that fails there still adds
		// its id to courseid even though no row is posted.
		courseid.add(String.valueOf(row.remoteCourseId));
		if (mode == FIND_BY_NAME) {
			row.coursePubPriv = tokens.nextToken();
		} else
			row.dist = tokens.nextToken();

		return row;
	}

	/**
	 * Tapping any row turns the download button on. The row itself is read from the checked
	 * position when Download is tapped.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Button downloadButton = (Button) this.findViewById(R.id.download);
		downloadButton.setEnabled(true);

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Stops location updates while the screen is not in front. A SecurityException from
	 * removeUpdates is ignored.
	 */
	@Override
	public void onPause() {
		Log.d("SearchScreen", "onPause");
		Log.d("SearchScreen", "removing location updates");
		if (lm != null) {
			try {
				lm.removeUpdates(this);
			} catch (SecurityException e) {

			}
		}
		super.onPause();
	}

	/**
	 * Only logs whether a location is already known; it does not start location services. It also
	 * records a page view and loads the ad image.
	 */
	@Override
	public void onResume() {
		super.onResume();
		GPSApplication sw = GPSApplication.getInstance();
		sw.trackPageView("/SearchScreen");

		if (this.currentLocation == null) {
			Log.d("SearchScreen", "starting location services with auto");
		} else {
			Log.d("SearchScreen",
					"onResume() already have location");
		}

		AdvertisingHelper.loadAd(this,adImageView,"small","CourseSearch");



	}

	@Override
	public void onStop() {
		Log.d("SearchScreen", "onStop()");
		super.onStop();
	}

	/**
	 * One course entry parsed from the gold-pass XML reply. The link and phone number default to
	 * "" and the flags to false.
	 */
	class TeeTimeBean {
		boolean hasGoldPass = false;
		boolean hasTeeTime = false;
		int remoteCourseId;
		String teeTimeLink = "";
		String callingNumber = "";
	}

	/**
	 * Row in the list of results
	 */
	class CourseSearchResultRow {
		int remoteCourseId;
		String courseName;
		String courseCity;
		String courseState;
		String coursePubPriv;
		String dist;
		/**
		 * Set only by completeTask after a gold-pass reply; rows straight from the search keep
		 * these defaults.
		 */
		boolean goldpass = false;
		boolean teeTime = false;
		String teeTimeLink = "";
		String callingNumber = "";

		/**
		 * Used by ArrayAdapter's default rendering; SearchArrayAdapter sets its own text instead.
		 */
		@Override
		public String toString() {
			return courseName + ", " + courseCity + ", " + courseState;
		}
	}

	private void showMenuActivity() {
		Intent i;
		i = new Intent(this, MenuActivity.class);
		startActivity(i);
	}

	/**
	 * Opens the tee-time search page from the tee_time_search_url string resource in a generic web
	 * view activity.
	 */
	private void showTeeTimeSearchActivity() {

		Intent i;
		i = new Intent(this, GenericWebViewActivity.class);
		i.putExtra("url", this.getResources().getString(R.string.tee_time_search_url));
		startActivity(i);
	}

	/**
	 * On a grant, location updates start. On a denial or an empty result, which happens when the
	 * request is interrupted, the rationale dialog is shown and finish() is called.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_LOCATION_PERMISSION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					//permission granted start location updates
					startLocationUpdates();
				} else {
					presentDialog(DIALOG_REQUIRES_LOCATION_PERMISSION);
					finish();
				}
				break;
		}
	}

	@Override
	public void onTeeTimeWebViewBackButtonPressed(Fragment backStackFragment) {
		getSupportFragmentManager().beginTransaction().remove(backStackFragment).commit();
	}

	/**
	 * Builds the SOAP body for the given ids and sends it to Utilities.urlGoldPasses with this
	 * activity as the CompleteTaskListener, so the reply comes to completeTask. Any exception,
	 * such as aray.get(0) on an empty list, is only logged.
	 */
	public void checkForGoldPasses(ArrayList<String> aray) {
		try {
			String responseContent = getGoldPasses(aray);
			System.out.println("course size:" + aray.size()+ "and pos:"+aray.get(0));
			if (HttpRequest.hasConnection(CourseSearchList.this)) {
				if (!TextUtils.isEmpty(responseContent)) {

					AsyncHttpsRequest asyncHttpsRequest = new AsyncHttpsRequest(

							"Wait...", CourseSearchList.this, responseContent,
							CourseSearchList.this, 5);

					asyncHttpsRequest.execute(Utilities.urlGoldPasses);
				} else {

					Toast.makeText(CourseSearchList.this,
							"Failed to make request content!", Toast.LENGTH_SHORT)
							.show();

				}

			} else {

				Toast.makeText(getApplicationContext(), "Check your internet connection!",
						Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			Log.e("Error here", "There some error: " + e);

		}


	}

	/**
	 * Returns the text of the first descendant with that tag, and passes null to getElementValue
	 * when there is none.
	 */
	public static String getValue(Element item, String str) {
		NodeList n = item.getElementsByTagName(str);
		return getElementValue(n.item(0));
	}

	/**
	 * Delegates to XMLObjectBuilder.getText for the node's text.
	 */
	public static final String getElementValue(Node elem) {
		return XMLObjectBuilder.getText(elem);
	}

	/**
	 * Parses a whole XML string into a DOM Document. Configuration, parse or I/O errors are logged
	 * and return null. A null string throws NullPointerException from StringReader, which is not
	 * caught here.
	 */
	public static Document getDomElement(String xml) {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {

			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is);

		} catch (ParserConfigurationException e) {
			Log.e("Parse Error: ", e.getMessage());
			return null;
		} catch (SAXException e) {
			Log.e("sax Error: ", e.getMessage());
			return null;
		} catch (IOException e) {
			Log.e("io Error: ", e.getMessage());
			return null;
		}
		return doc;
	}

	/**
	 * Builds the SOAP envelope for the gold-pass request as one string with CRLF line ends. It
	 * contains an app_type element and, inside courses, one course_id element per list entry in
	 * list order.
	 */
	public static String getGoldPasses(ArrayList<String> aray) {

		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		stringBuffer
				.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n");
		stringBuffer.append("<soap:Header>\r\n");
		stringBuffer.append("</soap:Header>\r\n");
		stringBuffer.append("<soap:Body>\r\n");
		stringBuffer.append("<getGoldPasses>\r\n");
		stringBuffer.append("<app_type>SD</app_type> \r\n");
		stringBuffer.append("<courses> \r\n");

		for (int i = 0; i < aray.size(); i++) {

			// The ids come from Integer values in parseLine, so they hold only digits and need no
			// XML escaping.
			stringBuffer.append("<course_id>").append(aray.get(i))
					.append("</course_id>\r\n");

		}

		stringBuffer.append("<course_id>51917</course_id>\r\n");

		stringBuffer.append("</courses>\r\n");
		stringBuffer.append("</getGoldPasses>\r\n");
		stringBuffer.append("</soap:Body>\r\n");
		stringBuffer.append("</soap:Envelope>\r\n");
		return stringBuffer.toString();
	}

}
