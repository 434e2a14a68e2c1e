/*
 * Tests the full card, ScorecardFull, opened from the Scores list and from the distance screen:
 * segment and nine labels, per-hole colours, summary stats, paging between segments, editing
 * through Scorecard and resuming play. Rounds come from ScorecardTest.newRound and are scored
 * through RoundDAO by score. Views are then read with ScorecardTest.text and the colour and
 * drawable helpers, which ScorecardTest also uses.
 */
package com.jalvivia.android;

import static com.jalvivia.android.ScorecardTest.P;
import static com.jalvivia.android.ScorecardTest.click;
import static com.jalvivia.android.Fixtures.idle;
import static com.jalvivia.android.ScorecardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The full card (ScorecardFull): nines, colours, summary, paging, edit and resume. */
@RunWith(RobolectricTestRunner.class)
public class ScorecardFullTest {

    /** Starts the full card and waits for its round to load and fill the card. */
    static ActivityController<ScorecardFull> fullCard(Intent intent) {
        // The done button stays INVISIBLE until the round has loaded and filled the card. The loop
        // runs the main looper and sleeps up to 200 × 20 ms, about 4 s. If the button never
        // appears it returns anyway, and the following assertions fail.
        ActivityController<ScorecardFull> controller = Robolectric.buildActivity(ScorecardFull.class, intent).setup();
        View done = controller.get().findViewById(R.id.done_play_button);
        for (int i = 0; i < 200 && done.getVisibility() == View.INVISIBLE; i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        return controller;
    }

    /** Scores holes of round 1's front segment through RoundDAO: {hole, strokes, putts, gir}. */
    static void score(int[]... holes) {
        RoundDAO dao = new RoundDAO(RuntimeEnvironment.getApplication());
        // Round 1 is the first round in a fresh database, the one newRound creates. Each array is
        // {hole, strokes, putts, gir}; gir is only set when its flag is 1 and otherwise left as it
        // is. Every hole is saved with its own updateRound call.
        Round round = dao.getRoundDetails(1);
        for (int[] h : holes) {
            TeeHoleScore hole = round.getTeeHoleScore(round.getPrimaryPlayerId(), round.localSegmentIdFront, h[0]);
            hole.setStat("strokes", h[1]);
            hole.setStat("putts", h[2]);
            if (h[3] == 1) {
                hole.setStat("gir", 1);
            }
            dao.updateRound(round, round.getPrimaryPlayerId(), hole);
        }
    }

    static int colour(Activity a, int id) {
        // The view's background must be a ColorDrawable, as the score cells and the sync strip
        // are.
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void fullCardFromTheScoresListShowsPagesEditsAndResumes() {
        TabMain main = Fixtures.launch();
        ScorecardTest.newRound("Blue");
        // pars 4 3 5 4 4: eagle, birdie, par, bogey, worse
        score(new int[] { 1, 2, 1, 1 }, new int[] { 2, 2, 1, 1 }, new int[] { 3, 5, 2, 1 },
                new int[] { 4, 5, 2, 0 }, new int[] { 5, 7, 2, 0 });
        RoundList list = Fixtures.openTab(main, "rounds", RoundList.class).get();
        ListView rows = list.getListView();
        // Row 0's view is taken from the adapter, not from the laid-out children, so the click
        // works even before the list is drawn.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
        ActivityController<ScorecardFull> controller = fullCard(shadowOf(list).getNextStartedActivity());
        ScorecardFull full = controller.get();

        // Opened from the list, the card starts on the front segment at hole 1 and offers Resume
        // Play.
        assertEquals("Pine Hills Golf Club|Segment: Front|Blue Tees|Edit: 1 |Resume Play", text(full,
                R.id.course_name, R.id.segmentName, R.id.teeName, R.id.editHole, R.id.done_play_button));
        assertEquals("1|9|Out|4|3|5|4|4|3|4|5|4|36", text(full, R.id.hole1, R.id.hole9, R.id.hole_sum, R.id.par1,
                R.id.par2, R.id.par3, R.id.par4, R.id.par5, R.id.par6, R.id.par7, R.id.par8, R.id.par9, R.id.par_sum));
        // Front total 2 + 2 + 5 + 5 + 7 = 21. Hole 6 is unscored, so its cell is empty.
        assertEquals("2|2|5|5|7||21", text(full, R.id.score1, R.id.score2, R.id.score3, R.id.score4, R.id.score5,
                R.id.score6, R.id.score_sum));
        int[] colours = { R.color.eagleColor, R.color.birdieColor, R.color.girGreen, R.color.bogeyColor,
                R.color.dblBogeyColor };
        int[] cells = { R.id.score1, R.id.score2, R.id.score3, R.id.score4, R.id.score5 };
        for (int i = 0; i < cells.length; i++) {
            assertEquals(full.getColor(colours[i]), colour(full, cells[i]));
        }
        // Par for the five holes is 4 + 3 + 5 + 4 + 4 = 20, so +1. Putts 1 + 1 + 2 + 2 + 2 = 8
        // over 5 holes gives 1.6, and GIR 3 of 5 gives 60%.
        assertEquals("21|+1|1.6|60%", text(full, R.id.scoreSum, R.id.toPar, R.id.stat3Value, R.id.statExtraValue));

        click(full, R.id.flip);                     // the back segment, as the back nine
        // On the back segment the second sum row reads TOT, and its value 21 is the round total
        // including the front.
        assertEquals("Segment: Back|1|In|36|TOT|21", text(full, R.id.segmentName, R.id.hole1, R.id.hole_sum,
                R.id.par_sum, R.id.hole_sum2, R.id.score_sum2));
        click(full, R.id.decHole);                  // back before hole 1: the front's hole 9
        assertEquals("Segment: Front|Out|Edit: 9 ", text(full, R.id.segmentName, R.id.hole_sum, R.id.editHole));

        // Edit: hole 9 scored, then on to the back's hole 1, and back to the card
        click(full, R.id.editHole);
        Intent toEdit = shadowOf(full).getNextStartedActivityForResult().intent;
        controller.pause().stop();
        // Edit opens Scorecard for a result at hole 9. Opened from the card, not from the distance
        // screen, it hides the Next button.
        ActivityController<Scorecard> edit = Robolectric.buildActivity(Scorecard.class, toEdit).setup();
        Scorecard card = edit.get();
        assertEquals("Hole 9|Front Course", text(card, R.id.holeNum, R.id.segmentName));
        assertEquals(View.INVISIBLE, card.findViewById(R.id.Next).getVisibility());
        // Tapping the score row on an unscored hole sets its par, 4.
        click(card, R.id.scoreRow);                 // par
        click(card, R.id.nextScore);
        assertEquals("Hole 1|Back Course| - ", text(card, R.id.holeNum, R.id.segmentName, R.id.scoreValue));
        // On the unscored back hole 1, the decrease gives par minus one, 3. Moving back to hole 9
        // shows the 4 saved there.
        click(card, R.id.scoreDec);                 // par - 1
        click(card, R.id.prevScore);
        assertEquals("Hole 9|Front Course| 4 ", text(card, R.id.holeNum, R.id.segmentName, R.id.scoreValue));
        click(card, R.id.nextScore);
        // Back ends the entry with result code 2. Robolectric does not pass the result on, so the
        // test hands it to the card before restarting it.
        card.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, shadowOf(card).getResultCode());
        Intent result = shadowOf(card).getResultIntent();
        edit.pause().stop().destroy();
        shadowOf(full).receiveResult(toEdit, 2, result);
        controller.restart().resume();
        idle();
        // The card returns on the back segment at the last hole edited. Back total 3; round total
        // 21 + 4 + 3 = 28, and the front alone becomes 21 + 4 = 25.
        assertEquals("Segment: Back|Edit: 1 |In|3|3|28", text(full, R.id.segmentName, R.id.editHole, R.id.hole_sum,
                R.id.score1, R.id.score_sum, R.id.score_sum2));
        click(full, R.id.flip);
        assertEquals("Segment: Front|Out|25", text(full, R.id.segmentName, R.id.hole_sum, R.id.score_sum));

        click(full, R.id.done_play_button);         // Resume
        Intent resume = shadowOf(full).getNextStartedActivity();
        assertEquals(DistanceActivity.class.getName(), resume.getComponent().getClassName());
        // Resume starts the distance screen with round 1, player 1, starting hole 1 and local
        // segments 1 and 2, and finishes the card.
        assertEquals("1 1 1 1 2 Pine Hills Golf Club", resume.getIntExtra(P + "round_id", 0) + " "
                + resume.getIntExtra(P + "player1Id", 0) + " " + resume.getIntExtra(P + "starting_hole", 0) + " "
                + resume.getIntExtra(P + "segment_id1", 0) + " " + resume.getIntExtra(P + "segment_id2", 0) + " "
                + resume.getStringExtra(P + "course_name"));
        assertTrue(full.isFinishing());
    }

    @Test
    public void fromTheDistanceScreenTheCardShowsTheTrackedStats() {
        // Only putts, hitFairway, clubOffTee and sandSave are tracked, so the stat table gets
        // exactly those four rows.
        ScorecardTest.prefs(true, "putts", "hitFairway", "clubOffTee", "sandSave");
        DistanceActivity distance = ScorecardTest.distanceScreen(ScorecardTest.newRound("Blue"));
        RoundDAO dao = new RoundDAO(RuntimeEnvironment.getApplication());
        Round round = dao.getRoundDetails(1);
        TeeHoleScore hole = round.getTeeHoleScore(1, round.localSegmentIdFront, 1);
        for (String[] stat : new String[][] { { "strokes", "4" }, { "putts", "2" }, { "gir", "1" },
                { "hitFairway", "2" }, { "clubOffTee", "1" }, { "sandSave", "0" } }) {
            hole.setStat(stat[0], Integer.parseInt(stat[1]));
        }
        dao.updateRound(round, 1, hole);

        // A long click opens the full card for a result. Opened this way it hides the done button.
        distance.findViewById(R.id.showScorecardButton).performLongClick();
        Intent toFull = shadowOf(distance).getNextStartedActivityForResult().intent;
        ScorecardFull full = fullCard(toFull).get();
        assertEquals(View.GONE, full.findViewById(R.id.done_play_button).getVisibility());
        View table = full.findViewById(R.id.statTable);
        StringBuilder labels = new StringBuilder();
        // The table's rows are found by view ids 1 to 4, one per tracked stat.
        for (int id = 1; id <= 4; id++) {
            labels.append(((TextView) table.findViewById(id).findViewById(R.id.statLabel)).getText()).append(' ');
        }
        // one row per tracked stat, in the order of Constants.statPrefs
        assertEquals("Putts HFwy TClub SSave ", labels.toString());
        // The putts cell turns green because hole 1 has gir set. hitFairway 2 (Miss Right, as in
        // the hole entry's spinner) shows a red right arrow. Club 1 reads Driver, and sandSave 0
        // shows a red cross.
        assertEquals(full.getColor(R.color.girGreen),
                ((ColorDrawable) table.findViewById(1).findViewById(R.id.stat1_1).getBackground()).getColor());
        assertEquals(R.drawable.arrow_right_red, drawable(table.findViewById(2).findViewById(R.id.stat1_1)));
        assertEquals("Driver", ((TextView) table.findViewById(3).findViewById(R.id.stat1_1)).getText().toString());
        assertEquals(R.drawable.x_red, drawable(table.findViewById(4).findViewById(R.id.stat1_1)));
    }

    static int drawable(View image) {
        // Compares drawables by the resource id Robolectric records when each one is created.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
