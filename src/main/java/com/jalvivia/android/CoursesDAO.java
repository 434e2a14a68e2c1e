/*
 * Reads and writes a course and its nested segments, holes and hole features in SQLite, and
 * removes a course's linked scorecard, tee and tee_detail rows. Callers must call open() before
 * any query or update method, because db is only assigned there, and close() afterwards to release
 * the helper. createFromCourse walks the Course tree depth first. It inserts each parent row,
 * reads that row's new id through last_insert_rowid and stamps the id onto the children before
 * inserting them. Deletes all go through deleteById, which clears the four course tables and then
 * the scorecard data.
 */
package com.jalvivia.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CoursesDAO {

    public static final String TABLE_NAME = "courses";
    private Context ctx;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    public CoursesDAO(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Returns the rowid of the most recent insert on this connection. It must run right after the
     * insert whose id is wanted, since any later insert on the same connection replaces the value.
     */
    private int getLastInsertRow() {
        Cursor c = db.rawQuery("select last_insert_rowid()", null);
        c.moveToNext();
        int newId = c.getInt(0);
        c.close();
        return newId;
    }

    public void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Inserts the whole tree inside one transaction, so an exception in any insert, or in the
     * optional delete, rolls back every row. With deleteFirst, deleteByRemoteCourseId opens a
     * nested transaction that joins this one, so the old copy's removal and the new insert commit
     * together or not at all.
     */
    public void createFromCourse(Course course, boolean deleteFirst) {
        db.beginTransaction();
        try {
            if (deleteFirst)
                deleteByRemoteCourseId(course.getRemoteCourseId());
            db.execSQL("insert into " + CoursesDAO.TABLE_NAME + "(name,phone,remote_course_id) values (?,?,?)",
                    new Object[]{course.getCourseName(), course.getPhone(), course.getRemoteCourseId()});
            // The course's local id, reused below as fk_course_id on every segment, hole and
            // feature row.
            int courseId = getLastInsertRow();
            for (int i = 0; i < course.getSegments().size(); i++) {
                CourseSegment cs = course.getSegments().get(i);
                // The model objects are updated in place. Afterwards the caller's segments and
                // features carry their new local ids, and holes carry the course and segment ids.
                cs.setCourseId(courseId);
                db.execSQL("insert into course_segment(fk_course_id,segment_name,segment_holes,remote_segment_id) values(?,?,?,?)",
                        new Object[]{cs.getCourseId(), cs.getSegmentName(), cs.getNumHoles(), cs.getRemoteSegmentId()});
                int segmentId = getLastInsertRow();
                cs.setSegmentId(segmentId);
                for (int j = 0; j < cs.getHoles().size(); j++) {
                    CourseSegmentHole csh = cs.getHoles().get(j);
                    csh.setCourseId(courseId);
                    csh.setSegmentId(segmentId);
                    db.execSQL("insert into course_segment_hole (fk_course_id, fk_segment_id, hole_num) values (?,?,?)",
                            new Object[]{csh.getCourseId(), csh.getSegmentId(), csh.getHoleNumber()});
                    // holeId is only written onto the features; the hole object itself is never
                    // given it.
                    int holeId = getLastInsertRow();
                    for (int k = 0; k < csh.getFeatures().size(); k++) {
                        CourseHoleFeature ch = csh.getFeatures().get(k);
                        ch.setCourseId(courseId);
                        ch.setSegmentId(segmentId);
                        ch.setHoleId(holeId);
                        db.execSQL("insert into " + "course_segment_hole_feature" + "(fk_course_id,fk_segment_id,fk_hole_id, fk_feature_type_id, lat_front, lng_front, lat_center, lng_center, lat_back, lng_back,feature_desc) values(?,?,?,?,?,?,?,?,?,?,?)",
                                new Object[]{ch.getCourseId(), ch.getSegmentId(), ch.getHoleId(), ch.getFeatureTypeId(), ch.getLatFront(), ch.getLngFront(), ch.getLatCenter(), ch.getLngCenter(), ch.getLatBack(), ch.getLngBack(), ch.getFeatureDescription()});
                    }
                }
            }
            // Reached only when every insert succeeded; without it, endTransaction in finally
            // rolls everything back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the course row and all segment, hole and feature rows keyed by the local id, then
     * the scorecard data found by the remote id. Nothing here checks that the two ids belong to
     * the same course, so callers must pass a matching pair.
     */
    public void deleteById(int courseId, int remoteCourseId) {
        db.beginTransaction();
        try {
            db.execSQL("delete from " + TABLE_NAME + " where _id=?", new Object[]{courseId});
            db.execSQL("delete from " + "course_segment" + " where " + "fk_course_id" + "=?",
                    new Object[]{courseId});
            db.execSQL("delete from " + "course_segment_hole" + " where " + "fk_course_id" + "=?",
                    new Object[]{courseId});
            db.execSQL("delete from " + "course_segment_hole_feature" + " where " + "fk_course_id" + "=?",
                    new Object[]{courseId});
            deleteScorecardData(remoteCourseId);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Looks up the local _id for the remote id, using only the first match. If no row matches,
     * courseId stays 0, which is treated as not found, and nothing is deleted; the transaction
     * still commits.
     */
    public void deleteByRemoteCourseId(int remoteCourseId) {
        db.beginTransaction();
        try {
            int courseId = 0;
            Cursor c = db.rawQuery("select _id from " + TABLE_NAME + " where remote_course_id=" + remoteCourseId, null);
            if (c.moveToNext()) {
                courseId = c.getInt(0);
            }
            c.close();

            if (courseId != 0) {
                deleteById(courseId, remoteCourseId);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Joins each scorecard of the remote course with its tees. For each pair it deletes that tee's
     * details, every tee of the scorecard, and the scorecard itself. A scorecard with two tees
     * yields two rows, and the second pass deletes rows that are already gone. There is no
     * transaction of its own, so under deleteById it commits or rolls back with the course rows.
     */
    public void deleteScorecardData(int remote_course_id) {
        // if the scorecard data exists, remove it and the associated data
        String sc_query = "select " +
                "s._id scoreId, " +
                "t._id teeId " +
                "from " +
                "scorecard s " +
                ",tee t " +
                "where s.remote_course_id=" + remote_course_id + " " +
                "and s._id=t.fk_local_scorecard_id";
        Cursor sc = db.rawQuery(sc_query, null);
        while (sc.moveToNext()) {

            int scorecard_id = sc.getInt(sc.getColumnIndex("scoreId"));
            int tee_id = sc.getInt(sc.getColumnIndex("teeId"));
            db.execSQL("delete from tee_detail where fk_local_tee_id=" + tee_id);
            db.execSQL("delete from tee where fk_local_scorecard_id=" + scorecard_id);
            db.execSQL("delete from scorecard where _id=" + scorecard_id);
        }
        sc.close();
    }

    /**
     * Returns an open cursor over all courses ordered by name, including pubpriv, which
     * getAllCourses does not read. The caller owns the cursor and must close it.
     */
    public Cursor findAll() {
        Cursor c = db.query(TABLE_NAME, new String[]{"_id", "name", "phone", "pubpriv", "remote_course_id"}, null, null, null, null,
                "name");
        return c;
    }

    /**
     * Builds one Course per row, sorted by name, filling only id, remote id, name and phone;
     * segments are not loaded. An empty table gives an empty list.
     */
    public ArrayList<Course> getAllCourses() {
        ArrayList<Course> courses = new ArrayList<Course>();
        Cursor courseCursor = db.query(TABLE_NAME, new String[]{"_id", "name", "phone", "remote_course_id"},
                null, null, null, null, "name");
        while (courseCursor.moveToNext()) {
            Course course = new Course();
            course.setCourseId(courseCursor.getInt(courseCursor.getColumnIndex("_id")));
            course.setRemoteCourseId(courseCursor.getInt(courseCursor
                    .getColumnIndex("remote_course_id")));
            course.setCourseName(courseCursor.getString(courseCursor
                    .getColumnIndex("name")));
            course.setPhone(courseCursor.getString(courseCursor.getColumnIndex("phone")));
            courses.add(course);
        }

        courseCursor.close();


        return courses;
    }

    public int getRemoteCourseId(int courseId) {
        int remoteCourseId = -1;
        // Returns -1 when no course has this local id.
        Cursor c = db.rawQuery("select remote_course_id from " + TABLE_NAME + " where _id=?", new String[]{"" + courseId});
        if (c.moveToNext()) {
            remoteCourseId = c.getInt(0);
        }
        c.close();
        return remoteCourseId;
    }

    /**
     * True when at least one course row already carries this remote id; the cursor is closed even
     * if the query throws.
     */
    public boolean isDuplicate(int remoteCourseId) {
        Cursor c = null;
        boolean retval = false;
        try {
            c = db.rawQuery("select name from " + TABLE_NAME + " where remote_course_id=?", new String[]{"" + remoteCourseId});
            retval = c.moveToNext();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return retval;
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    /**
     * Creates a new helper on every call and opens a writable database; returns this so that new
     * CoursesDAO(ctx).open() can be chained.
     */
    public CoursesDAO open() {
        dbHelper = new DatabaseHelper(ctx);
        db = dbHelper.getWritableDatabase();
        return this;
    }

}
