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

public class CourseHoleFeatureDAO {	

	private Context ctx;
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;
	
	/** Creates a new courseHoleFeatureDAO using the context of the application. */
	public CourseHoleFeatureDAO(Context ctx) {
		this.ctx = ctx;
	}

	/** Closes the connection to the DB. */
	public void close() {
		// Throws NullPointerException if open() was never called.
		db.close();
		dbHelper.close();
	}
	
	/** Retrieves the features of the given hole in the given course segment. */
	public CourseHoleFeature[] findByCourseSegmentHole(int courseId, int segmentId, int holeNum) {
	
		// The column order here fixes the cursor indexes 0–10 read below. Rows come back ordered
		// by feature type id.
		String q = "select f.type, cshf.feature_desc, cshf._id, cshf.fk_feature_type_id, "+
			   "cshf.lat_front, cshf.lng_front, cshf.lat_center, cshf.lng_center, cshf.lat_back, cshf.lng_back, csh.name "+
			   "from feature_type f, course_segment_hole_feature cshf, course_segment_hole csh where "+
			   "cshf.fk_feature_type_id=f._id and cshf.fk_hole_id=csh._id and cshf.fk_course_id="+courseId+
			   " and csh.hole_num="+holeNum + " and cshf.fk_segment_id ="+segmentId+" order by cshf.fk_feature_type_id";

		Cursor c = db.rawQuery(q, null);
		ArrayList<CourseHoleFeature> features = new ArrayList<CourseHoleFeature>();
		
		while(c.moveToNext()) {
			
			CourseHoleFeature feature = new CourseHoleFeature();
					
			feature.setCourseId(courseId);
			feature.setSegmentId(segmentId);
			feature.setHoleNumber(holeNum);
			feature.setFeatureType(c.getString(0));
			feature.setFeatureDescription(c.getString(1));
			feature.setId(c.getInt(2));
			feature.setFeatureTypeId(c.getInt(3));

			// NULL columns are skipped, so the field keeps its 0 default. getLatBest/getLngBest
			// treat that 0 as missing.
			if(!c.isNull(4))  { feature.setLatFront(c.getDouble(4)); }
			if(!c.isNull(5)) { feature.setLngFront(c.getDouble(5)); }
			if(!c.isNull(6)) { feature.setLatCenter(c.getDouble(6)); }
			if(!c.isNull(7)) { feature.setLngCenter(c.getDouble(7)); }
			if(!c.isNull(8)) { feature.setLatBack(c.getDouble(8)); }
			if(!c.isNull(9))  { feature.setLngBack(c.getDouble(9)); }
			
			feature.setHoleName(c.getString(10));

			features.add(feature);
			}
		
		c.close();
		// With no matching rows, this returns an empty array, never null.
		return features.toArray(new CourseHoleFeature[0]);
		
	}
	
	/** Opens the connection to the DB. */
	public CourseHoleFeatureDAO open() {
		
		// Each call creates a new helper without closing the previous one. open() must come before
		// any query or close().
		dbHelper = new DatabaseHelper(ctx);
		db = dbHelper.getReadableDatabase();
		return this;

	}

}
