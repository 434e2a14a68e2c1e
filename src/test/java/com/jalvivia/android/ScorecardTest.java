/*
 * Tests Scorecard, the hole score entry: what it shows, what it saves to tee_hole_score and
 * rounds, how it moves between holes and segments, the round-completed path and its error report.
 * Rounds are built through the real screens: pineHills downloads the course, newRound drives
 * ScoringSetup, and distanceScreen opens DistanceActivity with its location service bound. Views
 * are checked with text and the database with row. P, click, text, prefs, newRound, distanceScreen
 * and row are static so ScorecardFullTest can reuse them.
 */
package com.jalvivia.android;

import static com.jalvivia.android.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvivia.android.common.BackgroundLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import stubserver.StandInServer;

/** The hole score entry (Scorecard): entry, saving, moving, round completed and its error report. */
@RunWith(RobolectricTestRunner.class)
public class ScorecardTest {

    /**
     * Prefix of this app's intent extra keys.
     */
    static final String P = "com.jalvivia.android.";

    /** Pine Hills (1001) downloaded: its local segments, the front (remote 501) first. */
    static CourseSegment[] pineHills() {
        Context app = RuntimeEnvironment.getApplication();
        // Points the app at the Fixtures host before course 1001 is downloaded into local course
        // 1. The two segments are then ordered so the one with remote id 501 comes first, whatever
        // order the query returns.
        Fixtures.host();
        Fixtures.downloadCourse(1001);
        CourseSegmentDAO dao = new CourseSegmentDAO(app).open();
        CourseSegment[] segs = dao.findByCourseId(1);
        dao.close();
        return segs[0].getRemoteSegmentId() == 501 ? segs : new CourseSegment[] { segs[1], segs[0] };
    }

    /**
     * Picks Front then Back of Pine Hills and the given tee on the scoring setup, with the extras
     * SegmentChoice sends, and returns the intent ScoringSetup starts the distance screen with.
     */
    static Intent newRound(String tee) {
        Context app = RuntimeEnvironment.getApplication();
        CourseSegment[] segs = pineHills();
        // These extras are the ones SegmentChoice sends: local course 1, front and back segments
        // in play order, and starting hole 1.
        Intent setup = new Intent(app, ScoringSetup.class)
                .putExtra(P + "course_id", 1).putExtra(P + "course_name", "Pine Hills Golf Club")
                .putExtra(P + "enable_scoring", true).putExtra(P + "starting_hole", 1)
                .putExtra(P + "segment_id1", segs[0].getSegmentId()).putExtra(P + "segment_name1", "Front")
                .putExtra(P + "segment_remote_id1", 501)
                .putExtra(P + "segment_id2", segs[1].getSegmentId()).putExtra(P + "segment_name2", "Back")
                .putExtra(P + "segment_remote_id2", 502);
        ScoringSetup scoring = Robolectric.buildActivity(ScoringSetup.class, setup).setup().get();
        Spinner tees = scoring.findViewById(R.id.Spinner01);
        // Selects the spinner item whose teeColor equals the name; with no match the default
        // selection stays.
        for (int i = 0; i < tees.getCount(); i++) {
            if (tee.equals(((ScoringSetup.TeeChoice) tees.getItemAtPosition(i)).teeColor)) {
                tees.setSelection(i);
            }
        }
        idle();
        // Done creates the round, round 1 in a fresh database, and starts the distance screen; its
        // intent is returned without starting it.
        click(scoring, R.id.done);
        return shadowOf(scoring).getNextStartedActivity();
    }

    /** Starts the distance screen as ScoringSetup does, with its location service bound. */
    static DistanceActivity distanceScreen(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        // The service is created by hand, and its binder is registered with the shadow application
        // so bindService from the distance screen connects to it.
        BackgroundLocationService service = Robolectric.buildService(BackgroundLocationService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackgroundLocationService.class), service.onBind(new Intent()));
        DistanceActivity distance = Robolectric.buildActivity(DistanceActivity.class, intent).setup().get();
        idle();
        return distance;
    }

    /** Clicks the distance screen's scorecard button and returns the intent it starts Scorecard with. */
    static Intent scorecardButton(DistanceActivity distance) {
        // The button must start Scorecard; the intent carries the current hole and segment.
        click(distance, R.id.showScorecardButton);
        Intent toCard = shadowOf(distance).getNextStartedActivity();
        assertEquals(Scorecard.class.getName(), toCard.getComponent().getClassName());
        return toCard;
    }

    static void click(Activity a, int id) {
        // idle runs whatever the click posted, so the next read sees its effect.
        a.findViewById(id).performClick();
        idle();
    }

    static String text(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // Texts are joined by "|"; an empty view adds an empty part, as in "2|2|5|5|7||21".
            b.append(b.length() > 0 ? "|" : "").append(((TextView) a.findViewById(id)).getText());
        }
        return b.toString();
    }

    static void prefs(boolean on, String... stats) {
        for (String s : stats) {
            // Each stat is turned on or off under "stat_" plus its name; commit writes before the
            // screen reads it.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("stat_" + s, on).commit();
        }
    }

    /** The named columns of the first row the query gives, joined by spaces. */
    static String row(String columns, String from) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // columns and from go straight into the SQL. Only the first row is read, and the assertion
        // fails with from as its message when there is none.
        Cursor c = db.getReadableDatabase().rawQuery("select " + columns + " from " + from, null);
        assertTrue(from, c.moveToFirst());
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < c.getColumnCount(); i++) {
            // A NULL column is appended as the text "null", so "4 2 ... 250 null" shows an unset
            // shot_shape.
            b.append(i > 0 ? " " : "").append(c.isNull(i) ? null : c.getString(i));
        }
        c.close();
        db.close();
        return b.toString();
    }

    @Test
    public void holeScoreEntryFromTheDistanceScreenSavesTheHoleAndPlaysTheNext() {
        prefs(true, "putts", "chips", "penaltyStrokes", "mulligans", "sandShots", "sandSave", "playableDrive",
                "hitFairway", "clubOffTee", "distanceOffTee");
        DistanceActivity distance = distanceScreen(newRound("Blue"));
        Intent toCard = scorecardButton(distance);
        ActivityController<Scorecard> controller = Robolectric.buildActivity(Scorecard.class, toCard).setup();
        Scorecard card = controller.get();
        assertEquals("Hole 1|Par 4|385 y|Blue Tees|Front Course|Play Hole: 1",
                text(card, R.id.holeNum, R.id.par, R.id.distance, R.id.teeColor, R.id.segmentName, R.id.Next));
        // Hit fairway is turned on above, so its row shows; shot shape is not, so its row is gone.
        assertEquals(View.VISIBLE, card.findViewById(R.id.hitFwyRow).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.shotShpRow).getVisibility());

        // On an unscored hole, the increase gives par + 1 = 5 and the putts row gives 2 putts.
        click(card, R.id.scoreInc);                 // unset: par + 1
        click(card, R.id.puttsRow);                 // unset: 2 putts
        CheckBox gir = card.findViewById(R.id.girCheck);
        assertEquals(" 5 |Play Next Hole", text(card, R.id.scoreValue, R.id.Next));
        // GIR follows strokes minus putts: 5 − 2 = 3 shots to a par 4 is not in regulation, while
        // 4 − 2 = 2 is.
        assertFalse(gir.isChecked());               // 3 shots to the green of a par 4
        click(card, R.id.scoreDec);
        assertTrue(gir.isChecked());                // 2 shots: green in regulation
        // Penalty is tapped twice, so 2 is saved; sand save is checked and playable drive set off,
        // saved as 1 and 0.
        for (int id : new int[] { R.id.chipsInc, R.id.penaltyInc, R.id.penaltyInc, R.id.mulligansInc,
                R.id.sshotsInc, R.id.sandSaveCheck, R.id.playbleDriveCheckOff }) {
            click(card, id);
        }
        ((Spinner) card.findViewById(R.id.hitFwySpinner)).setSelection(2);   // Miss Right
        ((Spinner) card.findViewById(R.id.teeClubSpinner)).setSelection(1);  // Driver
        ((TextView) card.findViewById(R.id.teeDistValue)).setText("250");
        idle();

        click(card, R.id.Next);
        assertTrue(card.isFinishing());
        // Next saves the hole and finishes with result code 1, which tells the distance screen to
        // play the next hole.
        assertEquals(1, shadowOf(card).getResultCode());
        Intent result = shadowOf(card).getResultIntent();
        controller.pause().stop().destroy();
        assertEquals("4 2 1 1 2 1 1 1 0 2 1 250 null", row("strokes, putts, gir, chips, penalty_strokes, mulligans,"
                + " sand_shots, sand_save, playable_drive, hit_fairway, club_off_tee, distance_off_tee, shot_shape",
                "tee_hole_score where hole_num=1 and fk_local_tee_score_id=1"));
        // The round's totals follow the one scored hole: 1 hole, 4 strokes, 2 putts, 1 GIR, 250
        // drive, one miss right. dirty is 1, so the round needs a sync.
        assertEquals("1 4 2 1 250 1 1", row("holes_scored, total_score, total_putts, total_gir, total_drive_dist,"
                + " hit_fairway_miss_right, dirty", "rounds where _id=1"));

        // the distance screen acts on the result: it moves to hole 2, where its scorecard opens
        shadowOf(distance).receiveResult(toCard, 1, result);
        idle();
        assertEquals(2, scorecardButton(distance).getIntExtra(P + "holeNum", 0));
    }

    @Test
    public void roundCompletedOnTheLastHoleOpensTheFullCardOfTheRound() {
        DistanceActivity distance = distanceScreen(newRound("Blue"));
        // Going back from hole 1 wraps to the last hole of the round, hole 9 of the back segment,
        // where the round-completed option shows.
        click(distance, R.id.previousHoleButton);   // from hole 1 to the back segment's hole 9
        ActivityController<Scorecard> controller =
                Robolectric.buildActivity(Scorecard.class, scorecardButton(distance)).setup();
        Scorecard card = controller.get();
        assertEquals("Hole 9|Back Course", text(card, R.id.holeNum, R.id.segmentName));
        assertEquals(View.VISIBLE, card.findViewById(R.id.roundCompletedLayout).getVisibility());
        // From unscored, the increase gives par + 1; the full card later shows a total of 5.
        click(card, R.id.scoreInc);
        click(card, R.id.roundCompleted);
        controller.pause().stop();

        Intent toMain = shadowOf(card).getNextStartedActivity();
        assertEquals(TabMain.class.getName(), toMain.getComponent().getClassName());
        // Completing the round goes back to the main screen with CLEAR_TOP. Created with that
        // intent, the main screen opens the round's full card itself.
        assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        TabMain main = Robolectric.buildActivity(TabMain.class, toMain).setup().get();
        Intent toFull = shadowOf(main).getNextStartedActivity();
        assertEquals(ScorecardFull.class.getName(), toFull.getComponent().getClassName());
        ScorecardFull full = ScorecardFullTest.fullCard(toFull).get();
        assertEquals("Pine Hills Golf Club|5|Resume Play", text(full, R.id.course_name, R.id.scoreSum,
                R.id.done_play_button));
    }

    @Test
    public void diagnosticsReportAFailedSetUpToTheErrorServer() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        CourseSegment[] segs = pineHills();
        // a round on a tee without hole details: the hole entry has no hole to show
        RoundDAO rounds = new RoundDAO(app);
        // Only a front segment is given; -1 is passed for both back segment values. A tee score is
        // added for the segment's first tee, but no hole scores, so hole 1 has nothing to show.
        int roundId = rounds.insertRound(1, "Pine Hills Golf Club", segs[0].getSegmentId(), 501, "Front", -1, -1, null);
        rounds.insertTeeScore(roundId, new ScorecardDAO(app).findTeesForSegment(segs[0].getSegmentId()).get(0).localId,
                segs[0].getSegmentId(), "Front");
        // Counts the reports already on the server, so only this test's report is read.
        int before = StandInServer.errorReports().size();
        Intent intent = new Intent(app, Scorecard.class).putExtra(P + "round_id", roundId)
                .putExtra(P + "player1Id", rounds.getDefaultPlayer()).putExtra(P + "holeNum", 1)
                .putExtra(P + "currentSegment", segs[0].getSegmentId())
                .putExtra("com.jalvivia.com.from_dist_activity", true);
        Scorecard card = Robolectric.buildActivity(Scorecard.class, intent).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Scorecard Error", shadowOf(dialog).getTitle().toString());
        List<Map<String, String>> reports = StandInServer.errorReports();
        // The report is posted in the background; the loop waits up to 200 × 50 ms for it.
        for (int i = 0; i < 200 && reports.size() == before; i++) {
            Thread.sleep(50);
            reports = StandInServer.errorReports();
        }
        // The report lists what Scorecard found: the round loaded, the back segment name empty,
        // and the back tee score and hole score absent, followed by the device fields.
        assertEquals("{round_id=" + roundId + ", round=not_null, remote_course=1001, segmentNameFront=Front,"
                + " segmentNameBack=, teeScoreFront_tee=Blue, teeScoreBack=was_null, teeHoleScore=was_null, manufac="
                + Build.MANUFACTURER + ", model=" + Build.MODEL + ", version=35}", reports.get(before).toString());
        // OK on the error dialog finishes the entry.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(card.isFinishing());
    }

    @Test
    public void statRowsAndDistancesFollowThePreferences() {
        newRound("Blue");
        // Hole 2 gets 4 strokes and 2 putts, so the round has putts data even though putts is not
        // turned on in this test.
        ScorecardFullTest.score(new int[] { 2, 4, 2, 0 });
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("distance_preference", "meters").commit();
        prefs(true, "distanceOffTee", "chips");
        // as the full card's Edit opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Scorecard.class).putExtra(P + "round_id", 1)
                .putExtra(P + "player1Id", 1).putExtra(P + "holeNum", 1).putExtra(P + "currentSegment", 1);
        ActivityController<Scorecard> controller = Robolectric.buildActivity(Scorecard.class, intent).setup();
        Scorecard card = controller.get();
        // 385 yards shown in meters: 385 × 0.9144 = 352.04, shown as 352.
        assertEquals("352 m| 0 ", text(card, R.id.distance, R.id.chipsValue));
        // a stat turned off stays shown while the round has data for it
        int[] rows = { R.id.puttsRow, R.id.chipsRow, R.id.teeDistRow, R.id.sshotRow };
        // Putts shows because the round has putts data; chips and tee distance show because they
        // are on; sand shots has neither, so its row is gone.
        int[] shown = { View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE };
        for (int i = 0; i < rows.length; i++) {
            assertEquals(shown[i], card.findViewById(rows[i]).getVisibility());
        }
        // Decreasing chips from 0 leaves it unset, saved as NULL.
        click(card, R.id.chipsDec);                 // below zero clears it
        ((TextView) card.findViewById(R.id.teeDistValue)).setText("200");
        // 200 m typed is saved in yards: 200 ÷ 0.9144 = 218.7, stored as 219. Hole 2 then shows
        // its saved 4 and an empty distance.
        click(card, R.id.nextScore);
        assertEquals("Hole 2| 4 |", text(card, R.id.holeNum, R.id.scoreValue, R.id.teeDistValue));
        assertEquals("null 219", row("chips, distance_off_tee", "tee_hole_score where hole_num=1 and fk_local_tee_score_id=1"));
    }

    @Test
    public void aTeeWithoutDetailsGetsLocalScorecardsForTheRound() {
        DistanceActivity distance = distanceScreen(newRound("Black"));
        Scorecard card = Robolectric.buildActivity(Scorecard.class, scorecardButton(distance)).setup().get();
        // The Black tee has no hole details, so par and distance show dashes.
        assertEquals("Hole 1|Par -|- y|Black Tees", text(card, R.id.holeNum, R.id.par, R.id.distance, R.id.teeColor));
        // A local scorecard is created for each segment of the round. The front's, for remote
        // segment 501, is dirty, not created by remote, and has 9 holes.
        assertEquals("1 0 9 501", row("s.dirty, s.created_by_remote, s.segment_holes, s.remote_segment_id",
                "scorecard s, tee t where t.fk_local_scorecard_id=s._id and tee_name='Black' order by s._id"));
        // The scorecard with remote id 9502 is the back segment's (remote 502) and is stored clean
        // and as created by remote.
        assertEquals("0 1 502", row("dirty, created_by_remote, remote_segment_id",
                "scorecard where remote_scorecard_id=9502"));
    }

    @Test
    public void aUnitChangedWhileTheHoleIsPausedIsShownAndSavedRight() {
        newRound("Blue");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Scorecard.class).putExtra(P + "round_id", 1)
                .putExtra(P + "player1Id", 1).putExtra(P + "holeNum", 1).putExtra(P + "currentSegment", 1);
        ActivityController<Scorecard> controller = Robolectric.buildActivity(Scorecard.class, intent).setup();
        Scorecard card = controller.get();
        ((TextView) card.findViewById(R.id.teeDistValue)).setText("250");
        // The unit is changed to meters while the entry is paused, with 250 yards typed but not
        // saved.
        controller.pause();
        PreferenceManager.getDefaultSharedPreferences(card).edit().putString("distance_preference", "meters").commit();
        controller.resume();
        // On resume, the hole distance and the typed value are shown in meters: 250 × 0.9144 =
        // 228.6, shown as 229.
        assertEquals("352 m|229", text(card, R.id.distance, R.id.teeDistValue));
        click(card, R.id.nextScore);
        // Saving converts back, so the stored value is the 250 yards first typed.
        assertEquals("250", row("distance_off_tee", "tee_hole_score where hole_num=1 and fk_local_tee_score_id=1"));
    }
}
