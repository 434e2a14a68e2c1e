/*
 * Reads and writes golf rounds in a local SQLite database: the rounds row, the players linked to
 * it, a tee_score row for each front or back segment, and a tee_hole_score row per player and
 * hole. The fields db and dbHelper are shared state. open() replaces both with a new helper and
 * database, and close() closes both, so many public methods call open() on entry and close() on
 * exit. Helpers such as getPlayersForRound, getTeeScoreForRoundSegment, getTeeHoleScoreForHoles,
 * getRemoteCourseId, updateRoundStats and updateTeeHoleScore use whatever db is current, so they
 * must run while a connection is open. Multi-table inserts, deletes and updates run in one
 * transaction, so the rows of a round go in or come out together.
 */
package com.jalvivia.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class RoundDAO {

	/**
	 * The connection every query runs on. It is replaced by each open() and closed by close(), so
	 * a nested call that opens and closes swaps it out from under the outer method; findAll
	 * restores it for that reason.
	 */
	private SQLiteDatabase db;
	/**
	 * Context passed to the new DatabaseHelper that every open() builds.
	 */
	private Context ctx;
	/**
	 * Helper created anew by each open(); close() closes it after closing db.
	 */
	private DatabaseHelper dbHelper;

	/**
	 * Only stores the context. No database exists until open() or a method that calls it runs, so
	 * a helper that uses db directly must not be the first call on a new instance.
	 */
	public RoundDAO(Context _ctx) {
		this.ctx = _ctx;
	}

	/**
	 * Returns the rowid of the latest successful insert. SQLite tracks it per connection, so it
	 * must run on the same db, straight after the insert whose id is wanted and before any other
	 * insert. The query always yields one row, read from column 0.
	 */
	private int getLastInsertRow() {
		Cursor cursor = db.rawQuery("select last_insert_rowid()", null);
		cursor.moveToNext();
		int id = cursor.getInt(0);
		cursor.close();
		return id;
	}

	/**
	 * Closes the database, then the helper that produced it. The fields keep their references,
	 * which is why isOpen() checks db.isOpen() and not only null.
	 */
	public void close() {
		Log.i("RoundDAO", "Closing DB");
		db.close();
		dbHelper.close();
	}

	/**
	 * Deletes every local round carrying this server id, with its hole scores and tee scores, in
	 * one transaction. Children go first (tee_hole_score, then tee_score, then rounds), so no
	 * score row is left pointing at a missing round. If a statement throws, the exception is
	 * caught and the transaction ends unmarked, so SQLite rolls it all back and false is returned.
	 * A remote id that matches no rows still commits and returns true.
	 */
	public boolean deleteByRemoteRoundId(int remoteRoundId) {
		boolean success = false;
		Log.d("deleteByRemoteRoundId", "remoteRoundId=" + remoteRoundId);
		open();
		db.beginTransaction();
		try {
			String sql = "select _id from rounds where remote_round_id="
					+ remoteRoundId;
			Cursor cursor = db.rawQuery(sql, null);
			// One remote id can map to several local rows; each is removed in turn by its local
			// _id.
			while (cursor.moveToNext()) {
				int localRoundId = cursor.getInt(0);
				sql = "delete from tee_hole_score where fk_local_round_id="
						+ localRoundId;
				db.execSQL(sql);
				sql = "delete from tee_score where fk_local_round_id="
						+ localRoundId;
				db.execSQL(sql);
				sql = "delete from rounds where _id=" + localRoundId;
				db.execSQL(sql);
			}
			cursor.close();
			db.setTransactionSuccessful();
			success = true;
		} catch (Exception e) {

		}
		// Runs whether or not the try finished. Without setTransactionSuccessful it rolls back
		// every delete made so far.
		db.endTransaction();
		this.close();
		return success;
	}

	/**
	 * The same child-first, three-table delete as deleteByRemoteRoundId, keyed directly on the
	 * local round id. It returns false only when a statement throws and the transaction is rolled
	 * back; an id that matches nothing still returns true.
	 */
	public boolean deleteRound(int roundId) {
		open();
		boolean success = false;
		db.beginTransaction();
		try {
			String sql = "delete from tee_hole_score where fk_local_round_id="
					+ roundId;
			db.execSQL(sql);
			sql = "delete from tee_score where fk_local_round_id=" + roundId;
			db.execSQL(sql);
			sql = "delete from rounds where _id=" + roundId;
			db.execSQL(sql);
			db.setTransactionSuccessful();
			success = true;
		} catch (Exception e) {

		}
		db.endTransaction();
		this.close();
		return success;
	}

	/**
	 * Uses the db already open, and leaves it open for the caller's close(). Rounds with neither a
	 * front nor a back tee score are left out. The newest created round comes first.
	 */
	public ArrayList<Round> findAll() {
		ArrayList<Round> result = new ArrayList<Round>();
		// The cursor below is bound to this saved connection. Each getRoundDetails call closes
		// only the connection it opened itself, so this cursor keeps reading through the loop.
		SQLiteDatabase callerDb = db;
		DatabaseHelper callerHelper = dbHelper;
		Cursor cursor = db.rawQuery(
				"select _id from rounds order by created_date desc", null);
		while (cursor.moveToNext()) {
			int roundId = cursor.getInt(cursor.getColumnIndex("_id"));
			Round round = getRoundDetails(roundId);
			// getRoundDetails sets these only when the matching local segment id is above zero, so
			// a round with no set segment is left out here.
			if (round.teeScoreFront != null || round.teeScoreBack != null)
				result.add(round);
		}
		cursor.close();
		// getRoundDetails opened and closed connections of its own in db and dbHelper
		db = callerDb;
		dbHelper = callerHelper;
		return result;
	}

	/**
	 * Collects ids of the newest rounds by date_played until numRounds full rounds are counted. A
	 * 9-hole round counts as half, an 18-hole round as one, and rounds with any other holes_scored
	 * are skipped. Example, numRounds=2 with rounds of 9, 18, 9, 18 holes: the count goes 0.5,
	 * 1.5, 2.0, so three ids come back. The limit is checked before each row, so the count can
	 * pass numRounds by a half: numRounds=1 with rounds 9, 18 ends at 1.5 with two ids. A
	 * numRounds of zero or less returns an empty list.
	 */
	public ArrayList<String> findRecentRounds(int numRounds) {
		this.open();
		ArrayList<String> result = new ArrayList<String>();
		Cursor cursor = db.rawQuery(
				"select _id, holes_scored from rounds order by date_played desc",
				null);
		// A float so that half rounds add up; steps of 0.5 are exact in binary floating point, so
		// the comparison with numRounds does not drift.
		float roundsLoaded = 0;
		while (cursor.moveToNext() && roundsLoaded < numRounds) {
			// Ids are kept as strings, the form findRoundData(ArrayList) binds as query arguments.
			String roundId = cursor
					.getString(cursor.getColumnIndex("_id"));
			int holesScored = cursor.getInt(cursor
					.getColumnIndex("holes_scored"));

			if (holesScored == 9) {
				roundsLoaded += .5;
				result.add(roundId);
			} else if (holesScored == 18) {
				roundsLoaded++;
				result.add(roundId);
			}

		}
		// Closed before the connection so that no cursor outlives the database it reads from.
		if (cursor != null)
			cursor.close();
		this.close();
		return result;
	}

	/**
	 * Wraps one id in a list so the multi-round aggregate query serves a single round too.
	 */
	public RoundStatSummary findRoundData(int roundId) {
		ArrayList<String> roundIds = new ArrayList<String>();
		roundIds.add("" + roundId);
		return findRoundData(roundIds);
	}

	/**
	 * Sums the totals stored on each rounds row (the ones updateRoundStats writes) across the
	 * given rounds in one aggregate query. It then copies each column into a RoundStatSummary by
	 * position. The order of the select list must match the getInt indexes below exactly: adding a
	 * sum in the middle shifts every later index.
	 */
	public RoundStatSummary findRoundData(ArrayList<String> roundIds) {
		this.open();
		RoundStatSummary result = new RoundStatSummary();
		// One string argument per placeholder, bound in list order.
		String[] args = roundIds.toArray(new String[roundIds.size()]);
		// build the [?,?,?...] listed for the sql query
		StringBuffer questionMarks = new StringBuffer();
		// Builds a placeholder list that matches the id count; three ids give ?,?,? and one id
		// gives ?.
		for (int i = 0; i < roundIds.size(); i++) {
			if (i != 0)
				questionMarks.append(",");
			questionMarks.append("?");
		}
		// For sand shots, mulligans, penalty strokes and chips, the scored count is not read from
		// a stored *_scored column. A round adds its whole holes_scored when its total for that
		// stat is above zero, and nothing otherwise. Example: an 18-hole round with total_chips=3
		// adds 18 to the chips count, while one with total_chips=0 adds 0. The other scored counts
		// come from the columns updateRoundStats fills.
		String sql = "select "
				// summary info
				+ "count(_id), sum(holes_scored), sum(total_score), sum(total_putts), sum(total_gir), "
				+ "sum(total_sand_shots), sum(total_mulligans), sum(total_drive_dist), sum(total_penalty_strokes), "
				+ "sum(total_chips), sum(total_playable_drive), sum(total_sand_saves), "
				// how many scored for each stat
				+ "sum(putts_scored), sum(hit_fairway_scored), sum(case when holes_scored*total_sand_shots>0 then holes_scored else 0 end), "
				+ "sum(case when holes_scored*total_mulligans>0 then holes_scored else 0 end), sum(drive_dist_scored), sum(case when holes_scored*total_penalty_strokes>0 then holes_scored else 0 end), "
				+ "sum(case when holes_scored*total_chips>0 then holes_scored else 0 end), sum(playble_drive_scored), sum(sand_saves_scored), "
				+ "sum(shot_shape_scored), "
				// raw stat values for some
				+ "sum(hit_fairway_hit), sum(hit_fairway_miss_right), sum(hit_fairway_miss_left), sum(hit_fairway_miss), sum(shot_shape_straight), sum(shot_shape_slice), sum(shot_shape_fade), "
				+ "sum(shot_shape_push), sum(shot_shape_hook), sum(shot_shape_draw), sum(shot_shape_pull), sum(approach_result_hit), "
				+ "sum(approach_result_miss_right), sum(approach_result_miss_left), sum(approach_result_short), sum(approach_result_long)"
				+ "from rounds where _id in (" + questionMarks.toString()
				+ ")";
		Log.i("RoundDAO", sql);
		Cursor c = db.rawQuery(sql, args);
		// An aggregate select without GROUP BY yields one row, which this branch reads. If no row
		// came back, the summary keeps its constructed values.
		if (c.moveToNext()) {
			// set summary values
			result.roundsSummed = c.getInt(0);
			result.holesScored = c.getInt(1);
			result.totalScore = c.getInt(2);
			result.totalPutts = c.getInt(3);
			result.totalGir = c.getInt(4);
			result.totalSandShots = c.getInt(5);
			result.totalMulligans = c.getInt(6);
			result.totalDriveDist = c.getInt(7);
			result.totalPenaltyStrokes = c.getInt(8);
			result.totalChips = c.getInt(9);
			result.totalPlayableDrive = c.getInt(10);
			result.totalSandSaves = c.getInt(11);
			// set qty of each stat scored by user
			result.puttsScored = c.getInt(12);
			result.hitFairwayScored = c.getInt(13);
			result.sandShotsScored = c.getInt(14);
			result.mulligansScored = c.getInt(15);
			result.driveDistScored = c.getInt(16);
			result.penaltyStrokesScored = c.getInt(17);
			result.chipsScored = c.getInt(18);
			result.playbleDriveScored = c.getInt(19);
			result.sandSavesScored = c.getInt(20);
			result.shotShapeScored = c.getInt(21);
			// set values for qty stats
			result.hitFairwayHit = c.getInt(22);
			result.hitFiarwayMissRight = c.getInt(23);
			result.hitFairwayMissLeft = c.getInt(24);
			result.hitFairwayMiss = c.getInt(25);
			result.shotShapeStraight = c.getInt(26);
			result.shotShapeSlice = c.getInt(27);
			result.shotShapeFade = c.getInt(28);
			result.shotShapePush = c.getInt(29);
			result.shotShapeHook = c.getInt(30);
			result.shotShapeDraw = c.getInt(31);
			result.shotShapePull = c.getInt(32);

			result.approachResultHit = c.getInt(33);
			result.approachResultsMissRight = c.getInt(34);
			result.approachResultMissLeft = c.getInt(35);
			result.approachResultShort = c.getInt(36);
			result.approachResultLong = c.getInt(37);

		}
		if (c != null)
			c.close();
		this.close();
		return result;
	}

	/**
	 * Lists the server ids of every round that has one; rounds with a null remote_round_id are
	 * left out. The finally block closes the cursor and the connection even when the query throws.
	 */
	public ArrayList<Integer> getAllRemoteRoundIds() {
		ArrayList<Integer> remoteRounds = new ArrayList<Integer>();
		Cursor c = null;
		try {
			this.open();
			c = db.rawQuery(
					"select remote_round_id from rounds where remote_round_id is not null",
					null);
			while (c.moveToNext()) {
				int remoteRoundId = c.getInt(0);
				remoteRounds.add(remoteRoundId);
			}
		} finally {
			if (c != null)
				c.close();
			this.close();
		}
		return remoteRounds;
	}

	/**
	 * Returns Round objects that carry only the remote id and the last-updated and created
	 * timestamps. Every other field keeps the default from new Round().
	 */
	public ArrayList<Round> getAllRemoteRoundsWithDates() {
		ArrayList<Round> remoteRounds = new ArrayList<Round>();
		Cursor c = null;
		try {
			this.open();
			c = db.rawQuery(
					"select remote_round_id,last_updated_date,created_date from rounds where remote_round_id is not null",
					null);
			while (c.moveToNext()) {
				Round round = new Round();
				round.remoteRoundId = c.getInt(0);
				round.lastUpdatedDate = c.getLong(1);
				round.createdDate = c.getLong(2);
				remoteRounds.add(round);
			}
		} finally {
			if (c != null)
				c.close();
			this.close();
		}
		return remoteRounds;
	}

	/**
	 * Returns the _id of the player flagged is_primary=1, or -1 if there is none. If several rows
	 * are flagged, the loop keeps the last one the query returns. It opens and closes a connection
	 * only when none is open, so it can run inside insertRound(Round, boolean) without ending that
	 * method's connection.
	 */
	public int getDefaultPlayer() {
		boolean closeWhenDone = false;
		if (!isOpen()) {
			this.open();
			closeWhenDone = true;
		}
		Cursor c = db.rawQuery("select _id from players where is_primary=1",
				null);
		int result = -1;
		while (c.moveToNext()) {
			result = c.getInt(c.getColumnIndex("_id"));
		}

		if (c != null)
			c.close();
		if (closeWhenDone)
			this.close();
		return result;
	}

	/**
	 * Joins round_players to players and builds one Player for each player linked to the round. It
	 * needs db already open and neither opens nor closes it. Null columns are skipped, so the
	 * Player keeps its default for that field.
	 */
	public ArrayList<Player> getPlayersForRound(int roundId) {
		ArrayList<Player> result = new ArrayList<Player>();
		String sql = "select p._id, p.remote_player_id, p.first_name, p.last_name, "
				+ "p.is_primary, p.username, p.email, p.nick_name,"
				+ "p.created_date, p.last_updated_date, p.dirty, p.last_sync_date, p.created_by_remote "
				+ "from round_players rp, players p where p._id=rp.fk_local_player_id and rp.fk_local_round_id="
				+ roundId;
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			Player p = new Player();
			p.id = c.getInt(c.getColumnIndex("_id"));
			if (!c.isNull(c.getColumnIndex("first_name"))) {
				p.firstName = c.getString(c.getColumnIndex("first_name"));
			}
			if (!c.isNull(c.getColumnIndex("last_name"))) {
				p.lastName = c.getString(c.getColumnIndex("last_name"));
			}
			if (!c.isNull(c.getColumnIndex("is_primary"))) {
				p.isPrimary = c.getInt(c.getColumnIndex("is_primary"));
			}
			if (!c.isNull(c.getColumnIndex("username"))) {
				p.username = c.getString(c.getColumnIndex("username"));
			}
			if (!c.isNull(c.getColumnIndex("email"))) {
				p.email = c.getString(c.getColumnIndex("email"));
			}
			if (!c.isNull(c.getColumnIndex("nick_name"))) {
				p.nickName = c.getString(c.getColumnIndex("nick_name"));
			}
			if (!c.isNull(c.getColumnIndex("created_date"))) {
				p.createdDate = c.getLong(c.getColumnIndex("created_date"));
			}
			if (!c.isNull(c.getColumnIndex("last_updated_date"))) {
				p.lastUpdatedDate = c.getLong(c
						.getColumnIndex("last_updated_date"));
			}
			if (!c.isNull(c.getColumnIndex("dirty"))) {
				p.dirty = c.getInt(c.getColumnIndex("dirty"));
			}
			if (!c.isNull(c.getColumnIndex("last_sync_date"))) {
				p.lastSyncDate = c.getLong(c.getColumnIndex("last_sync_date"));
			}
			if (!c.isNull(c.getColumnIndex("created_by_remote"))) {
				p.createdByRemote = c.getInt(c
						.getColumnIndex("created_by_remote"));
			}
			result.add(p);
		}
		if (c != null)
			c.close();
		return result;
	}

	/**
	 * Returns the _id of the newest round on this local course that was created in the last six
	 * hours, or 0 if there is none. The window is 1000*60*60*6 = 21,600,000 ms, which fits in an
	 * int before it is subtracted from the long current time. It is compared with created_date in
	 * epoch milliseconds, the form both insertRound methods write.
	 */
	public int getRecentRoundsForCourse(int courseId) {
		open();
		int result = 0;
		// rounds created within the last 6 hours
		String sql = "select _id from rounds where fk_local_course_id="
				+ courseId
				+ " and created_date>"
				+ (System.currentTimeMillis() - (1000 * 60 * 60 * 6))
				+ " order by created_date desc";
		Cursor c = db.rawQuery(sql, null);
		if (c.moveToNext()) {
			result = c.getInt(0);
		}
		if (c != null)
			c.close();
		close();
		return result;
	}

	/**
	 * Looks up the server id of a local course, returning -1 when no course row has that _id. It
	 * uses the current db without opening it, so it runs inside insertRound's open transaction.
	 */
	public int getRemoteCourseId(int localCourseId) {
		int result = -1;
		Cursor c = db.rawQuery(
				"select remote_course_id from courses where _id=?",
				new String[] { "" + localCourseId });
		if (c.moveToNext()) {
			result = c.getInt(0);
		}
		c.close();
		return result;
	}

	/**
	 * Maps local round ids to server ids. It scans every round that has a remote id and keeps
	 * those whose local _id is in the given list. contains compares boxed Integers with equals, so
	 * the autoboxed id matches by value. Ids without a remote id are dropped, so the result can be
	 * shorter than the input, and it follows query order, not input order.
	 */
	public ArrayList<Integer> getRemoteRoundIds(ArrayList<Integer> localRoundIds) {
		Cursor cursor = null;
		ArrayList<Integer> result = new ArrayList<Integer>();
		try {
			this.open();
			cursor = db.rawQuery(
					"select remote_round_id,_id from rounds where remote_round_id is not null",
					null);
			int localRoundId;
			while (cursor.moveToNext()) {
				localRoundId = cursor.getInt(1);
				if (localRoundIds.contains(localRoundId))
					result.add(cursor.getInt(0));
			}
		} finally {
			if (cursor != null)
				cursor.close();
			this.close();
		}
		return result;
	}

	/**
	 * Builds a full Round: the rounds row, its players, and a TeeScore for each segment with a
	 * positive local id, each holding every player's hole scores. It opens its own connection,
	 * runs the helper queries on it, and closes it at the end. If no row has this id, round.id
	 * keeps its Round default, and the player lookup below runs against that value.
	 */
	public Round getRoundDetails(int roundId) {
		long start = System.currentTimeMillis();
		Log.i("RoundDAO.getRoundDetails", "Getting details for RoundID="
				+ roundId);
		Round round = new Round();
		open();
		String sql = "select remote_round_id, fk_local_course_id, "
				+ "remote_course_id, course_name, date_played, avg_temp, hrs_played, "
				+ "dollars_spent, alcholic_drinks, walked, created_date, last_updated_date, "
				+ "dirty, last_sync_date,created_by_remote, segment_name_front, segment_name_back,"
				+ " local_segment_id_front,remote_segment_id_front, local_segment_id_back,"
				+ " remote_segment_id_back from rounds where _id=" + roundId;
		Cursor cursor = db.rawQuery(sql, null);
		Log.i("RoundDAO.getRoundDetails", "prior to cursor loop, roundId="
				+ roundId);
		// _id is the key, so at most one row can match.
		if (cursor.moveToNext()) {
			Log.i("RoundDAO.getRoundDetails", "setting roundId to:" + roundId);
			round.id = roundId;

			if (!cursor.isNull(cursor.getColumnIndex("remote_round_id"))) {
				round.remoteRoundId = cursor.getInt(cursor
						.getColumnIndex("remote_round_id"));

			}

			if (!cursor.isNull(cursor.getColumnIndex("fk_local_course_id"))) {
				round.localCourseId = cursor.getInt(cursor
						.getColumnIndex("fk_local_course_id"));

			}

			if (!cursor.isNull(cursor.getColumnIndex("remote_course_id"))) {
				round.remoteCourseId = cursor.getInt(cursor
						.getColumnIndex("remote_course_id"));

			}

			if (!cursor.isNull(cursor.getColumnIndex("course_name"))) {
				round.courseName = cursor.getString(cursor
						.getColumnIndex("course_name"));

			}

			if (!cursor.isNull(cursor.getColumnIndex("date_played"))) {
				round.datePlayed = cursor.getLong(cursor
						.getColumnIndex("date_played"));

			}

			if (!cursor.isNull(cursor.getColumnIndex("avg_temp"))) {
				round.avgTemp = cursor
						.getInt(cursor.getColumnIndex("avg_temp"));

			}

			if (!cursor.isNull(cursor.getColumnIndex("hrs_played"))) {
				round.hrsPlayed = cursor.getFloat(cursor
						.getColumnIndex("hrs_played"));

			}

			if (!cursor.isNull(cursor.getColumnIndex("dollars_spent"))) {
				round.dollarsSpent = cursor.getFloat(cursor
						.getColumnIndex("dollars_spent"));

			}

			if (!cursor.isNull(cursor.getColumnIndex("alcholic_drinks"))) {
				round.drinks = cursor.getInt(cursor
						.getColumnIndex("alcholic_drinks"));

			}

			if (!cursor.isNull(cursor.getColumnIndex("walked"))) {
				round.walked = cursor.getInt(cursor.getColumnIndex("walked"));

			}

			if (!cursor.isNull(cursor.getColumnIndex("created_date"))) {
				round.createdDate = cursor.getLong(cursor
						.getColumnIndex("created_date"));

			}

			if (!cursor.isNull(cursor.getColumnIndex("last_updated_date"))) {
				round.lastUpdatedDate = cursor.getLong(cursor
						.getColumnIndex("last_updated_date"));

			}

			if (!cursor.isNull(cursor.getColumnIndex("dirty"))) {
				round.dirty = cursor.getInt(cursor.getColumnIndex("dirty"));

			}

			if (!cursor.isNull(cursor.getColumnIndex("last_sync_date"))) {
				round.lastSyncDate = cursor.getLong(cursor
						.getColumnIndex("last_sync_date"));

			}

			if (!cursor.isNull(cursor.getColumnIndex("created_by_remote"))) {
				round.createdByRemote = cursor.getInt(cursor
						.getColumnIndex("created_by_remote"));

			}

			if (!cursor.isNull(cursor.getColumnIndex("segment_name_front"))) {
				round.segmentNameFront = cursor.getString(cursor
						.getColumnIndex("segment_name_front"));

			}

			if (!cursor.isNull(cursor.getColumnIndex("segment_name_back"))) {
				round.segmentNameBack = cursor.getString(cursor
						.getColumnIndex("segment_name_back"));

			}

			if (!cursor.isNull(cursor.getColumnIndex("local_segment_id_front"))) {
				round.localSegmentIdFront = cursor.getInt(cursor
						.getColumnIndex("local_segment_id_front"));

			}

			if (!cursor.isNull(cursor.getColumnIndex("local_segment_id_back"))) {
				round.localSegmentIdBack = cursor.getInt(cursor
						.getColumnIndex("local_segment_id_back"));

			}

			if (!cursor
					.isNull(cursor.getColumnIndex("remote_segment_id_front"))) {
				round.remoteSegmentIdFront = cursor.getInt(cursor
						.getColumnIndex("remote_segment_id_front"));

			}

			if (!cursor.isNull(cursor.getColumnIndex("remote_segment_id_back"))) {
				round.remoteSegmentIdBack = cursor.getInt(cursor
						.getColumnIndex("remote_segment_id_back"));

			}
		}
		if (cursor != null)
			cursor.close();
		Log.i("RoundDAO.getRoundDetails", "end cursor loop, roundId=" + roundId
				+ " elapsed=" + (System.currentTimeMillis() - start));
		// Players must be loaded first, because getTeeScoreForRoundSegment loads hole scores for
		// each player in this list.
		round.players = getPlayersForRound(round.id);
		Log.i("RoundDAO.getRoundDetails", "got playersize=" + round.players.size() 
				+ " elapsed=" + (System.currentTimeMillis() - start));
		// A segment id of zero or less leaves that TeeScore null. findAll relies on this to skip
		// rounds with neither segment.
		if (round.localSegmentIdFront > 0)
			round.teeScoreFront = getTeeScoreForRoundSegment(roundId,
					round.localSegmentIdFront, round.players);
		if (round.localSegmentIdBack > 0)
			round.teeScoreBack = getTeeScoreForRoundSegment(roundId,
					round.localSegmentIdBack, round.players);
		// Closes the connection this method opened, after every helper query has used it.
		this.close();
		Log.i("RoundDAO.getRoundDetals", "returning round with id=" + roundId + " elapsed=" + (System.currentTimeMillis() - start));
		return round;
	}

	// simplified version for round list
	public Cursor getSimpleRoundInfo() {
		return db
				.rawQuery(
						"select r._id, r.course_name, r.created_date, r.date_played, r.total_score score, r.holes_scored, r.dirty " +
						" from rounds r order by r.date_played desc",
						null);
	}

	/**
	 * Loads one player's score for one hole of one tee score. If no row matches, a new
	 * TeeHoleScore comes back with no identifying fields set. A stat is set only when its column
	 * is not null, so an unscored stat keeps the TeeHoleScore's own default instead of being set
	 * to 0. It uses the current db without opening it.
	 */
	public TeeHoleScore getTeeHoleScoreForHole(int localRoundId,
			int localPlayerId, int localTeeScoreId, int holeNumber) {
		TeeHoleScore result = new TeeHoleScore();
		Cursor c = db
				.rawQuery(
						"select _id, created_date, last_updated_date, dirty, last_sync_date, yards, par, "
								+ "hole_handicap, strokes, putts, gir, hit_fairway, sand_shots, club_off_tee, "
								+ "distance_off_tee, shot_shape, penalty_strokes, chips, playable_drive, sand_save, "
								+ "approach_club, mulligans, approach_shot_result "
								+ "from tee_hole_score where fk_local_round_id=? and fk_local_player_id=? "
								+ "and fk_local_tee_score_id=? and hole_num=?",
						new String[] { "" + localRoundId, "" + localPlayerId,
								"" + localTeeScoreId, "" + holeNumber });
		if (c.moveToNext()) {
			result.id = c.getInt(c.getColumnIndex("_id"));
			result.createdDate = c.getLong(c.getColumnIndex("created_date"));
			result.dirty = c.getInt(c.getColumnIndex("dirty"));
			result.lastSyncDate = c.getLong(c.getColumnIndex("last_sync_date"));
			result.yards = c.getInt(c.getColumnIndex("yards"));
			result.par = c.getInt(c.getColumnIndex("par"));
			result.holeHandicap = c.getInt(c.getColumnIndex("hole_handicap"));
			result.holeNum = holeNumber;
			result.localPlayerId = localPlayerId;
			result.localRoundId = localRoundId;
			result.localTeeScoreId = localTeeScoreId;
			// stats
			if (!c.isNull(c.getColumnIndex("strokes"))) {
				result.setStat("strokes", c.getInt(c.getColumnIndex("strokes")));
			}
			if (!c.isNull(c.getColumnIndex("putts"))) {
				result.setStat("putts", c.getInt(c.getColumnIndex("putts")));
			}
			if (!c.isNull(c.getColumnIndex("gir"))) {
				result.setStat("gir", c.getInt(c.getColumnIndex("gir")));
			}
			if (!c.isNull(c.getColumnIndex("hit_fairway"))) {
				result.setStat("hitFairway",
						c.getInt(c.getColumnIndex("hit_fairway")));
			}
			if (!c.isNull(c.getColumnIndex("sand_shots"))) {
				result.setStat("sandShots",
						c.getInt(c.getColumnIndex("sand_shots")));
			}
			if (!c.isNull(c.getColumnIndex("club_off_tee"))) {
				result.setStat("clubOffTee",
						c.getInt(c.getColumnIndex("club_off_tee")));
			}
			if (!c.isNull(c.getColumnIndex("distance_off_tee"))) {
				result.setStat("distanceOffTee",
						c.getInt(c.getColumnIndex("distance_off_tee")));
			}
			if (!c.isNull(c.getColumnIndex("shot_shape"))) {
				result.setStat("shotShape",
						c.getInt(c.getColumnIndex("shot_shape")));
			}
			if (!c.isNull(c.getColumnIndex("penalty_strokes"))) {
				result.setStat("penaltyStrokes",
						c.getInt(c.getColumnIndex("penalty_strokes")));
			}
			if (!c.isNull(c.getColumnIndex("chips"))) {
				result.setStat("chips", c.getInt(c.getColumnIndex("chips")));
			}
			if (!c.isNull(c.getColumnIndex("playable_drive"))) {
				result.setStat("playableDrive",
						c.getInt(c.getColumnIndex("playable_drive")));
			}
			if (!c.isNull(c.getColumnIndex("sand_save"))) {
				result.setStat("sandSave",
						c.getInt(c.getColumnIndex("sand_save")));
			}
			if (!c.isNull(c.getColumnIndex("approach_club"))) {
				result.setStat("approachClub",
						c.getInt(c.getColumnIndex("approach_club")));
			}
			if (!c.isNull(c.getColumnIndex("mulligans"))) {
				result.setStat("mulligans",
						c.getInt(c.getColumnIndex("mulligans")));
			}
			if (!c.isNull(c.getColumnIndex("approach_shot_result"))) {
				result.setStat("approachShotResult",
						c.getInt(c.getColumnIndex("approach_shot_result")));
			}

		}
		if (c != null)
			c.close();
		return result;
	}

	/**
	 * Loads every hole score of one player for one tee score, one TeeHoleScore per row. It uses
	 * the same field and stat mapping as getTeeHoleScoreForHole, but takes hole_num from each row.
	 * There is no ORDER BY; getTeeScoreForRoundSegment stores the results by hole number, so row
	 * order does not matter there.
	 */
	public ArrayList<TeeHoleScore> getTeeHoleScoreForHoles(int localRoundId,
			int localPlayerId, int localTeeScoreId) {
		ArrayList<TeeHoleScore> result = new ArrayList<TeeHoleScore>();
		Cursor c = db
				.rawQuery(
						"select _id, hole_num, created_date, last_updated_date, dirty, last_sync_date, yards, par, hole_handicap, "
								+ "strokes, putts, gir, hit_fairway, sand_shots, "
								+ "club_off_tee, distance_off_tee, shot_shape, penalty_strokes, chips, playable_drive, "
								+ "sand_save, approach_club, mulligans, approach_shot_result"
								+ " from tee_hole_score where fk_local_round_id=? and fk_local_player_id=? "
								+ "and fk_local_tee_score_id=?", new String[] {
								"" + localRoundId, "" + localPlayerId,
								"" + localTeeScoreId });
		while (c.moveToNext()) {
			TeeHoleScore score = new TeeHoleScore();
			score.id = c.getInt(c.getColumnIndex("_id"));
			score.createdDate = c.getLong(c.getColumnIndex("created_date"));
			score.dirty = c.getInt(c.getColumnIndex("dirty"));
			score.lastSyncDate = c.getLong(c.getColumnIndex("last_sync_date"));
			score.yards = c.getInt(c.getColumnIndex("yards"));
			score.par = c.getInt(c.getColumnIndex("par"));
			score.holeHandicap = c.getInt(c.getColumnIndex("hole_handicap"));
			score.holeNum = c.getInt(c.getColumnIndex("hole_num"));
			score.localPlayerId = localPlayerId;
			score.localRoundId = localRoundId;
			score.localTeeScoreId = localTeeScoreId;
			// stats
			if (!c.isNull(c.getColumnIndex("strokes"))) {
				score.setStat("strokes", c.getInt(c.getColumnIndex("strokes")));
			}
			if (!c.isNull(c.getColumnIndex("putts"))) {
				score.setStat("putts", c.getInt(c.getColumnIndex("putts")));
			}
			if (!c.isNull(c.getColumnIndex("gir"))) {
				score.setStat("gir", c.getInt(c.getColumnIndex("gir")));
			}
			if (!c.isNull(c.getColumnIndex("hit_fairway"))) {
				score.setStat("hitFairway",
						c.getInt(c.getColumnIndex("hit_fairway")));
			}
			if (!c.isNull(c.getColumnIndex("sand_shots"))) {
				score.setStat("sandShots",
						c.getInt(c.getColumnIndex("sand_shots")));
			}
			if (!c.isNull(c.getColumnIndex("club_off_tee"))) {
				score.setStat("clubOffTee",
						c.getInt(c.getColumnIndex("club_off_tee")));
			}
			if (!c.isNull(c.getColumnIndex("distance_off_tee"))) {
				score.setStat("distanceOffTee",
						c.getInt(c.getColumnIndex("distance_off_tee")));
			}
			if (!c.isNull(c.getColumnIndex("shot_shape"))) {
				score.setStat("shotShape",
						c.getInt(c.getColumnIndex("shot_shape")));
			}
			if (!c.isNull(c.getColumnIndex("penalty_strokes"))) {
				score.setStat("penaltyStrokes",
						c.getInt(c.getColumnIndex("penalty_strokes")));
			}
			if (!c.isNull(c.getColumnIndex("chips"))) {
				score.setStat("chips", c.getInt(c.getColumnIndex("chips")));
			}
			if (!c.isNull(c.getColumnIndex("playable_drive"))) {
				score.setStat("playableDrive",
						c.getInt(c.getColumnIndex("playable_drive")));
			}
			if (!c.isNull(c.getColumnIndex("sand_save"))) {
				score.setStat("sandSave",
						c.getInt(c.getColumnIndex("sand_save")));
			}
			if (!c.isNull(c.getColumnIndex("approach_club"))) {
				score.setStat("approachClub",
						c.getInt(c.getColumnIndex("approach_club")));
			}
			if (!c.isNull(c.getColumnIndex("mulligans"))) {
				score.setStat("mulligans",
						c.getInt(c.getColumnIndex("mulligans")));
			}
			if (!c.isNull(c.getColumnIndex("approach_shot_result"))) {
				score.setStat("approachShotResult",
						c.getInt(c.getColumnIndex("approach_shot_result")));
			}
			result.add(score);
		}
		if (c != null)
			c.close();
		return result;
	}

	/**
	 * Reads the tee_score row for one round segment, then fills score.playerScores: a map from
	 * player id to a map from hole number to TeeHoleScore. If no tee_score row matches,
	 * score.localId keeps its default, and the hole lookups use that value as the tee score id. It
	 * uses the current db without opening or closing it.
	 */
	public TeeScore getTeeScoreForRoundSegment(int roundId, int localSegmentId,
			ArrayList<Player> players) {
		TeeScore score = new TeeScore();
		String sql = "select _id, remote_tee_id, fk_local_scorecard_id, tee_name, tee_slope, "
				+ "tee_rating, par_front_9, yardage_front_9, par_back_9, yardage_back_9, "
				+ "total_yardage, par_total, created_date, last_updated_date, dirty, "
				+ "last_sync_date, created_by_remote, fk_local_round_id, segment_name, "
				+ "local_segment_id  from tee_score where fk_local_round_id=? and local_segment_id=?";
		Cursor c = db.rawQuery(sql, new String[] { "" + roundId,
				"" + localSegmentId });
		if (c.moveToNext()) {
			score.localId = c.getInt(c.getColumnIndex("_id"));

			if (!c.isNull(c.getColumnIndex("remote_tee_id"))) {
				score.remoteTeeId = c.getInt(c
						.getColumnIndex("remote_tee_id"));

			}

			if (!c.isNull(c.getColumnIndex("fk_local_scorecard_id"))) {
				score.localScoreCardId = c.getInt(c
						.getColumnIndex("fk_local_scorecard_id"));

			}

			if (!c.isNull(c.getColumnIndex("tee_name"))) {
				score.teeName = c
						.getString(c.getColumnIndex("tee_name"));

			}

			if (!c.isNull(c.getColumnIndex("tee_slope"))) {
				score.teeSlope = c.getFloat(c
						.getColumnIndex("tee_slope"));

			}

			if (!c.isNull(c.getColumnIndex("tee_rating"))) {
				score.teeRating = c.getFloat(c
						.getColumnIndex("tee_rating"));

			}

			if (!c.isNull(c.getColumnIndex("par_front_9"))) {
				score.parFront9 = c.getInt(c
						.getColumnIndex("par_front_9"));

			}

			if (!c.isNull(c.getColumnIndex("yardage_front_9"))) {
				score.yardageFront9 = c.getInt(c
						.getColumnIndex("yardage_front_9"));

			}

			if (!c.isNull(c.getColumnIndex("par_back_9"))) {
				score.parBack9 = c.getInt(c.getColumnIndex("par_back_9"));

			}

			if (!c.isNull(c.getColumnIndex("yardage_back_9"))) {
				score.yardageBack9 = c.getInt(c
						.getColumnIndex("yardage_back_9"));

			}

			if (!c.isNull(c.getColumnIndex("par_total"))) {
				score.parTotal = c.getInt(c.getColumnIndex("par_total"));

			}

			if (!c.isNull(c.getColumnIndex("total_yardage"))) {
				score.totalYardage = c.getInt(c
						.getColumnIndex("total_yardage"));

			}

			if (!c.isNull(c.getColumnIndex("created_date"))) {
				score.createdDate = c.getLong(c
						.getColumnIndex("created_date"));

			}

			if (!c.isNull(c.getColumnIndex("last_updated_date"))) {
				score.lastUpdatedDate = c.getLong(c
						.getColumnIndex("last_updated_date"));

			}

			if (!c.isNull(c.getColumnIndex("dirty"))) {
				score.dirty = c.getInt(c.getColumnIndex("dirty"));

			}

			if (!c.isNull(c.getColumnIndex("last_sync_date"))) {
				score.lastSyncDate = c.getLong(c
						.getColumnIndex("last_sync_date"));

			}

			if (!c.isNull(c.getColumnIndex("created_by_remote"))) {
				score.createdByRemote = c.getInt(c
						.getColumnIndex("created_by_remote"));

			}

			// The identifying fields are set only when the row exists; otherwise they keep their
			// TeeScore defaults.
			score.localRoundId = roundId;
			score.localSegmentId = localSegmentId;
		}
		c.close();

		// get the scores
		if (players != null) {
			Log.i("", "Players size=" + players.size());
			HashMap<Integer, TeeHoleScore> holeMap = null;
			for (Player player : players) {
				holeMap = score.playerScores.get(player.id);
				// A player id already in the map reuses its hole map, so a repeated player
				// overwrites the same hole numbers instead of adding a second map.
				if (holeMap == null) {
					holeMap = new HashMap<Integer, TeeHoleScore>();
					score.playerScores.put(player.id, holeMap);
				}
				ArrayList<TeeHoleScore> scores = getTeeHoleScoreForHoles(
						roundId, player.id, score.localId);
				// put the hole scores in for this player
				for (TeeHoleScore holeScore : scores) {
					// Keyed by hole number, so two rows for the same hole leave only the later
					// one.
					holeMap.put(holeScore.holeNum, holeScore);
				}
				// Set on each pass, so the final value reflects the last player in the list: true
				// when that player has exactly 9 hole rows, false for 18 or any other count,
				// including none.
				score.is9HoleOnly = scores.size() == 9;
			}
		}
		return score;
	}

	/**
	 * Returns the local ids of rounds waiting to upload: those changed since the last sync
	 * (dirty=1) or never synced (null last_sync_date). Only rounds with exactly 9 or 18 holes
	 * scored are included, so a partly played round is held back. In the finally block the
	 * connection is closed first and the cursor after it.
	 */
	public ArrayList<Integer> getUnsyncedRoundIds() {
		Cursor c = null;
		ArrayList<Integer> unsyncedRounds = new ArrayList<Integer>();
		try {
			this.open();
			c = db.rawQuery("select _id from rounds where "
					+ "(dirty=1 or last_sync_date is null) and holes_scored in (9,18)",
					null);
			while (c.moveToNext()) {
				int roundId = c.getInt(0);
				unsyncedRounds.add(roundId);
			}
		} finally {
			this.close();
			if (c != null)
				c.close();
		}
		return unsyncedRounds;
	}

	/**
	 * Creates a new, unscored round for a course and links the primary player to it, in one
	 * transaction. The round starts with dirty=1 and created_by_remote=0, and its created and
	 * played dates are both now, in epoch ms. The remote course id comes from getRemoteCourseId on
	 * this same connection, so it is -1 when the course row is missing. Returns the new local
	 * round id.
	 */
	public int insertRound(int courseId, String courseName,
			int localSegmentIdFront, int remoteSegmentIdFront,
			String segmentNameFront, int localSegmentIdBack,
			int remoteSegmentIdBack, String segmentNameBack) {
		this.open();
		db.beginTransaction();

		// grab the remote id
		int remoteCourseId = getRemoteCourseId(courseId);

		Date now = new Date();
		db.execSQL(
				"insert into rounds("
						+ "fk_local_course_id, remote_course_id, course_name, "
						+ "local_segment_id_front, segment_name_front, "
						+ "local_segment_id_back, segment_name_back,"
						+ "created_date, date_played,dirty, created_by_remote,"
						+ "remote_segment_id_front, remote_segment_id_back) "
						+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { courseId, remoteCourseId, courseName,
						localSegmentIdFront, segmentNameFront,
						localSegmentIdBack, segmentNameBack, now.getTime(),
						now.getTime(), 1, 0, remoteSegmentIdFront,
						remoteSegmentIdBack });
		// Read right after the rounds insert, because the round_players insert that follows
		// changes last_insert_rowid.
		int roundId = getLastInsertRow();
		Log.i("insertRound", "round id=" + roundId);
		// The primary player is found by a scalar subquery; when no player is primary, the
		// subquery yields NULL for fk_local_player_id.
		db.execSQL(
				"insert into round_players (remote_round_player_id, fk_local_player_id, fk_local_round_id, created_date, dirty, created_by_remote)"
						+ " values (null,(select _id from players where is_primary=1),?,?,?,?)",
				new Object[] { roundId, now.getTime(), 1, 0 });

		db.setTransactionSuccessful();
		db.endTransaction();
		this.close();
		return roundId;
	}

	/**
	 * Stores a whole Round in one transaction: the rounds row, a round_players link, up to two
	 * tee_score rows, a tee_hole_score row per hole for the primary player, and the summed stats.
	 * If anything throws, it all rolls back. With fromServer, every row is dirty=0 and
	 * created_by_remote=1 and the stats are written as not dirty; otherwise round.dirty is kept
	 * and the stats are marked dirty. New local ids are written back into round.id, each
	 * TeeScore.localId and each hole's TeeHoleScore.id.
	 */
	public void insertRound(Round round, boolean fromServer) {
		// only do the dirty flag stuff if from server
		if (fromServer) {
			round.dirty = 0;
		}
		Log.i("insertRound", "round dirty=" + round.dirty);
		try {
			this.open();
			db.beginTransaction();
			// The local course id is written as -1, and only the remote course id is kept.
			// created_date and last_sync_date both get this one timestamp, while date_played and
			// last_updated_date come from the Round.
			Date now = new Date();
			// insert round
			db.execSQL(
					"insert into rounds(fk_local_course_id, remote_course_id, course_name, "
							+ "local_segment_id_front, segment_name_front, "
							+ "local_segment_id_back, segment_name_back,"
							+ "created_date, date_played,dirty, created_by_remote,"
							+ "remote_segment_id_front, remote_segment_id_back, "
							+ "remote_round_id, last_updated_date, last_sync_date) "
							+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { -1, round.remoteCourseId, round.courseName,
							round.localSegmentIdFront, round.segmentNameFront,
							round.localSegmentIdBack, round.segmentNameBack,
							now.getTime(), round.datePlayed, round.dirty,
							fromServer ? 1 : 0, round.remoteSegmentIdFront,
							round.remoteSegmentIdBack, round.remoteRoundId,
							round.lastUpdatedDate, now.getTime() });
			// Taken before any other insert so that it is the rounds row id; each later insert is
			// likewise followed at once by its own getLastInsertRow.
			int roundId = getLastInsertRow();
			round.id = roundId;

			Log.i("insertRound", "round id=" + roundId);
			// insert player
			db.execSQL(
					"insert into round_players (remote_round_player_id, fk_local_player_id, fk_local_round_id, created_date, dirty, created_by_remote)"
							+ " values (null,(select _id from players where is_primary=1),?,?,?,?)",
					new Object[] { roundId, now.getTime(), round.dirty,
							fromServer ? 1 : 0 });
			// A segment gets a tee_score row only when the Round carries its TeeScore and a
			// positive local segment id. Otherwise that TeeScore's localId is left as it was, and
			// the hole loops below test it.
			TeeScore firstScore = round.teeScoreFront;
			TeeScore secondScore = round.teeScoreBack;
			// add the front scorecard if present
			if (firstScore != null && round.localSegmentIdFront > 0) {
				db.execSQL(
						"insert into tee_score (fk_local_scorecard_id, tee_name, tee_slope, tee_rating, "
								+ "par_front_9, yardage_front_9, par_back_9, yardage_back_9, total_yardage,"
								+ " par_total, created_date, dirty, created_by_remote, fk_local_round_id, "
								+ "segment_name, local_segment_id, local_tee_id) "
								+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { firstScore.localScoreCardId,
								firstScore.teeName, firstScore.teeSlope,
								firstScore.teeRating, firstScore.parFront9,
								firstScore.yardageFront9, firstScore.parBack9,
								firstScore.yardageBack9,
								firstScore.totalYardage, firstScore.parTotal,
								now.getTime(), round.dirty, fromServer ? 1 : 0,
								roundId, firstScore.segmentName,
								firstScore.localSegmentId, firstScore.localTeeId });
				firstScore.localId = getLastInsertRow();
			}

			if (secondScore != null && round.localSegmentIdBack > 0) {
				db.execSQL(
						"insert into tee_score (fk_local_scorecard_id, tee_name, tee_slope, tee_rating, "
								+ "par_front_9, yardage_front_9, par_back_9, yardage_back_9, total_yardage,"
								+ " par_total, created_date, dirty, created_by_remote, fk_local_round_id, "
								+ "segment_name, local_segment_id, local_tee_id) "
								+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { secondScore.localScoreCardId,
								secondScore.teeName, secondScore.teeSlope,
								secondScore.teeRating, secondScore.parFront9,
								secondScore.yardageFront9,
								secondScore.parBack9,
								secondScore.yardageBack9,
								secondScore.totalYardage,
								secondScore.parTotal, now.getTime(),
								round.dirty, fromServer ? 1 : 0, roundId,
								secondScore.segmentName,
								secondScore.localSegmentId,
								secondScore.localTeeId });
				secondScore.localId = getLastInsertRow();
			}
			// insert rows for scorecard details
			int playerId = this.getDefaultPlayer();
			TeeHoleScore holeScore = null;
			// only add score holes if the front exists and has a row ID
			if (firstScore != null && firstScore.localId > 0) {
				// Holes run from 1 to getNumHoles(). Each row is inserted with the hole's card
				// data only; updateTeeHoleScore then writes its stat columns from the same object,
				// which sets dirty=1 and last_updated_date on that row.
				for (int i = 1; i <= firstScore.getNumHoles(); i++) {
					holeScore = firstScore.getTeeHoleScore(playerId, i);
					db.execSQL(
							"insert into tee_hole_score (fk_local_player_id, fk_local_round_id, "
									+ "fk_local_tee_detail_id, created_date, dirty, created_by_remote, "
									+ "fk_local_tee_score_id, hole_num, yards, par, hole_handicap) "
									+ " values( ?,?,?,?,?,?,?,?, ?, ?, ?)",
							new Object[] { playerId, roundId,
									holeScore.localTeeDetailId,
									holeScore.createdDate, round.dirty,
									fromServer ? 1 : 0, firstScore.localId,
									holeScore.holeNum, holeScore.yards,
									holeScore.par, holeScore.holeHandicap });
					// The id must be on the object before updateTeeHoleScore, which finds the row
					// by that id.
					holeScore.id = getLastInsertRow();
					// save defaults
					updateTeeHoleScore(holeScore);

				}
			}
			// add the second score if it exists and has a row id
			if (secondScore != null && secondScore.localId > 0) {
				for (int i = 1; i <= secondScore.getNumHoles(); i++) {
					holeScore = secondScore.getTeeHoleScore(playerId, i);
					db.execSQL(
							"insert into tee_hole_score (fk_local_player_id, fk_local_round_id, "
									+ "fk_local_tee_detail_id, created_date, dirty, created_by_remote, "
									+ "fk_local_tee_score_id, hole_num, yards, par, hole_handicap) "
									+ " values( ?,?,?,?,?,?,?,?, ?, ?, ?)",
							new Object[] { playerId, roundId,
									holeScore.localTeeDetailId,
									holeScore.createdDate, round.dirty,
									fromServer ? 1 : 0, secondScore.localId,
									holeScore.holeNum, holeScore.yards,
									holeScore.par, holeScore.holeHandicap });
					holeScore.id = getLastInsertRow();
					// save defaults
					updateTeeHoleScore(holeScore);
				}
			}

			// Stats are summed from the in-memory Round for the primary player, so they match the
			// hole rows just written.
			this.updateRoundStats(round, playerId, fromServer ? false : true);

			db.setTransactionSuccessful();
		} finally {
			// Reached after success or failure. Without setTransactionSuccessful, the round, its
			// tee scores and its hole scores all roll back together.
			db.endTransaction();
			this.close();
		}
		Log.i("ScoringSetup", "Created round!!");
	}

	/**
	 * Copies every tee_detail row of one tee into tee_hole_score for the primary player, as a
	 * single INSERT ... SELECT in hole-number order, with dirty=1 and created_by_remote=0. The
	 * stat columns are not set here. It returns last_insert_rowid, which after a multi-row insert
	 * is the rowid of the last row inserted.
	 */
	public int insertTeeHoleScore(int localRoundId, int localTeeId,
			int localTeeScoreId) {
		this.open();
		db.beginTransaction();
		int result = -1;
		Date now = new Date();

		// Logs the same statement text as the insert below, without the bound values; change both
		// together.
		Log.i("insertTeeHoleScore",
				"insert into tee_hole_score (fk_local_player_id, fk_local_round_id, "
						+ "fk_local_tee_detail_id, created_date, dirty, created_by_remote, "
						+ "fk_local_tee_score_id, hole_num, yards, par, hole_handicap) " +

						" select " + "(select _id from players where "
						+ "is_primary=1),?,_id,?,?,?,?,"
						+ "hole_num, yards, par, hole_handicap from tee_detail "
						+ "where fk_local_tee_id=? order by hole_num");

		// Placeholders bind in order: round id, created date, dirty=1, created_by_remote=0, tee
		// score id, and then the tee id in the WHERE clause.
		db.execSQL(
				"insert into tee_hole_score (fk_local_player_id, fk_local_round_id, "
						+ "fk_local_tee_detail_id, created_date, dirty, created_by_remote, "
						+ "fk_local_tee_score_id, hole_num, yards, par, hole_handicap) "
						+ " select "
						+ "(select _id from players where is_primary=1),?,_id,?,?,?,?,"
						+ "hole_num, yards, par, hole_handicap from tee_detail "
						+ "where fk_local_tee_id=? order by hole_num",
				new Object[] { localRoundId, now.getTime(), 1, 0,
						localTeeScoreId, localTeeId });
		result = getLastInsertRow();

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return result;
	}

	/**
	 * Creates a tee_score row for a round segment by copying the card data of one tee row. The row
	 * is stamped created now, dirty=1 and created_by_remote=0, and the new local id is returned.
	 * When no tee has that _id, the SELECT yields no row and nothing is inserted.
	 */
	public int insertTeeScore(int roundId, int localTeeId, int localSegmentId,
			String segmentName) {
		this.open();
		db.beginTransaction();
		int result = -1;
		Date now = new Date();
		Log.i("insertTeeScore",
				"insert into tee_score (fk_local_scorecard_id, tee_name, tee_slope, tee_rating, "
					+ "par_front_9, yardage_front_9, par_back_9, yardage_back_9, total_yardage,"
					+ " par_total, created_date, dirty, created_by_remote, fk_local_round_id, "
					+ "segment_name, local_segment_id, local_tee_id) "
					+ "select fk_local_scorecard_id, tee_name, tee_slope, tee_rating, "
					+ "par_front_9, yardage_front_9, par_back_9, yardage_back_9, total_yardage,"
					+ " par_total, ?,1,0,?,?,?,? from tee where _id=?");
		Log.i("TeeId=", ""+localTeeId);
		// Bind order: created date, round id, segment name, segment id, the tee id stored as
		// local_tee_id, and the tee id again for the WHERE clause.
		db.execSQL(
				"insert into tee_score (fk_local_scorecard_id, tee_name, tee_slope, tee_rating, "
						+ "par_front_9, yardage_front_9, par_back_9, yardage_back_9, total_yardage,"
						+ " par_total, created_date, dirty, created_by_remote, fk_local_round_id, "
						+ "segment_name, local_segment_id, local_tee_id) "
						+ "select fk_local_scorecard_id, tee_name, tee_slope, tee_rating, "
						+ "par_front_9, yardage_front_9, par_back_9, yardage_back_9, total_yardage,"
						+ " par_total, ?,1,0,?,?,?,? from tee where _id=?",
				new Object[] { now.getTime(), roundId, segmentName,
						localSegmentId, localTeeId, localTeeId });
		result = getLastInsertRow();

		db.setTransactionSuccessful();
		db.endTransaction();
		this.close();
		return result;
	}

	/**
	 * False both before the first open() and after close(), since close() leaves db set but
	 * closed.
	 */
	public boolean isOpen() {
		return db != null && db.isOpen();
	}

	/**
	 * Records a finished upload: it clears dirty, sets last_sync_date to now and stores the
	 * server's id. This keeps the round out of getUnsyncedRoundIds until something marks it dirty
	 * again.
	 */
	public void markAsSynced(int roundId, int remoteRoundId) {
		try {
			open();
			Date now = new Date();
			// The order must follow the placeholders: sync time, remote id, then the local id in
			// the WHERE clause.
			Object[] args = { now.getTime(), remoteRoundId, roundId };
			db.execSQL("update rounds set dirty=0, last_sync_date=?, remote_round_id=? where _id=?",
					args);

		} finally {
			this.close();
		}
	}

	/**
	 * Builds a new DatabaseHelper on every call and takes its database, replacing any previous db
	 * and dbHelper without closing them, so each open() needs a matching close(). The writes in
	 * this class go through this handle too, which works because getReadableDatabase normally
	 * returns the same writable database as getWritableDatabase. Returns this for chaining.
	 */
	public RoundDAO open() {
		Log.i("RoundDAO", "Opening DB");
		dbHelper = new DatabaseHelper(ctx);
		db = dbHelper.getReadableDatabase();
		return this;
	}

	/**
	 * Saves one edited hole and recomputes the round's summed stats for the given player in one
	 * transaction, marking the round dirty. It ends by closing the database handle.
	 */
	public void updateRound(Round round, int localPlayerId,
			TeeHoleScore holeScore) {
		try {
			open();
			db.beginTransaction();
			updateRoundStats(round, localPlayerId, true);
			updateTeeHoleScore(holeScore);

			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/*
	 * updates the summed round stats for the given player, reading all values
	 * from the round
	 */
	public void updateRoundStats(Round round, int playerId, boolean dirty) {
		Log.i("RoundDAO", "updating round stats");
		Date now = new Date();
		long start = System.currentTimeMillis();
		Log.d("updateRoundStats", "score=" + round.getStatSum(playerId, "strokes")
				+ " for roundId=" + round.id);

		// update round stats
		String sql = "update rounds set dirty=" + (dirty ? 1 : 0) + ", " // should be dirty flag - local setting
				+ "last_updated_date=?, " // now
				+ "holes_scored=?," // int
				+ "total_score=?," // sum
				+ "total_putts=?," // sum
				+ "total_gir=?," // sum
				+ "total_sand_shots=?," // sum
				+ "total_mulligans=?,"
				+ "total_drive_dist=?," // sum
				+ "total_penalty_strokes=?," // sum
				+ "total_chips=?," // sum
				+ "total_playable_drive=?," // count & sum(val>0)
				+ "total_sand_saves=?," // count & sum(val>0)
				+ "putts_scored=?,"
				+ "hit_fairway_scored=?,"
				+ "sand_shots_scored=?,"
				+ "mulligans_scored=?,"
				+ "drive_dist_scored=?," // int > 0
				+ "penalty_strokes_scored=?,"
				+ "chips_scored=?,"
				+ "playble_drive_scored=?,"
				+ "sand_saves_scored=?,"
				+ "shot_shape_scored=?," // int
				+ "hit_fairway_hit=?,"
				+ "hit_fairway_miss_right=?,"
				+ "hit_fairway_miss_left=?,"
				+ "hit_fairway_miss=?," + "shot_shape_straight=?,"
				+ "shot_shape_slice=?," + "shot_shape_fade=?,"
				+ "shot_shape_push=?," + "shot_shape_hook=?,"
				+ "shot_shape_draw=?," + "shot_shape_pull=?,"
				+ "approach_result_hit=?," + "approach_result_miss_right=?,"
				+ "approach_result_miss_left=?," + "approach_result_short=?,"
				+ "approach_result_long=? " + "where _id=?";
		// The array holds 39 values, each bound to the ? at the same position, from
		// last_updated_date through the final _id. The SQL column list and this array must be
		// edited together. The value arguments 1-4, 1-7 and 1-5 pick the fairway, shot-shape and
		// approach buckets that findRoundData reads back by position.
		db.execSQL(
				sql,
				new Object[] {
						now.getTime(),
						round.getHolesScored(playerId),
						round.getStatSum(playerId, "strokes"),
						round.getStatSum(playerId, "putts"),
						round.getStatSum(playerId, "gir"),
						round.getStatSum(playerId, "sandShots"),
						round.getStatSum(playerId, "mulligans"),
						round.getDriveDistance(playerId),
						round.getStatSum(playerId, "penaltyStrokes"),
						round.getStatSum(playerId, "chips"),
						round.getStatValueCount(playerId, "playableDrive", 1),
						round.getStatValueCount(playerId, "sandSave", 1),
						round.getStatCount(playerId, "putts"),
						round.getStatCount(playerId, "hitFairway"),
						round.getStatCount(playerId, "sandShots"),
						round.getStatCount(playerId, "mulligans"),
						round.getDriverDistAboveZero(playerId),
						round.getStatCount(playerId, "penaltyStrokes"),
						round.getStatCount(playerId, "chips"),
						round.getStatCount(playerId, "playableDrive"),
						round.getStatCount(playerId, "sandSave"),
						round.getStatCount(playerId, "shotShape"),
						round.getStatValueCount(playerId, "hitFairway", 1),
						round.getStatValueCount(playerId, "hitFairway", 2),
						round.getStatValueCount(playerId, "hitFairway", 3),
						round.getStatValueCount(playerId, "hitFairway", 4),
						round.getStatValueCount(playerId, "shotShape", 1),
						round.getStatValueCount(playerId, "shotShape", 2),
						round.getStatValueCount(playerId, "shotShape", 3),
						round.getStatValueCount(playerId, "shotShape", 4),
						round.getStatValueCount(playerId, "shotShape", 5),
						round.getStatValueCount(playerId, "shotShape", 6),
						round.getStatValueCount(playerId, "shotShape", 7),
						round.getStatValueCount(playerId, "approachShotResult", 1),
						round.getStatValueCount(playerId, "approachShotResult", 2),
						round.getStatValueCount(playerId, "approachShotResult", 3),
						round.getStatValueCount(playerId, "approachShotResult", 4),
						round.getStatValueCount(playerId, "approachShotResult", 5),
						round.id });
		Log.i("RoundDAO", "Finished uptating round stats. Elapsed time="
				+ (System.currentTimeMillis() - start) + " millis");
	}

	/**
	 * Writes all fifteen stat values of one hole back to its row, found by id, and always sets
	 * dirty=1 and last_updated_date to now. It neither opens, closes nor starts a transaction, so
	 * the caller must hold an open db; insertRound and updateRound call it inside their
	 * transactions.
	 */
	public void updateTeeHoleScore(TeeHoleScore teeHoleScore) {
		Log.i("RoundDAO.updateTeeHoleScore", "Saving data for hole:"
				+ teeHoleScore.holeNum + " roundId=" + teeHoleScore.localRoundId);
		Date now = new Date();
		db.execSQL(
				"update tee_hole_score set dirty=1, last_updated_date=?, strokes=?, "
						+ "putts=?, gir=?,hit_fairway=?, sand_shots=?,club_off_tee=?,"
						+ "distance_off_tee=?,shot_shape=?, penalty_strokes=?, "
						+ "chips=?, playable_drive=?, sand_save=?, approach_club=?, "
						+ "mulligans=?, approach_shot_result=? where _id=?",
				new Object[] { now.getTime(), teeHoleScore.getStat("strokes"),
						teeHoleScore.getStat("putts"),
						teeHoleScore.getStat("gir"),
						teeHoleScore.getStat("hitFairway"),
						teeHoleScore.getStat("sandShots"),
						teeHoleScore.getStat("clubOffTee"),
						teeHoleScore.getStat("distanceOffTee"),
						teeHoleScore.getStat("shotShape"),
						teeHoleScore.getStat("penaltyStrokes"),
						teeHoleScore.getStat("chips"),
						teeHoleScore.getStat("playableDrive"),
						teeHoleScore.getStat("sandSave"),
						teeHoleScore.getStat("approachClub"),
						teeHoleScore.getStat("mulligans"),
						teeHoleScore.getStat("approachShotResult"),
						teeHoleScore.id });
	}
}
