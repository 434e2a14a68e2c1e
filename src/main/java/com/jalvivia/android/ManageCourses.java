/*
 * Lists stored courses as single-choice rows from a CoursesDAO cursor, enables the delete button
 * once a row is checked, and deletes the checked course through a separate short-lived DAO. After
 * a successful delete a confirmation dialog is shown. Pressing its OK marks the application's
 * courses dirty and rebuilds the list through fillList, which opens a fresh DAO and cursor. The
 * DAO and cursor behind the current adapter stay open until they are replaced or until onDestroy
 * closes them.
 */
package com.jalvivia.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.jalvivia.android.contracts.TaggedDialogs;
import com.jalvivia.dialogs.DialogHelper;

public class ManageCourses extends ListActivity implements View.OnClickListener,AdapterView.OnItemClickListener, TaggedDialogs {

	/**
	 * Dialog keys used by onClick and matched in createDialog.
	 */
	private static final int DIALOG_DELETE_ERROR=0;
	private static final int DIALOG_COURSE_DELETED=1;
	SimpleCursorAdapter courses;
	CoursesDAO coursesDB;
	SparseArray<Dialog> dialogs = new SparseArray<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_courses);
		getListView().setChoiceMode(
				ListView.CHOICE_MODE_SINGLE);
		findViewById(R.id.delete_course).setOnClickListener(this);
		fillList();
	}

	/**
	 * Each call opens a new DAO and cursor and replaces the adapter. The DAO stays open while the
	 * adapter's cursor reads from it; the previous cursor and DAO are closed once replaced.
	 */
	private void fillList(){
		SimpleCursorAdapter oldCourses = courses;
		CoursesDAO oldCoursesDB = coursesDB;
		coursesDB = new CoursesDAO(this);
		coursesDB.open();
		Cursor cursor = coursesDB.findAll();
		
		String[] from = {"name"};
		int[] to = {android.R.id.text1};
		courses = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_single_choice, cursor, from, to);
		this.setListAdapter(courses);
		
		ListView list = this.getListView();
		list.setItemsCanFocus(true);
		list.setOnItemClickListener(this);
		// oldCourses and oldCoursesDB are always set together, so checking the DAO alone also
		// guards the old adapter; on the first call both are null and nothing is closed.
		if (oldCoursesDB != null) {
			oldCourses.getCursor().close();
			oldCoursesDB.close();
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the cursor before its DAO, the same order fillList uses for replaced ones.
		courses.getCursor().close();
		coursesDB.close();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
			
			
		if(v.getId() == R.id.delete_course){
			try {
				ListView list = getListView();

				// The row comes back as the adapter's cursor moved to the checked position; any
				// exception from reading it or deleting it is caught below and shown as the
				// delete-error dialog.
				SQLiteCursor cursor = (SQLiteCursor) list
						.getItemAtPosition(list.getCheckedItemPosition());

				int courseId = cursor.getInt(cursor
						.getColumnIndex("_id"));
				int remoteCourseId = cursor.getInt(cursor
						.getColumnIndex("remote_course_id"));
				// A separate DAO is opened and closed just for the delete, leaving the one behind
				// the list untouched; the list is only refreshed after the user confirms the
				// deleted dialog.
				CoursesDAO coursesDB = new CoursesDAO(this);
				coursesDB.open();
				coursesDB.deleteById(courseId, remoteCourseId);
				coursesDB.close();
				this.presentDialog(DIALOG_COURSE_DELETED);
			} catch (Exception ex) {

				this.presentDialog(DIALOG_DELETE_ERROR);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		ListView list = this.getListView();
		int idx = list.getCheckedItemPosition();
		// getCheckedItemPosition is -1 when no row is checked, which disables the button again.
		if(idx>=0){
			((Button)findViewById(R.id.delete_course)).setEnabled(true);
		}else{
			((Button)findViewById(R.id.delete_course)).setEnabled(false);
		}
	}

	@Override
	public Dialog createDialog(final int key) {
		final Dialog dialog;

		switch(key){
			case DIALOG_DELETE_ERROR:{
				dialog = new AlertDialog.Builder(this).setTitle("Error Occurred while Deleting.\nPlease try again.")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
				break;
			}
			case DIALOG_COURSE_DELETED:{
				dialog = new AlertDialog.Builder(this).setTitle("Course Deleted")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((GPSApplication) getApplicationContext())
										.setCoursesDirty(true);
								fillList();
							}
						}).create();
				break;
			}
			default:{
				dialog=null;
				break;
			}
		}
		return dialog;
	}

	@Override
	public void prepareDialog(final int dialogId, final Dialog dialog) {
		// No dialog needs adjusting before it is shown.
		switch (dialogId) {
			default: {
				break;
			}
		}
	}

	@Override
	public void presentDialog(final int dialogId) {
		DialogHelper.showDialog(this, dialogId);
	}

	@Override
	public void finishDialog(final int dialogId) {
		DialogHelper.dismissDialog(this, dialogId);
	}

	@Override
	public SparseArray<Dialog> getDialogs() {
		return dialogs;
	}
}
