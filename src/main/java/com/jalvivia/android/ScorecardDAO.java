/*
 * Reads and writes scorecard, tee and tee_detail rows in the app's SQLite database through
 * DatabaseHelper. findTeesForSegment and insertScorecard each call open() themselves and close()
 * when they finish. open() drops any earlier connection and makes a new one, so the db field only
 * holds a live connection while one of those calls runs. getLastInsertRow depends on that same
 * connection, since it reads the id SQLite gave the most recent insert on it.
 * ScorecardObjectBuilder hands parsed scorecards to insertScorecard, and findTeesForSegments reads
 * tees back by local segment id.
 */
package com.jalvivia.android;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

public class ScorecardDAO {
	private Context ctx;
	private DatabaseHelper dbHelper;
	/**
	 * Replaced on every open() and null until the first one, so close() and getLastInsertRow()
	 * must come after an open().
	 */
	private SQLiteDatabase db;
	
	public ScorecardDAO(Context ctx) {
		this.ctx = ctx;
	}
	
	/**
	 * Must run on the connection that did the insert, right after it, because last_insert_rowid()
	 * is kept per connection; an open() in between would lose the id. Only the first column of the
	 * single result row is read.
	 */
	private int getLastInsertRow() {
		Cursor c = db.rawQuery("select last_insert_rowid()", null);
		c.moveToNext();
		int rowId = c.getInt(0);
		c.close();
		return rowId;			
	}
	
	public void close() {
		db.close();
		dbHelper.close();
	}
	
	/**
	 * Joins scorecard to tee on the scorecard's local id and keeps the tees of every scorecard in
	 * the segment, so a segment with two scorecards yields the tees of both. Ids, name, slope,
	 * rating, pars and yardages are copied into each TeeVO.
	 */
	public ArrayList<TeeVO> findTeesForSegment(int localSegmentId) {
		ArrayList<TeeVO> tees = new ArrayList<TeeVO>();
		String query = "select t._id, remote_tee_id, fk_local_scorecard_id, tee_name, tee_slope,tee_rating, " 
		+" par_front_9,yardage_front_9, par_back_9, yardage_back_9, total_yardage, par_total, "
		+ " t.created_date, t.last_updated_date, t.dirty, t.last_sync_date,t.created_by_remote"
		+ " from scorecard s, tee t where s.fk_local_segment_id =" + localSegmentId
		+ " and s._id=t.fk_local_scorecard_id";
		
		// Uses its own connection and closes it before returning, so the result reflects what was
		// committed when the call ran.
		this.open();
		Cursor c = db.rawQuery(query,null);
		while (c.moveToNext()) {
			TeeVO tee = new TeeVO();
			tees.add(tee);
			tee.localId = c.getInt(c.getColumnIndex("_id"));
			tee.remoteTeeId = c.getInt(c.getColumnIndex("remote_tee_id"));
			tee.localScoreCardId = c.getInt(c.getColumnIndex("fk_local_scorecard_id"));
			tee.teeName = c.getString(c.getColumnIndex("tee_name"));
			tee.teeSlope = c.getFloat(c.getColumnIndex("tee_slope"));
			tee.teeRating = c.getFloat(c.getColumnIndex("tee_rating"));
			tee.parFront9 = c.getInt(c.getColumnIndex("par_front_9"));
			tee.parBack9 = c.getInt(c.getColumnIndex("par_back_9"));
			tee.yardageFront9 = c.getInt(c.getColumnIndex("yardage_front_9"));
			tee.yardageBack9 = c.getInt(c.getColumnIndex("yardage_back_9"));
			tee.totalYardage = c.getInt(c.getColumnIndex("total_yardage"));
			tee.parTotal = c.getInt(c.getColumnIndex("par_total"));
		}
		c.close();
		this.close();
				
		return tees;
	}
	
	/**
	 * An id of zero or below means no segment: (5, 0) returns only segment 5's tees, and (5, 7)
	 * returns 5's tees followed by 7's. Each segment opens and closes its own connection.
	 */
	public ArrayList<TeeVO> findTeesForSegments(int localSegment1Id, int localSegment2Id) {
		ArrayList<TeeVO> tees = new ArrayList<TeeVO>();

		if (localSegment1Id > 0) {
			tees.addAll(this.findTeesForSegment(localSegment1Id));			
		}
		if (localSegment2Id > 0) {
			tees.addAll(this.findTeesForSegment(localSegment2Id));			
		}
		return tees;
	}
	
	/**
	 * Writes the scorecard, its tees and their hole details, and stores the new local ids back
	 * into s.localId and each tee.localId. Every row gets the same timestamp for created and last
	 * updated. The scorecard row takes dirty and created_by_remote from s and gets status 2; tees
	 * and hole details get dirty 0 and created_by_remote 1. The table has no column for
	 * localCourseId: the row names its course by remote_course_id and its segment.
	 */
	public void insertScorecard(ScorecardVO s, int remoteCourseId, int localCourseId, int remoteSegmentId) {
		Log.i("ScorecardDAO.insert()", "starting insert for remoteCourseId=" + remoteCourseId);

		int scorecardId;
		try {
			// all inserts run in one transaction: if one of them fails, they all fail
			this.open();
			// Nothing is kept until setTransactionSuccessful below; endTransaction in finally
			// rolls every insert back if an exception skipped that call.
			db.beginTransaction();
			Date date = new Date();
			// Values match the column list one for one: the two date.getTime() values fill
			// created_date and last_updated_date, and null fills last_sync_date.
			Object[] args = new Object[] {s.localSegmentId, s.segmentName, s.segmentHoles, remoteCourseId,
					s.remoteScorecardId,
					remoteSegmentId, date.getTime(), date.getTime(), s.dirty, null, 
					s.createdByRemote, 2};
			db.execSQL("insert into scorecard " +
					"(fk_local_segment_id, segment_name,segment_holes,remote_course_id,remote_scorecard_id,remote_segment_id," +
					"created_date, last_updated_date, dirty,  last_sync_date,created_by_remote,status) values " +
					"(?,?,?,?,?,?,?,?,?,?,?,?)", args);
			// This new scorecard id becomes fk_local_scorecard_id on every tee row below.
			scorecardId = s.localId = this.getLastInsertRow();
			Log.i("ScorecardDAO.insert()", "inserted into scorecard");

			Object[] teeArgs;
			for (TeeVO tee : s.tees) {
				teeArgs = new Object[]{tee.remoteTeeId, scorecardId, tee.teeName, tee.teeSlope, tee.teeRating,
						tee.parFront9, tee.yardageFront9, tee.parBack9, tee.yardageBack9, tee.totalYardage, tee.parTotal,
						date.getTime(), date.getTime(), 0, null, 1};
				db.execSQL("insert into tee " +
						"(remote_tee_id,fk_local_scorecard_id,tee_name,tee_slope, tee_rating, " +
						"par_front_9,yardage_front_9, par_back_9, yardage_back_9, total_yardage, par_total, " +
						"created_date, last_updated_date, dirty, last_sync_date,created_by_remote) values " +
						"(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", teeArgs);

				int teeId = this.getLastInsertRow();  // use this for the tee_detail table
				Log.i("ScorecardDAO.insert()", "inserted into tee");
								
				// Written back so the caller's TeeVO carries the id that its detail rows point to.
				tee.localId = teeId;

				Object[] detailArgs;
				for (TeeDetailVO detail : tee.teeDetails) {
					// Unlike the tee insert, this list ends with last_sync_date,
					// created_by_remote, dirty, matching the column order here; keep the two lists
					// aligned when editing either.
					detailArgs = new Object[] {detail.remoteTeeDetailId, teeId,detail.holeNum,detail.yards,detail.par,
							detail.holeHandicap,date.getTime(), date.getTime(), null, 1,
							0};
					db.execSQL("insert into tee_detail " +
							"(remote_tee_detail_id,fk_local_tee_id,hole_num,yards,par,hole_handicap," +
							"created_date,last_updated_date,last_sync_date,created_by_remote,dirty) values " +
							"(?,?,?,?,?,?,?,?,?,?,?)",detailArgs);
					Log.i("ScorecardDAO.insert()", "inserted into tee_details");
				}
			}

			Log.i("ScorecardDAO.insert()", "finished inserts.");
			db.setTransactionSuccessful();
		}
		catch (SQLException sqle) {
			sqle.printStackTrace();
			// Rethrown after printing so the caller still sees the failure; the finally block
			// rolls back and closes before it propagates.
			throw sqle;	
		}
		finally {
			db.endTransaction();
			this.close();
		}
	}		
	
	/**
	 * Returns this so calls can be chained. The old helper and database are closed first, then a
	 * new helper is built from ctx and its database taken.
	 */
	public ScorecardDAO open() {
		// always close and re-open the db so that changes
		// committed elsewhere are seen
		if (this.dbHelper != null)
			this.dbHelper.close();
		if (this.db != null && this.db.isOpen())
			this.db.close();
		this.dbHelper = new DatabaseHelper(ctx);
		this.db =  dbHelper.getReadableDatabase();
		

		return this;
	}
}
