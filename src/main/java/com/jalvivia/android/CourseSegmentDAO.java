package com.jalvivia.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * This Data Object is used to communicate with the SQL-Lite DB
 * 
 *
 */

public class CourseSegmentDAO {

	private Context ctx;
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;
	

	/** Creates a new CourseSegment DAO using the context of the application. */
	public CourseSegmentDAO(Context ctx) {
		this.ctx = ctx;
	}


	/** Closes the connection to the DB. */	
	public void close() {
		db.close();
		dbHelper.close();
	}

	
	/** Retrieves a list of all the Course Segments for the specified course */	
	public CourseSegment[] findByCourseId(int courseId) {
		ArrayList<CourseSegment> segments = new ArrayList<CourseSegment>();
	
		// An empty result gives an empty array. Segments are sorted by name.
		String q = "select _id,fk_course_id,segment_name, segment_holes, remote_segment_id from course_segment where fk_course_id="
				+ courseId + " order by segment_name";
		Cursor c = db.rawQuery(q, null);

		while (c.moveToNext()) {
			CourseSegment cse = new CourseSegment();

			// Values are read by column name, so reordering the select list does not break these
			// reads.
			cse.setCourseId(c.getInt(c.getColumnIndex("fk_course_id")));
			cse.setNumHoles(c.getInt(c.getColumnIndex("segment_holes")));
			cse.setSegmentName(c.getString(c.getColumnIndex("segment_name")));
			cse.setSegmentId(c.getInt(c.getColumnIndex("_id")));
			cse.setRemoteSegmentId(c.getInt(c.getColumnIndex("remote_segment_id")));

			segments.add(cse);

		}

		c.close();
		return segments.toArray(new CourseSegment[0]);

	}

	
	/** Retrieves information for the Course Segment with the specified segment id. */	
	public CourseSegment findById(int segmentId) {
		// No matching row yields a default CourseSegment rather than null: id 0, name null, zero
		// holes.
		String q = "select fk_course_id, segment_name,segment_holes,remote_segment_id from course_segment where _id=" + segmentId;
		Cursor c = db.rawQuery(q, null);
		CourseSegment cse = new CourseSegment();

		while (c.moveToNext()) {
			cse.setCourseId(c.getInt(c.getColumnIndex("fk_course_id")));
			cse.setNumHoles(c.getInt(c.getColumnIndex("segment_holes")));
			cse.setSegmentName(c.getString(c.getColumnIndex("segment_name")));
			cse.setRemoteSegmentId(c.getInt(c.getColumnIndex("remote_segment_id")));
			// This is set only when a row is found, so a missing segment keeps segmentId 0.
			cse.setSegmentId(segmentId);
		}

		c.close();
		return cse;

	}

	
	/** Opens the connection to the DB. */	
	public CourseSegmentDAO open() {
		// Closing any earlier helper and database first lets open() be called again without
		// leaving the old connection open.
		if (dbHelper != null)
			dbHelper.close();
		if (db != null && db.isOpen())
			db.close();
		dbHelper = new DatabaseHelper(ctx);
		db = dbHelper.getReadableDatabase();
		return this;

	}
}
