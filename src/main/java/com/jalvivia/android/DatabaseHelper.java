/*
 * Creates and migrates the SQLite schema for a golf GPS app. The schema holds courses, their
 * segments, holes and mapped hole features, a seeded list of feature types, and the scorecard,
 * tee, player, round and shot tables. Every table, index and seed row is a SQL string constant run
 * through execSQL. Android calls onCreate when no database file exists yet. It calls onUpgrade
 * when the stored version is not the same as DATABASE_VERSION, and onUpgrade applies its steps in
 * order according to how old the stored schema is.
 */
package com.jalvivia.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * File name passed to SQLiteOpenHelper; changing it makes the app open a separate, freshly
	 * created database instead of the existing one.
	 */
	public static final String DATABASE_NAME ="zing_gps";
	/**
	 * Stored in the database file; raising it makes the framework call onUpgrade on the next open,
	 * with the stored number as oldVersion and this value as newVersion.
	 */
	public static final int DATABASE_VERSION = 54;
	public static final boolean NEEDS_MOD = false;
	/**
	 * Holds 34, the same boundary onUpgrade checks when it decides to add the scorecard tables;
	 * onUpgrade writes that number directly rather than reading this constant.
	 */
	public static final int NEEDS_SCORECARD_TABLES_VERSION = 34;
	
	/**
	 * The pubpriv column is also added by the upgrade step for stored versions 33 and below, so
	 * created and upgraded databases end with the same columns.
	 */
	public static final String DATABASE_CREATE1 = 
		"create table courses (_id integer primary key autoincrement, name text not null, phone text null, remote_course_id integer, pubpriv text null);";
	
	
	
	/**
	 * Holes point to their course and segment through plain integer columns with no declared
	 * foreign key constraints, so keeping the references consistent is up to the code that inserts
	 * and deletes rows.
	 */
	public static final String DATABASE_CREATE2 = 
		"create table course_segment_hole(_id integer primary key autoincrement, fk_course_id integer not null, fk_segment_id integer not null, hole_num integer not null, name text);";
	
	/**
	 * Each feature may have front, center and back latitude/longitude pairs, all nullable, so a
	 * feature can store only some of the points; up to three images are kept as blobs.
	 * feature_desc is added by the version 33 upgrade for older databases.
	 */
	public static final String DATABASE_CREATE3 = 
		"create table course_segment_hole_feature(_id integer primary key autoincrement, " +
		"fk_course_id integer not null, fk_segment_id integer not null, fk_hole_id integer not null, " +
		"fk_feature_type_id integer not null, " +
		"lat_front real null, lng_front real null, " +
		"lat_center real null, lng_center real null, " +
		"lat_back real null, lng_back real null," +
		"image1 blob null, image2 blob null, image3 blob null, " +
		"feature_desc text null" +
		");";
	
	
	/**
	 * Lookup table for feature kinds; in a new table with autoincrement, the seed rows below
	 * receive ids 1 to 13 in the order onCreate runs them, DF1 getting 1 and DF13 getting 13.
	 */
	public static final String DATABASE_CREATE4 = 
		"create table feature_type(_id integer primary key autoincrement, type text not null, description text);";
	
	/**
	 * Each seed row sets only the type, leaving description null; the seeds run only in onCreate,
	 * never in onUpgrade.
	 */
	public static final String DF1 = 
		"insert into feature_type(type) values ('Green');";
	public static final String DF2 = 
		"insert into feature_type(type) values ('GS Bunker');";
	public static final String DF3 = 
		"insert into feature_type(type) values ('FWY Bunker');";
	public static final String DF4 = 
		"insert into feature_type(type) values ('W. Hazard');";
	public static final String DF5 = 
		"insert into feature_type(type) values ('Target');";
	public static final String DF6 = 
		"insert into feature_type(type) values ('Tree(s)');";
	public static final String DF7 = 
		"insert into feature_type(type) values ('Woods');";
	public static final String DF8 = 
		"insert into feature_type(type) values ('Brush');";
	public static final String DF9 = 
		"insert into feature_type(type) values ('Out of Bounds');";
	public static final String DF10 = 
			"insert into feature_type(type) values ('Stream');";
	public static final String DF11 = 
			"insert into feature_type(type) values ('Gully');";
	public static final String DF12 = 
			"insert into feature_type(type) values ('Ravine');";
	public static final String DF13 = 
			"insert into feature_type(type) values ('Bridge');";
	
	/**
	 * dirty, last_sync_date and created_by_remote appear in this and most later tables; dates are
	 * stored as integers.
	 */
	public static final String CREATE_SCORECARD = 
	    "CREATE TABLE scorecard ( _id integer primary key autoincrement, " +
	    "remote_scorecard_id integer NULL, remote_course_id integer NULL," +
	    "fk_local_segment_id integer NULL, remote_segment_id integer NULL," +
	    "segment_name TEXT NULL,segment_holes integer NULL," +
	    "created_date integer NULL, last_updated_date integer NULL, " +
	    "dirty integer NULL, last_sync_date integer NULL, " +
        "created_by_remote integer NULL,status integer NULL)";
	
	/**
	 * Each tee belongs to one scorecard through the required fk_local_scorecard_id.
	 */
	private static final String CREATE_TEE = 
		"CREATE TABLE tee ( _id integer primary key autoincrement, remote_tee_id integer NULL, " +
		"fk_local_scorecard_id integer NOT NULL, tee_name text NULL, tee_slope REAL NULL, " +
		"tee_rating REAL NULL, par_front_9 integer NULL, yardage_front_9 integer NULL, par_back_9 integer NULL, " +
		"yardage_back_9 integer NULL, total_yardage integer NULL, par_total integer NULL, " +
		      "created_date integer NULL, last_updated_date integer NULL, " +
		      "dirty integer NULL, last_sync_date integer NULL, " +
              "created_by_remote integer NULL)";
	
	/**
	 * One row per hole of a tee; _id is an integer primary key without AUTOINCREMENT, so SQLite
	 * may reuse the id of a deleted highest row.
	 */
	private static final String CREATE_TEE_DETAIL = 
		"CREATE TABLE tee_detail (_id integer PRIMARY KEY ,remote_tee_detail_id integer," +
		"fk_local_tee_id integer NOT NULL ,hole_num integer,yards integer," +
		"par integer,hole_handicap integer,created_date integer," +
		      "last_updated_date integer,dirty integer," +
		      "last_sync_date integer,created_by_remote integer)";
	
	/**
	 * Repeats the tee columns and adds fk_local_round_id, segment_name, local_segment_id and
	 * local_tee_id to tie the copy to a round and segment.
	 */
	private static final String CREATE_TEE_SCORE = 
		"CREATE TABLE tee_score (_id integer PRIMARY KEY ," +
		"remote_tee_id integer,fk_local_scorecard_id integer NOT NULL" +
		" ,tee_name text,tee_slope REAL,tee_rating REAL," +
		"par_front_9 integer,yardage_front_9 integer,par_back_9 integer," +
		"yardage_back_9 integer,total_yardage integer,par_total integer," +
		      "created_date integer,last_updated_date integer,dirty integer," +
		      "last_sync_date integer,created_by_remote integer,fk_local_round_id INTEGER,segment_name TEXT,local_segment_id INTEGER, local_tee_id INTEGER)";
	
	/**
	 * One row per player, round and tee hole; hole_num, yards, par and hole_handicap repeat the
	 * tee_detail values next to the per-hole statistics.
	 */
	private static final String CREATE_TEE_HOLE_SCORE = 
		 "CREATE TABLE tee_hole_score ( _id integer primary key autoincrement, " +
		 "remote_tee_hole_score_id integer NULL, fk_local_player_id integer NOT NULL, " +
		 "fk_local_round_id integer NOT NULL, fk_local_tee_detail_id integer NOT NULL, " +
		 "strokes integer NULL, putts integer NULL, gir integer NULL, hit_fairway integer NULL, " +
		 "sand_shots integer NULL, club_off_tee integer NULL, muligans integer NULL, " +
		 "distance_off_tee integer NULL, shot_shape integer NULL, penalty_strokes integer NULL, " +
		 "chips integer NULL, playable_drive integer NULL, sand_save integer NULL, " +
		 "approach_club integer NULL, mulligans integer NULL, " +
		 "approach_shot_result integer NULL, created_date integer NULL, last_updated_date integer NULL, " +
		 "dirty integer NULL, last_sync_date integer NULL, " +
		 "created_by_remote integer NULL, fk_local_tee_score_id INTEGER, hole_num INTEGER, yards INTEGER, par INTEGER, hole_handicap INTEGER)";
	
	/**
	 * Composite index over round and segment; the two following indexes cover each of those
	 * columns alone.
	 */
	private static final String CREATE_TEE_SCORE_INDEX1 = 
		 "CREATE INDEX tee_score_idx1 on tee_score(fk_local_round_id,local_segment_id)";
	
	private static final String CREATE_TEE_SCORE_INDEX2 = 
		 "CREATE INDEX tee_score_idx2 on tee_score(fk_local_round_id)";
	
	private static final String CREATE_TEE_SCORE_INDEX3 = 
		 "CREATE INDEX tee_score_idx3 on tee_score(local_segment_id)";
	
	
	
	/**
	 * Player rows; is_primary marks the device owner's row, as seeded by DEFAULT_PLAYER.
	 */
	private static final String CREATE_PLAYERS = 
	"CREATE TABLE players ( _id integer primary key autoincrement, " +
	"remote_player_id integer  NULL, first_name text  NULL, " +
	"last_name text  NULL, is_primary integer  NULL, " +
    "username text  NULL, email text  NULL, nick_name text  NULL, " +
    "created_date integer NULL, last_updated_date integer NULL, " +
      "dirty integer NULL, last_sync_date integer NULL, " +
      "created_by_remote integer NULL)";
	
	/**
	 * Remote segment and scorecard ids default to -1 and every total and counter defaults to 0, so
	 * an insert that names only the basic columns still yields a round whose statistics can be
	 * added to directly.
	 */
	private static final String CREATE_ROUNDS =
		"CREATE TABLE rounds (_id integer PRIMARY KEY ," +
		"remote_round_id integer,fk_local_course_id integer NOT NULL ,remote_course_id integer," +
		" course_name text,date_played integer,avg_temp integer,hrs_played integer," +
		"dollars_spent REAL,alcholic_drinks integer,walked integer,created_date integer," +
		"last_updated_date integer,dirty integer,last_sync_date integer," +
		      "created_by_remote integer" +
		      ",segment_name_front TEXT,segment_name_back TEXT,local_segment_id_front INTEGER,local_segment_id_back INTEGER," +
		      " remote_segment_id_front INTEGER DEFAULT(-1), remote_segment_id_back INTEGER DEFAULT(-1), remote_scorecard_id_front INTEGER DEFAULT (-1) ," +
		      "remote_scorecard_id_back INTEGER DEFAULT (-1) ,holes_scored INTEGER DEFAULT (0) ,completed INTEGER DEFAULT (0) ," +
		      "total_score INTEGER DEFAULT (0) ,total_putts INTEGER DEFAULT (0) ,total_gir INTEGER DEFAULT (0),total_sand_shots INTEGER DEFAULT (0) ," +
		      "total_mulligans INTEGER DEFAULT (0) ,total_drive_dist INTEGER DEFAULT (0) ,total_penalty_strokes INTEGER DEFAULT (0) ,total_chips INTEGER DEFAULT (0) ," +
		      "total_playable_drive INTEGER DEFAULT (0) ,total_sand_saves INTEGER DEFAULT (0) ,putts_scored INTEGER DEFAULT (0) ," +
		      "hit_fairway_scored INTEGER DEFAULT (0) ,sand_shots_scored INTEGER DEFAULT (0) ,mulligans_scored INTEGER DEFAULT (0) ," +
		      "drive_dist_scored INTEGER DEFAULT (0) ,penalty_strokes_scored INTEGER DEFAULT (0) ,chips_scored INTEGER DEFAULT (0) ," +
		      "playble_drive_scored INTEGER DEFAULT (0) ,sand_saves_scored INTEGER DEFAULT (0) ,shot_shape_scored INTEGER DEFAULT (0)," +
		      "hit_fairway_hit INTEGER DEFAULT (0) ,hit_fairway_miss_right INTEGER DEFAULT (0) ,hit_fairway_miss_left INTEGER DEFAULT (0) ," +
		      "hit_fairway_miss INTEGER DEFAULT (0) ,shot_shape_straight INTEGER DEFAULT (0) ,shot_shape_slice INTEGER DEFAULT (0) ," +
		      "shot_shape_fade INTEGER DEFAULT (0) ,shot_shape_push INTEGER DEFAULT (0) ,shot_shape_hook INTEGER DEFAULT (0) ,shot_shape_draw INTEGER DEFAULT (0) ," +
		      "shot_shape_pull INTEGER DEFAULT (0) ,approach_result_hit INTEGER DEFAULT (0) ," +
		      "approach_result_miss_right INTEGER DEFAULT (0) ,approach_result_miss_left INTEGER DEFAULT (0) ," +
		      "approach_result_short INTEGER DEFAULT (0) ,approach_result_long INTEGER DEFAULT (0) )";
	
	/**
	 * Index over rounds keyed first on _id, then course_name and created_date.
	 */
	private static final String CREATE_ROUND_INDEX1 = "CREATE index rindex1 on rounds(_id, course_name, created_date)";
	
	/**
	 * Links players to rounds; both foreign key columns are required, so a row always names one
	 * player and one round.
	 */
	private static final String CREATE_ROUND_PLAYERS =
		"CREATE TABLE round_players ( _id integer primary key autoincrement, " +
		"remote_round_player_id integer, fk_local_player_id integer NOT NULL, " +
		"fk_local_round_id integer NOT NULL, created_date integer NULL, " +
	    "last_updated_date integer NULL, dirty integer NULL, " +
	    "last_sync_date integer NULL, created_by_remote integer NULL)";
	
	/**
	 * Speeds lookups of a round's players by fk_local_round_id.
	 */
	private static final String CREATE_ROUND_PLAYERS_INDEX1 = "create index pindex1 on round_players(fk_local_round_id)";
	
	/**
	 * Seeds one primary player named 'Self', with dirty set to 1 and created_by_remote set to 0.
	 */
	private static final String DEFAULT_PLAYER = "insert into players (is_primary, nick_name,dirty,created_by_remote) values(1,'Self',1,0)";
	
	/**
	 * dirty defaults to 1, so a shot inserted without that column starts out marked dirty.
	 */
	private static final String CREATE_ALL_SHOTS = "CREATE TABLE all_shots (_id INTEGER PRIMARY KEY  AUTOINCREMENT  " +
    "NOT NULL , remote_shot_id INTEGER, club_array_id INTEGER, " +
    "club_name VARCHAR, remote_course_id INTEGER, course_name VARCHAR, " +
    "segment_name VARCHAR, hole_number INTEGER, shot_distance INTEGER, " +
    "tee_shot INTEGER, lat_start DOUBLE, lon_start DOUBLE, lat_stop DOUBLE, " +
    "lon_stop DOUBLE, created_date INTEGER, last_updated_date INTEGER, " +
    "dirty INTEGER DEFAULT 1, status INTEGER, last_sync_date INTEGER)";
	
	/**
	 * Run as the last statement of the upgrade step for stored versions 34 and below.
	 */
	private static final String ADD_SEGMENT_ID = "ALTER TABLE course_segment ADD COLUMN remote_segment_id INTEGER";
	
	/**
	 * Only stores the name and version; the database is opened, created or upgraded later, when a
	 * caller first asks SQLiteOpenHelper for a readable or writable database. The null factory
	 * selects the default cursor.
	 */
	DatabaseHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}
	
	/**
	 * Every statement uses IF EXISTS, so this can run on a schema in any state without failing on
	 * a missing table or index.
	 */
	private void dropAll(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS courses;");
		db.execSQL("DROP TABLE IF EXISTS course_hole;");
		db.execSQL("DROP TABLE IF EXISTS course_feature;");
		db.execSQL("DROP TABLE IF EXISTS course_hole_feature;");
		db.execSQL("DROP TABLE IF EXISTS course_segment;");
		db.execSQL("DROP TABLE IF EXISTS course_segment_hole;");
		db.execSQL("DROP TABLE IF EXISTS course_segment_hole_feature;");
		db.execSQL("DROP TABLE IF EXISTS feature_type;");
		db.execSQL("DROP TABLE IF EXISTS scorecard");
		db.execSQL("DROP TABLE IF EXISTS scorecard_courses");
		db.execSQL("DROP TABLE IF EXISTS tee");
		db.execSQL("DROP TABLE IF EXISTS tee_details");
		db.execSQL("DROP TABLE IF EXISTS tee_score");
		db.execSQL("DROP TABLE IF EXISTS tee_hole_score");
		db.execSQL("DROP TABLE IF EXISTS players");
		db.execSQL("DROP TABLE IF EXISTS rounds");
		db.execSQL("DROP TABLE IF EXISTS round_players");
		db.execSQL("DROP TABLE IF EXISTS all_shots");
		
		db.execSQL("DROP INDEX IF EXISTS rindex1");
		db.execSQL("DROP INDEX IF EXISTS pindex1");
		
		db.execSQL("DROP INDEX IF EXISTS tee_score_index1");
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE1);
		db.execSQL(DATABASE_CREATE2);
		db.execSQL(DATABASE_CREATE3);
		db.execSQL(DATABASE_CREATE4);
		db.execSQL(DD1);
		db.execSQL(DF1);
		db.execSQL(DF2);
		db.execSQL(DF3);
		db.execSQL(DF4);
		db.execSQL(DF5);
		db.execSQL(DF6);
		db.execSQL(DF7);
		db.execSQL(DF8);
		db.execSQL(DF9);
		db.execSQL(DF10);
		db.execSQL(DF11);
		db.execSQL(DF12);
		db.execSQL(DF13);
		
		db.execSQL(CREATE_SCORECARD);
		db.execSQL(CREATE_TEE);
		db.execSQL(CREATE_TEE_DETAIL);
	    db.execSQL(CREATE_TEE_SCORE);
	    db.execSQL(CREATE_TEE_HOLE_SCORE);
	    
    	db.execSQL(CREATE_PLAYERS);
	    db.execSQL(CREATE_ROUNDS);
	    db.execSQL(CREATE_ROUND_PLAYERS);
	    // Must follow CREATE_PLAYERS, since it inserts into that table.
	    db.execSQL(DEFAULT_PLAYER);
	    db.execSQL(CREATE_ALL_SHOTS);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("DatabaseHelper","Upgrading database from version "+oldVersion+" to "+newVersion);
		GPSApplication.getInstance().didUpdateDB = true;
		
		// only upgrade between regular versions below 10000
		if(newVersion > oldVersion && newVersion < 10000 && oldVersion > 0){
			
			// Adds the two columns that later onCreate schemas declare directly; ALTER TABLE ADD
			// COLUMN keeps existing rows, which get null in the new column.
			if(oldVersion <= 33 && newVersion > 33){
				Log.i("DatabaseHelper","ver34Conversion");
				String sql = "alter table courses add column pubpriv text null";
				db.execSQL(sql);
				
				sql = "alter table course_segment_hole_feature add column feature_desc text null";
				db.execSQL(sql);
			}
			
			// Stored version 33 or lower also meets this test, so those databases get the added
			// columns first and then the new tables, in that order.
			if(oldVersion <= 34){
				Log.i("DatabaseHelper","ver35Conversion. Adding scorecard tables");
				db.execSQL(CREATE_SCORECARD);
				db.execSQL(CREATE_TEE);
				db.execSQL(CREATE_TEE_DETAIL);
			    db.execSQL(CREATE_TEE_SCORE);
			    db.execSQL(CREATE_TEE_HOLE_SCORE);
			    db.execSQL(CREATE_PLAYERS);
			    db.execSQL(CREATE_ROUNDS);
			    db.execSQL(CREATE_ROUND_INDEX1);
			    db.execSQL(CREATE_ROUND_PLAYERS);
			    db.execSQL(CREATE_ROUND_PLAYERS_INDEX1);
			    db.execSQL(DEFAULT_PLAYER);
			    
			    // Only the single-column tee_score indexes are created here.
			    db.execSQL(CREATE_TEE_SCORE_INDEX2);
			    db.execSQL(CREATE_TEE_SCORE_INDEX3);
			    
			    db.execSQL(CREATE_ALL_SHOTS);
			    
			    db.execSQL(ADD_SEGMENT_ID);
			    Log.i("DatabaseHelper","ver35Conversion. Finished adding scorecard tables");
			}
		}
	}
	
	

	/**
	 * A compile-time constant, so onCreate can use it even though it is declared after that
	 * method.
	 */
	public static final String DD1 = 
		"create table course_segment(_id integer primary key autoincrement, fk_course_id integer not null, remote_segment_id integer, segment_name text not null, segment_holes integer not null);";
	

}
