package com.jalvivia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Screens from other versions of the app, started with the extras their code reads. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest {

    @Test
    public void fullCard2ShowsTheRoundsHolesAndStatsAndItsEditButtonOpensScorecard3() {
        // Turning on stat_distanceOffTee adds a TDist row under the Score row of the full card.
        int roundId = scoredRoundWithA250YardDrive().id;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("stat_distanceOffTee", true).commit();
        ScorecardFull2 full = Robolectric.buildActivity(ScorecardFull2.class, card(roundId)).setup().get();
        assertEquals("Pine Hills Golf Club", text(full, R.id.course_name));
        assertEquals("1 2 3 4 5 6 7 8 9 Out", row(full, R.id.hole1, R.id.hole2, R.id.hole3, R.id.hole4, R.id.hole5,
                R.id.hole6, R.id.hole7, R.id.hole8, R.id.hole9, R.id.hole_sum));
        assertEquals("4 3 5 4 4 3 4 5 4 36", row(full, R.id.par1, R.id.par2, R.id.par3, R.id.par4, R.id.par5,
                R.id.par6, R.id.par7, R.id.par8, R.id.par9, R.id.par_sum));
        // The front-nine yardages add up to 3319, and the pars 4+3+5+4+4+3+4+5+4 to 36.
        assertEquals("385 172 520 402 356 190 418 505 371 3319", row(full, R.id.yards1, R.id.yards2, R.id.yards3,
                R.id.yards4, R.id.yards5, R.id.yards6, R.id.yards7, R.id.yards8, R.id.yards9, R.id.yards_sum));
        // In the TDist row only hole 1 has a value; the eight empty cells each add a bare space
        // and one more space comes before the sum, which gives the nine spaces between the two
        // 250s.
        assertEquals("Score 4 4 4 4 4 4 4 4 4 36|TDist 250         250", cells(full, R.id.statLabel, R.id.stat1_1, R.id.stat1_2, R.id.stat1_3, R.id.stat1_4,
                R.id.stat1_5, R.id.stat1_6, R.id.stat1_7, R.id.stat1_8, R.id.stat1_9, R.id.stat1_sum));
        // Nine holes at 4 make 36, level with a par of 36, shown as E.
        assertEquals("36 E", row(full, R.id.scoreSum, R.id.toPar));

        full.findViewById(R.id.editHole).performClick();
        Intent edit = shadowOf(full).getNextStartedActivity();
        assertEquals(Scorecard3.class.getName(), edit.getComponent().getClassName());
        // The edit button opens the hole editor at hole 1.
        assertEquals(1, edit.getIntExtra("com.jalvivia.android.holeNum", 0));
    }

    @Test
    public void fullCard2ShowsTheSecondNinesTotals() {
        ScorecardFull2 full = Robolectric.buildActivity(ScorecardFull2.class, card(writeRound(true))).setup().get();
        // The flip button switches the card to the back nine, whose sum column is labelled In.
        full.findViewById(R.id.flip).performClick();
        assertEquals("In 36 3334", row(full, R.id.hole_sum, R.id.par_sum, R.id.yards_sum));
    }

    @Test
    public void scorecard3EntersAndSavesAHoleScore() {
        int roundId = writeRound();
        ActivityController<ScorecardFull2> full = Robolectric.buildActivity(ScorecardFull2.class, card(roundId)).setup();
        full.get().findViewById(R.id.editHole).performClick();
        Intent edit = shadowOf(full.get()).getNextStartedActivity();
        ActivityController<Scorecard3> hole = Robolectric.buildActivity(Scorecard3.class, edit).setup();
        // On hole 1, par 4, one tap on the increment shows 5.
        hole.get().findViewById(R.id.scoreInc).performClick();
        assertEquals(" 5 ", text(hole.get(), R.id.scoreValue));
        hole.get().findViewById(R.id.Next).performClick();
        assertTrue(hole.get().isFinishing());
        // The editor is destroyed before its result reaches the card, in the order a device would
        // use.
        hole.pause().stop().destroy();

        // Hands the editor's result code and intent to the full card as if it had returned from
        // startActivityForResult.
        shadowOf(full.get()).receiveResult(edit, shadowOf(hole.get()).getResultCode(), shadowOf(hole.get()).getResultIntent());
        // Pause and resume make the card reload the round from the database.
        full.pause().resume();
        assertEquals("5", text(full.get(), R.id.scoreSum));
        // Only hole 1 has a score, 5 against its par of 4, so the round stands at +1.
        assertEquals("+1", text(full.get(), R.id.toPar));
    }

    @Test
    public void scorecard2ShowsTheHolesStatsAndSavesThem() {
        int roundId = writeRound();
        // stat_putts adds a Putts row after the Score row.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("stat_putts", true).commit();
        // The stored round gives the primary player and the front segment that the editor's extras
        // need.
        Round round = new RoundDAO(RuntimeEnvironment.getApplication()).getRoundDetails(roundId);
        Intent hole = new Intent(RuntimeEnvironment.getApplication(), Scorecard2.class)
                .putExtra("com.jalvivia.android.round_id", roundId)
                .putExtra("com.jalvivia.android.player1Id", round.getPrimaryPlayerId())
                .putExtra("com.jalvivia.android.holeNum", 1)
                .putExtra("com.jalvivia.android.currentSegment", round.localSegmentIdFront);
        Scorecard2 entry = Robolectric.buildActivity(Scorecard2.class, hole).setup().get();
        assertEquals("Hole 1 Par 4 385 y", row(entry, R.id.holeNum, R.id.par, R.id.distance));
        // "--" is what an empty stat shows.
        assertEquals("Score --|Putts --", cells(entry, R.id.statName, R.id.statNumberValue));
        entry.findViewById(R.id.b5).performClick();
        // The first number pressed fills Score, the second fills Putts.
        entry.findViewById(R.id.b2).performClick();
        assertEquals("Score 5|Putts 2", cells(entry, R.id.statName, R.id.statNumberValue));

        // The round is read again from the database, which shows both values were saved with no
        // further step.
        TeeHoleScore saved = new RoundDAO(RuntimeEnvironment.getApplication()).getRoundDetails(roundId)
                .getTeeHoleScore(round.getPrimaryPlayerId(), round.localSegmentIdFront, 1);
        assertEquals("5 2", saved.getStat("strokes") + " " + saved.getStat("putts"));
    }

    @Test
    public void teeSetupShowsTheCourseAndItsSegments() {
        Intent setup = new Intent(RuntimeEnvironment.getApplication(), TeeSetup.class)
                .putExtra("com.jalvivia.android.course_id", 1)
                .putExtra("com.jalvivia.android.course_name", "Pine Hills Golf Club")
                .putExtra("com.jalvivia.android.segment_id1", 1)
                .putExtra("com.jalvivia.android.segment_name1", "Front")
                .putExtra("com.jalvivia.android.segment_id2", 2)
                .putExtra("com.jalvivia.android.segment_name2", "Back")
                .putExtra("com.jalvivia.android.starting_hole", 1);
        TeeSetup tees = Robolectric.buildActivity(TeeSetup.class, setup).setup().get();
        // The two segment names are joined with '/'.
        assertEquals("Pine Hills Golf Club Front/Back", row(tees, R.id.courseName, R.id.segmentNames));
    }

    @Test
    public void foodOfferShowsItsTextAndCloses() {
        Intent offer = new Intent(RuntimeEnvironment.getApplication(), FoodOfferActivity.class)
                .putExtra("fooddescription", "Burger and a drink, $9 at the turn");
        FoodOfferActivity food = Robolectric.buildActivity(FoodOfferActivity.class, offer).setup().get();
        assertEquals("Burger and a drink, $9 at the turn", text(food, R.id.TvFoodspecialDescription));
        food.findViewById(R.id.IBFoodofferClose).performClick();
        assertTrue(food.isFinishing());
    }

    @Test
    public void foodSpecialShowsItsImageATapOpensItsLinkAndCloseFinishes() {
        Fixtures.host();
        androidImageContent();
        Intent special = new Intent(RuntimeEnvironment.getApplication(), FoodspecialImageActivity.class)
                .putExtra("foodspecialimageurl", "http://www.golfservice.example/ads/ad.png")
                .putExtra("imageclickurl", "http://www.golfservice.example/ads/click.html?ad_id=food");
        FoodspecialImageActivity food = Robolectric.buildActivity(FoodspecialImageActivity.class, special).setup().get();
        ImageView image = food.findViewById(R.id.IvFoodofferimageimage);
        Fixtures.waitFor(() -> image.getDrawable() != null);
        // A width of 320 shows the bitmap was decoded from the served image.
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The latest dialog is no longer showing once the image has arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        image.performClick();
        Intent link = shadowOf(food).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://www.golfservice.example/ads/click.html?ad_id=food",
                link.getAction() + " " + link.getDataString());
        food.findViewById(R.id.IBFoodofferimageClose).performClick();
        assertTrue(food.isFinishing());
    }

    @Test
    public void foodSpecialWithoutALinkIgnoresATap() {
        // Started with no extras, so there is no link for a tap to open.
        FoodspecialImageActivity food = Robolectric.buildActivity(FoodspecialImageActivity.class).setup().get();
        food.findViewById(R.id.IvFoodofferimageimage).performClick();
        assertNull(shadowOf(food).getNextStartedActivity());
    }

    /**
     * URL.getContent() of an image gives its stream on a device, which has no content handlers for
     * images; the JDK's gives an ImageProducer. Makes the JDK answer as a device does.
     */
    static void androidImageContent() {
        try {
            // Returning null for non-image types leaves the JDK's usual handling of other content
            // in place.
            URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null : new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier test in this JVM
        }
    }

    static Intent card(int roundId) {
        return new Intent(RuntimeEnvironment.getApplication(), ScorecardFull2.class)
                .putExtra("com.jalvivia.android.round_id", roundId);
    }

    /** The texts of these views in each row of a list screen's list. */
    static String cells(android.app.ListActivity screen, int... ids) {
        ListView list = screen.getListView();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int j = 0; j < ids.length; j++) {
                // Cells in a row are separated by spaces and rows by '|', with nothing before the
                // first cell; every id must name a TextView in each row.
                b.append(j > 0 ? " " : i > 0 ? "|" : "").append(((TextView) row.findViewById(ids[j])).getText());
            }
        }
        return b.toString();
    }

    static int writeRound() {
        return writeRound(false);
    }

    /** Course 1001 downloaded and a round on its front nine (and back nine) written as ScoringSetup.setupRound does. */
    static int writeRound(boolean bothNines) {
        // The course must be downloaded before writing, and the first course in the database is
        // taken as course 1001.
        Fixtures.host();
        Fixtures.downloadCourse(1001);
        Context app = RuntimeEnvironment.getApplication();
        CoursesDAO courses = new CoursesDAO(app).open();
        Course course = courses.getAllCourses().get(0);
        courses.close();
        CourseSegment front = nine(course.getCourseId(), 501);
        CourseSegment back = bothNines ? nine(course.getCourseId(), 502) : null;
        RoundDAO rounds = new RoundDAO(app);
        // For a front-nine-only round, the back-nine id and remote id are -1 and its name is null.
        int roundId = rounds.insertRound(course.getCourseId(), course.getCourseName(), front.getSegmentId(),
                front.getRemoteSegmentId(), front.getSegmentName(), back == null ? -1 : back.getSegmentId(),
                back == null ? -1 : back.getRemoteSegmentId(), back == null ? null : back.getSegmentName());
        // Each nine gets a tee score and its hole scores, using the first tee found for that
        // segment.
        for (CourseSegment s : back == null ? List.of(front) : List.of(front, back)) {
            int teeId = new ScorecardDAO(app).findTeesForSegment(s.getSegmentId()).get(0).localId;
            int teeScoreId = rounds.insertTeeScore(roundId, teeId, s.getSegmentId(), s.getSegmentName());
            rounds.insertTeeHoleScore(roundId, teeId, teeScoreId);
        }
        return roundId;
    }

    /** A round on course 1001's front nine, each hole in 4, hole 1 with a 250-yard drive. */
    static Round scoredRoundWithA250YardDrive() {
        int roundId = OtherVersionsTest.writeRound();
        RoundDAO rounds = new RoundDAO(RuntimeEnvironment.getApplication());
        Round round = rounds.getRoundDetails(roundId);
        int player = round.getPrimaryPlayerId();
        for (int h = 1; h <= 9; h++) {
            TeeHoleScore hole = round.getTeeHoleScore(player, round.localSegmentIdFront, h);
            // Every hole gets 4 strokes, but only hole 1 records a drive, which makes 250 yards
            // the average drive.
            hole.setStat("strokes", 4);
            if (h == 1) {
                hole.setStat("clubOffTee", TeeHoleScore.DRIVER_CLUB_VALUE);
                hole.setStat("distanceOffTee", 250);
            }
            // Each hole is saved separately, one updateRound call per hole.
            rounds.updateRound(round, player, hole);
        }
        return round;
    }

    /** A segment of a downloaded course 1001: "Front" (remote id 501) or "Back" (502). */
    static CourseSegment nine(int localCourseId, int remoteId) {
        CourseSegmentDAO segments = new CourseSegmentDAO(RuntimeEnvironment.getApplication()).open();
        try {
            // The first segment whose remote id matches is returned; the DAO is closed in finally,
            // even when no segment matches and the AssertionError is thrown.
            for (CourseSegment s : segments.findByCourseId(localCourseId)) {
                if (s.getRemoteSegmentId() == remoteId) {
                    return s;
                }
            }
            throw new AssertionError("no segment " + remoteId);
        } finally {
            segments.close();
        }
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String row(android.app.Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // Texts are joined with single spaces, the first without a leading space.
            b.append(b.length() > 0 ? " " : "").append(text(a, id));
        }
        return b.toString();
    }

    @Test
    public void fullCard2FollowsTheEditorToTheOtherNineAndRecycledRowsDropTheirIcons() {
        // An 18-hole round where every hole has 4 strokes and a hit fairway.
        int roundId = RoundListTest.saveRound("Pine Hills", RoundListTest.day(2014, 2, 5), 18, (h, s) -> {
            s.setStat("strokes", 4);
            s.setStat("hitFairway", 1);
        });
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("stat_hitFairway", true).commit();
        ScorecardFull2 full = Robolectric.buildActivity(ScorecardFull2.class, card(roundId)).setup().get();
        full.findViewById(R.id.editHole).performClick();
        Intent edit = shadowOf(full).getNextStartedActivity();
        // Result code 2 with hole 12 of segment 501 makes the card show the nine holding hole 12:
        // first column 10, sum column In, and the edit button labelled Edit: 12.
        shadowOf(full).receiveResult(edit, 2, new Intent().putExtra("com.jalvivia.android.holeNumber", 12)
                .putExtra("com.jalvivia.android.segmentId", 501));
        assertEquals("10 In Edit: 12", row(full, R.id.hole1, R.id.hole_sum, R.id.editHole));

        ListView list = full.getListView();
        View row = list.getAdapter().getView(1, null, list);
        // Row 1, built from scratch, carries an icon on its first hole cell.
        assertNotNull(((TextView) row.findViewById(R.id.stat1_1)).getCompoundDrawables()[0]);
        // Reusing that view for row 0 removes the icon, so recycled rows do not keep another row's
        // icon.
        row = list.getAdapter().getView(0, row, list);
        assertNull(((TextView) row.findViewById(R.id.stat1_1)).getCompoundDrawables()[0]);
    }

    @Test
    public void scorecard3ShowsAndSavesTheHoleInAUnitChangedWhilePaused() {
        int roundId = writeRound();
        ActivityController<ScorecardFull2> full = Robolectric.buildActivity(ScorecardFull2.class, card(roundId)).setup();
        full.get().findViewById(R.id.editHole).performClick();
        ActivityController<Scorecard3> hole = Robolectric.buildActivity(Scorecard3.class,
                shadowOf(full.get()).getNextStartedActivity()).setup();
        ((TextView) hole.get().findViewById(R.id.teeDistValue)).setText("250");
        // The unit is changed while the editor is paused, so resume must pick it up.
        hole.pause();
        PreferenceManager.getDefaultSharedPreferences(hole.get()).edit().putString("distance_preference", "meters").commit();
        hole.resume();
        // Hole 1's 385 yards is 352 m, and the typed 250 is converted to 229 (228.6).
        assertEquals("352 m 229", row(hole.get(), R.id.distance, R.id.teeDistValue));
        hole.get().findViewById(R.id.nextScore).performClick();
        Round round = new RoundDAO(hole.get()).getRoundDetails(roundId);
        // Moving on saves the tee distance as 250, the value typed before the unit changed, even
        // though 229 was showing.
        assertEquals(Integer.valueOf(250), round.getTeeHoleScore(round.getPrimaryPlayerId(), round.localSegmentIdFront, 1)
                .getStat("distanceOffTee"));
    }
}
