/*
 * Writes tracked golf shots into the all_shots table. open and close manage the helper and
 * database pair. saveShot opens them on demand and closes them only if it did the opening, so a
 * caller that opened first keeps its connection.
 */
package com.jalvivia.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class AllShotsDAO {
	private Context ctx;
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;
	
	public AllShotsDAO(Context c) {
		ctx = c;
	}
	
	/**
	 * Assumes open has run; with db or dbHelper still null it throws NullPointerException.
	 */
	public void close() {
		Log.i("AllShotsDAO", "Closing DB");
		db.close();
		dbHelper.close();
	}
	
	public boolean isOpen() {
		return db != null && db.isOpen();
	}
	
	/**
	 * Closes any earlier helper and database first, so calling open again does not leave the old
	 * connection open.
	 */
	public AllShotsDAO open() {
		if(dbHelper != null)
			dbHelper.close();
		
		if(db != null && db.isOpen())
			db.close();
		
		dbHelper = new DatabaseHelper(ctx);
		db = dbHelper.getReadableDatabase();
		
		return this;
	}
	
	public void saveShot(TrackedShot s)
	{
		boolean needsClose = false;
		if(!isOpen())
		{
			open();
			needsClose = true;
		}
		
		long t = System.currentTimeMillis();

		// The 14 placeholders bind in the order of the array. dirty is the literal 1, tee_shot is
		// stored as 1 or 0, and created_date is the save time in milliseconds.
		db.execSQL("insert into all_shots " +
				"(club_array_id,club_name,remote_course_id,course_name, segment_name,hole_number,shot_distance, " +
				"tee_shot, lat_start, lon_start, lat_stop, lon_stop, created_date, status, dirty) values" +
				"(?,?,?,?,?,?,?,?,?,?,?,?,?,?,1)", new Object[] {
						s.clubArrayId,
						s.clubName,
						s.remoteCourseId,
						s.courseName,
						s.segmentName,
						s.holeNumber,
						s.shotDistance,
						s.teeShot ? 1:0,
						s.latStart,
						s.lonStart,
						s.latStop,
						s.lonStop,
						t,
						TrackedShot.STATUS_VALID
		});
		
		if(needsClose)
			close();
	}
}
