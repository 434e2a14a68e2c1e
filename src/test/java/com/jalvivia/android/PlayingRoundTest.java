/*
 * Tests drive playing a round through Robolectric: each test opens SegmentChoice for the
 * downloaded course, sometimes ScoringSetup, then DistanceActivity with its map and shot-tracking
 * screens. Simulated GPS fixes go in through the shadow location manager, and the tests check text
 * views, started intents, dialogs, toasts, notifications and database rows. Expected distances
 * come from the metres and yards helpers, which use Location.distanceBetween, so no distance is a
 * hardcoded literal. The helpers build on each other: playIntent uses openSegmentChoice and
 * pickFrontAndBack, and scoredPlayIntent uses playIntent. Within a test, state is shared through
 * the app database and default preferences, and gpsOnWithService must run before a
 * DistanceActivity is built.
 */
package com.jalvivia.android;

import static com.jalvivia.android.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.ui.IconGenerator;
import com.jalvivia.android.common.BackgroundLocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Playing a round: segment choice, scoring setup, distances, hole map, shot tracking, spoken distances. */
@RunWith(RobolectricTestRunner.class)
public class PlayingRoundTest {

    /**
     * Each intent extra key is this package prefix followed by a short key, for example the prefix
     * plus "course_id".
     */
    private static final String X = "com.jalvivia.android.";

    /** Settings as the app writes them at its start, and Pine Hills (Front and Back nines) downloaded. */
    @Before
    public void downloadedCourse() {
        // With readAgain false, only keys that are still unset get defaults from R.xml.settings.
        // This runs first, so the preference edits made inside a test override the defaults.
        PreferenceManager.setDefaultValues(RuntimeEnvironment.getApplication(), R.xml.settings, false);
        Fixtures.host();
        // 1001 is the remote course id. Helpers such as openSegmentChoice, localCourseId and
        // segmentsOf look up the local id from it, because the local id is assigned by the
        // database.
        Fixtures.downloadCourse(1001);
    }

    // ---- 1. segment choice

    @Test
    public void segmentChoiceWithoutScoringOpensDistancesOnTheChosenNines() {
        // The test starts from the Courses tab so that the intent reaching SegmentChoice is the
        // one the list really sends, instead of one the test builds itself.
        TabMain main = Fixtures.launch();
        CoursesList courses = Fixtures.openTab(main, "courses", CoursesList.class).get();
        idle();
        ListView rows = courses.getListView();
        shadowOf(rows).performItemClick(0);
        // getNextStartedActivity consumes the queued intent, so a second call on the same activity
        // would return the next start, or null.
        Intent toSegments = shadowOf(courses).getNextStartedActivity();
        assertEquals(SegmentChoice.class.getName(), toSegments.getComponent().getClassName());

        SegmentChoice choice = Robolectric.buildActivity(SegmentChoice.class, toSegments).setup().get();
        idle();
        pickFrontAndBack(choice);
        // start_on_b2 is labelled as the Front nine. pickFrontAndBack clicked it, which is why
        // starting_hole is expected to be 1 below.
        assertEquals("Front (9 holes)", text(choice, R.id.start_on_b2));
        ((CheckBox) choice.findViewById(R.id.enableScoring)).setChecked(false);
        choice.findViewById(R.id.done).performClick();

        Intent play = shadowOf(choice).getNextStartedActivity();
        assertEquals(DistanceActivity.class.getName(), play.getComponent().getClassName());
        // segmentsOf orders by name, so "Back" comes before "Front": segs[0] is Back and segs[1]
        // is Front. The starting Front nine must therefore arrive as segment_id1 and the Back nine
        // as segment_id2.
        CourseSegment[] segs = segmentsOf(1001);
        assertEquals(localCourseId(1001), play.getIntExtra(X + "course_id", 0));
        assertEquals("Pine Hills Golf Club", play.getStringExtra(X + "course_name"));
        assertEquals(segs[1].getSegmentId(), play.getIntExtra(X + "segment_id1", 0));
        assertEquals(segs[0].getSegmentId(), play.getIntExtra(X + "segment_id2", 0));
        assertEquals(1, play.getIntExtra(X + "starting_hole", 0));
        // SegmentChoice is expected to finish itself after starting play, so Back does not return
        // to it.
        assertTrue(choice.isFinishing());
    }

    @Test
    public void aRoundStartedHereWithinSixHoursIsOfferedForResuming() {
        // The enableScoring checkbox is not touched here, so the default setup leads to
        // ScoringSetup, as the assertion two lines down confirms.
        SegmentChoice first = openSegmentChoice(1001);
        pickFrontAndBack(first);
        first.findViewById(R.id.done).performClick();
        assertEquals(ScoringSetup.class.getName(), startedBy(first).getComponent().getClassName());

        // scoredPlayIntent runs a separate SegmentChoice and ScoringSetup Done, which writes the
        // round. Its round_id is the id the resume offer must hand back.
        int roundId = scoredPlayIntent().getIntExtra(X + "round_id", 0);
        SegmentChoice again = openSegmentChoice(1001);
        pickFrontAndBack(again);
        again.findViewById(R.id.done).performClick();
        // Because a recent round exists, this Done shows a dialog instead of starting an activity
        // directly.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Resume Recent Round?", shadowOf(offer).getTitle().toString());
        // The negative button is the resume choice; the later test on an unscored nine labels it
        // the same way.
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent resume = startedBy(again);
        assertEquals(DistanceActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals(roundId, resume.getIntExtra(X + "round_id", 0));
        // Positive ids show that the resumed round carries its stored tee-score and player ids,
        // not zero defaults.
        assertTrue(resume.getIntExtra(X + "teeScoreFrontId", 0) > 0);
        assertTrue(resume.getIntExtra(X + "teeScoreBackId", 0) > 0);
        assertTrue(resume.getIntExtra(X + "player1Id", 0) > 0);
    }

    @Test
    public void moreThanEighteenHolesCannotBePlayed() {
        // The course is built in memory and stored through CoursesDAO, so this test needs no
        // download fixture for its three nines.
        Course course = new Course();
        course.setCourseName("Three Nines");
        course.setRemoteCourseId(7001);
        for (String name : new String[] { "Lake", "Ridge", "Valley" }) {
            CourseSegment seg = new CourseSegment();
            seg.setSegmentName(name);
            for (int h = 1; h <= 9; h++) {
                CourseSegmentHole hole = new CourseSegmentHole();
                hole.setHoleNumber(h);
                seg.addHole(hole);
            }
            course.addSegment(seg);
        }
        CoursesDAO dao = new CoursesDAO(RuntimeEnvironment.getApplication()).open();
        dao.createFromCourse(course, false);
        dao.close();

        SegmentChoice choice = openSegmentChoice(7001);
        // Checking all three nines selects 27 holes, which exceeds the 18-hole limit named in the
        // warning.
        for (int i = 0; i < 3; i++) {
            shadowOf(choice.getListView()).performItemClick(i);
        }
        assertEquals("You may only select a total of 18 holes to play", text(choice, R.id.warning));
        assertFalse(choice.findViewById(R.id.done).isEnabled());
        // A second click on row 2 unchecks it, leaving two nines (18 holes).
        shadowOf(choice.getListView()).performItemClick(2);
        ((RadioButton) choice.findViewById(R.id.start_on_b1)).performClick();
        // Done is expected to be enabled again only once the total is back to 18 and a starting
        // nine has been picked.
        assertTrue(choice.findViewById(R.id.done).isEnabled());
    }

    // ---- 2. scoring setup

    @Test
    public void scoringSetupListsTheTeesAndDoneWritesTheRound() {
        SegmentChoice choice = openSegmentChoice(1001);
        pickFrontAndBack(choice);
        choice.findViewById(R.id.done).performClick();
        Intent setupIntent = startedBy(choice);
        ScoringSetup setup = Robolectric.buildActivity(ScoringSetup.class, setupIntent).setup().get();
        idle();
        // Each spinner item is a ScoringSetup.TeeChoice, and its teeColor field is what gets
        // collected below.
        Spinner tees = setup.findViewById(R.id.Spinner01);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tees.getCount(); i++) {
            names.append(((ScoringSetup.TeeChoice) tees.getItemAtPosition(i)).teeColor).append(' ');
        }
        assertEquals("Blue Red White Black Gold Green ", names.toString());
        // Segment names are joined in play order with a slash, Front first because play starts on
        // the Front.
        assertEquals("Front/Back", text(setup, R.id.segmentNames));
        // Position 2 is White in the order asserted above. The texts below are slope then rating,
        // and par then yardage, each pair joined by " / ".
        tees.setSelection(2);
        idle();
        assertEquals("125 / 70.2", text(setup, R.id.slopeRating));
        assertEquals("72 / 6189", text(setup, R.id.parYardage));

        tees.setSelection(4); // Gold: no scorecard on the server, so a local one is made
        idle();
        // The dashes and the trailing spaces are part of the exact text shown when the chosen tees
        // have no rating or slope.
        assertEquals("- / -     ", text(setup, R.id.slopeRating));
        setup.findViewById(R.id.done).performClick();

        Intent play = startedBy(setup);
        assertEquals(DistanceActivity.class.getName(), play.getComponent().getClassName());
        int roundId = play.getIntExtra(X + "round_id", 0);
        assertTrue(roundId > 0);
        // Different defaults (0 and -9) make the assertion fail if either intent lacks the extra,
        // instead of two missing values matching.
        assertEquals(setupIntent.getIntExtra(X + "segment_id1", 0), play.getIntExtra(X + "segment_id1", -9));
        assertEquals(1, play.getIntExtra(X + "starting_hole", 0));
        // Reading the round back through RoundDAO checks that the ids passed in the intent refer
        // to the rows that were written.
        Round round = new RoundDAO(setup).getRoundDetails(roundId);
        assertEquals("Gold", round.teeScoreFront.teeName);
        assertEquals(play.getIntExtra(X + "teeScoreFrontId", 0), round.teeScoreFront.localId);
        assertEquals(play.getIntExtra(X + "teeScoreBackId", 0), round.teeScoreBack.localId);
        assertEquals(play.getIntExtra(X + "player1Id", 0), round.getPrimaryPlayerId());
        // 18 is one tee_hole_score row per hole across both nines of this round.
        assertEquals(18, count("select count(*) from tee_hole_score where fk_local_round_id=" + roundId));
        assertEquals(2, count("select count(*) from tee where tee_name='Gold'"));
    }

    // ---- 3. distances

    @Test
    public void distancesFollowTheFixInTheChosenUnitsAndHoles() {
        // The service and its binder must be registered before the activity is built, because the
        // activity binds to it during setup.
        BackgroundLocationService service = gpsOnWithService();
        DistanceActivity screen = Robolectric.buildActivity(DistanceActivity.class, playIntent(false)).setup().get();
        idle();
        // The service is expected to run in the foreground, with an ongoing notification carrying
        // the running-service text.
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        assertNotNull(ongoing);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(screen.getString(R.string.background_location_service_running),
                ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Hole: 1", text(screen, R.id.holeNumberTextView));

        fix(39.8025, -89.6434);
        // Front, center and back values are computed from the same fix to three green points with
        // the yards helper, so they follow distanceBetween's exact rounding.
        int front = yards(39.8025, -89.6434, 39.804199, -89.643312);
        int center = yards(39.8025, -89.6434, 39.804314, -89.643285);
        assertEquals("F: " + front, text(screen, R.id.frontDistTextView));
        assertEquals("C: " + center, text(screen, R.id.centerDistSmallTextView));
        assertEquals("B: " + yards(39.8025, -89.6434, 39.804429, -89.643259), text(screen, R.id.backDistTextView));
        // The large view shows the bare center number without the "C: " prefix.
        assertEquals(String.valueOf(center), text(screen, R.id.centerDistLargeTextView));

        // Moving to the next feature changes the small center text to the distance to that
        // feature's point, while "2 of 2" shows the feature index.
        screen.findViewById(R.id.nextFeatureImageButton).performClick();
        assertEquals("2 of 2", text(screen, R.id.featureIndexTextView));
        assertEquals("C: " + yards(39.8025, -89.6434, 39.803074, -89.643356),
                text(screen, R.id.centerDistSmallTextView));

        PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("distance_preference", "meters").commit();
        // A new fix is sent because the display is recomputed on a fix, not on the preference
        // change alone. Metres are then shown rounded, with no yard factor.
        fix(39.8025, -89.6434);
        assertEquals("C: " + Math.round(metres(39.8025, -89.6434, 39.803074, -89.643356)),
                text(screen, R.id.centerDistSmallTextView));

        fix(39.79, -89.6434); // about 1.4 km away
        assertEquals("F: ---", text(screen, R.id.frontDistTextView));
        assertEquals("---", text(screen, R.id.centerDistLargeTextView));
        // When the fix is too far from the hole for a distance, the dashes replace the numbers and
        // the missing-distance button is shown.
        assertTrue(screen.findViewById(R.id.missingDistButton).isShown());

        screen.findViewById(R.id.nextHoleButton).performClick();
        assertEquals("Hole: 2", text(screen, R.id.holeNumberTextView));
        // Going back from hole 2 reaches hole 1, and going back again is expected to show hole 9.
        screen.findViewById(R.id.previousHoleButton).performClick();
        screen.findViewById(R.id.previousHoleButton).performClick();
        assertEquals("Hole: 9", text(screen, R.id.holeNumberTextView));
    }

    @Test
    public void leavingTheGreenAdvancesTheHoleOrOpensTheScorecardInAScoredRound() {
        ServiceController<BackgroundLocationService> service = gpsOnWithServiceController();
        // The controller is kept so that this activity can be destroyed before the scored round
        // starts.
        ActivityController<DistanceActivity> unscored = Robolectric.buildActivity(DistanceActivity.class, playIntent(false)).setup();
        DistanceActivity screen = unscored.get();
        idle();
        fix(39.804314, -89.643285); // on the green
        assertEquals("Hole: 1", text(screen, R.id.holeNumberTextView));
        // Moving from a green fix to a point off the green is what advances the hole in an
        // unscored round.
        fix(39.8050, -89.6420); // walked off, 130 m away
        assertEquals("Hole: 2", text(screen, R.id.holeNumberTextView));
        unscored.destroy(); // the last client unbinds: the system ends the service
        service.destroy();

        // A fresh service is registered so that the second activity binds to a live one after the
        // first was destroyed.
        gpsOnWithService();
        DistanceActivity scoring = Robolectric.buildActivity(DistanceActivity.class, scoredPlayIntent()).setup().get();
        idle();
        fix(39.804314, -89.643285);
        fix(39.8050, -89.6420);
        // In a scored round, the same walk-off keeps hole 1 and starts the Scorecard instead of
        // advancing.
        assertEquals("Hole: 1", text(scoring, R.id.holeNumberTextView));
        assertEquals(Scorecard.class.getName(), startedBy(scoring).getComponent().getClassName());
    }

    // ---- 4. hole map

    @Test
    public void holeMapLabelsTheFeaturesAndALongPressGivesTheDistanceFromThePlayer() {
        gpsOnWithService();
        DistanceActivity screen = Robolectric.buildActivity(DistanceActivity.class, playIntent(false)).setup().get();
        idle();
        // A fix is sent before opening the map so that the map screen has a player position to
        // measure from.
        fix(39.8025, -89.6434);
        screen.findViewById(R.id.zoomButton).performClick();
        Intent toMap = startedBy(screen);
        assertEquals(GoogleMapsActivity.class.getName(), toMap.getComponent().getClassName());

        GoogleMapsActivity mapScreen = Robolectric.buildActivity(GoogleMapsActivity.class, toMap).setup().get();
        idle();
        GoogleMap map = ((MapView) mapScreen.findViewById(R.id.mapview1)).getMap();
        assertEquals("Hole #1", text(mapScreen, R.id.mapHole));
        // 2 equals GoogleMap.MAP_TYPE_SATELLITE.
        assertEquals(2, map.getMapType());
        StringBuilder labels = new StringBuilder();
        // Only markers whose icon bitmap carries readable text are labels. Dots return null and
        // are skipped, and labels are gathered in marker order.
        for (Marker marker : map.getMarkers()) {
            String label = IconGenerator.textOf(marker.getIcon().getBitmap());
            if (label != null) {
                labels.append(marker.getTitle()).append(' ').append(label).append(", ");
            }
        }
        // The expected order is the three green points, then the three bunker points, each
        // labelled with its yards from the fix.
        assertEquals("Green " + yards(39.8025, -89.6434, 39.804199, -89.643312)
                + ", Green " + yards(39.8025, -89.6434, 39.804314, -89.643285)
                + ", Green " + yards(39.8025, -89.6434, 39.804429, -89.643259)
                + ", FWY Bunker " + yards(39.8025, -89.6434, 39.803030, -89.643366)
                + ", FWY Bunker " + yards(39.8025, -89.6434, 39.803074, -89.643356)
                + ", FWY Bunker " + yards(39.8025, -89.6434, 39.803127, -89.643344) + ", ", labels.toString());
        // 13 is six points times (one label plus one dot), plus one red dot for the active
        // feature.
        assertEquals(13, map.getMarkers().size()); // the active feature's red dot, a label and a dot a point

        map.performLongClick(new LatLng(39.8035, -89.6434));
        // A long press reports the yards from the player's current position to the pressed point,
        // shown as a toast.
        assertEquals(yards(39.8025, -89.6434, 39.8035, -89.6434) + " yards", ShadowToast.getTextOfLatestToast());
        fix(39.8030, -89.6434); // walked on with the map open
        map.performLongClick(new LatLng(39.8035, -89.6434));
        // After a new fix with the map open, a second long press on the same point measures from
        // the new position.
        assertEquals(yards(39.8030, -89.6434, 39.8035, -89.6434) + " yards", ShadowToast.getTextOfLatestToast());
        // The distances screen behind the map keeps following fixes too.
        assertEquals("C: " + yards(39.8030, -89.6434, 39.804314, -89.643285), text(screen, R.id.centerDistSmallTextView));
    }

    // ---- 5. shot tracking

    @Test
    public void aTrackedTeeShotIsSavedWithItsClubAndDistance() {
        gpsOnWithService();
        // A scored round is used so that the shot can also be written into the round's
        // tee_hole_score row for hole 1.
        DistanceActivity screen = Robolectric.buildActivity(DistanceActivity.class, scoredPlayIntent()).setup().get();
        idle();
        fix(39.8010, -89.6434); // on the tee
        // Track starts ShotTracking, which measures from the current fix to later fixes.
        screen.findViewById(R.id.trackButtonTextView).performClick();
        Intent toShot = startedBy(screen);
        ShotTracking shot = Robolectric.buildActivity(ShotTracking.class, toShot).setup().get();
        idle();
        fix(39.8030, -89.6433); // walked to the ball
        int carry = yards(39.8010, -89.6434, 39.8030, -89.6433);
        assertEquals(String.valueOf(carry), text(shot, R.id.track_dist));
        // The carry appears on both screens: as a bare number on the tracking screen and with "
        // yards" on the distances screen.
        assertEquals(carry + " yards", text(screen, R.id.trackDistanceTextView));

        ((Spinner) shot.findViewById(R.id.club_spinner)).setSelection(1); // Driver
        ((CheckBox) shot.findViewById(R.id.was_tee_shot)).setChecked(true);
        idle();
        Button done = shot.findViewById(R.id.done_tracking);
        // With a club chosen and a long enough carry, the button offers to save. The next test
        // shows "Cancel/Close" otherwise.
        assertEquals("Save Dist.", done.getText().toString());
        done.performClick();
        assertEquals(ShotTracking.RESULT_STOP_TRACKING, shadowOf(shot).getResultCode());
        // The result is delivered to the distances screen by hand, because these two activities
        // were built separately and no result reaches it on its own.
        shadowOf(screen).receiveResult(toShot, ShotTracking.RESULT_STOP_TRACKING, null);
        assertEquals("Track", text(screen, R.id.trackButtonTextView));

        try (Cursor row = db().rawQuery("select club_name, shot_distance, tee_shot, hole_number, lat_start, lon_start,"
                + " lat_stop, lon_stop, remote_course_id from all_shots", null)) {
            assertTrue(row.moveToFirst());
            // One string packs club name, distance, tee-shot flag, hole number and remote course
            // id, so a single failure message shows all of them.
            assertEquals("Driver " + carry + " 1 1 1001", row.getString(0) + " " + row.getInt(1) + " "
                    + row.getInt(2) + " " + row.getInt(3) + " " + row.getInt(8));
            // The stored start and stop coordinates must equal the two fixes, within 1e-9.
            assertEquals(39.8010, row.getDouble(4), 1e-9);
            assertEquals(-89.6434, row.getDouble(5), 1e-9);
            assertEquals(39.8030, row.getDouble(6), 1e-9);
            assertEquals(-89.6433, row.getDouble(7), 1e-9);
        }
        int roundId = toShot.getIntExtra(X + "round_id", 0);
        // count returns the first column of the first row, so here it reads club_off_tee itself,
        // which is expected to be 1.
        assertEquals(1, count("select club_off_tee from tee_hole_score where hole_num=1 and fk_local_round_id="
                + roundId + " and fk_local_tee_score_id=" + screen.getIntent().getIntExtra(X + "teeScoreFrontId", 0)));
        // Again through count, this reads distance_off_tee, which must equal the tracked carry.
        assertEquals(carry, count("select distance_off_tee from tee_hole_score where hole_num=1 and fk_local_round_id="
                + roundId + " and fk_local_tee_score_id=" + screen.getIntent().getIntExtra(X + "teeScoreFrontId", 0)));
    }

    @Test
    public void aShotWithoutAClubOrTooShortIsNotSaved() {
        gpsOnWithService();
        DistanceActivity screen = Robolectric.buildActivity(DistanceActivity.class, playIntent(false)).setup().get();
        idle();
        fix(39.8010, -89.6434);
        screen.findViewById(R.id.trackButtonTextView).performClick();
        ShotTracking shot = Robolectric.buildActivity(ShotTracking.class, startedBy(screen)).setup().get();
        idle();
        fix(39.8030, -89.6433);
        Button done = shot.findViewById(R.id.done_tracking);
        // With no club chosen, the button only cancels, whatever the distance.
        assertEquals("Cancel/Close", done.getText().toString());
        fix(39.8012, -89.6434); // a chip of 24 yards, now with a club
        ((Spinner) shot.findViewById(R.id.club_spinner)).setSelection(13);
        idle();
        // Even with a club chosen, a carry as short as this chip still leaves only "Cancel/Close".
        assertEquals("Cancel/Close", done.getText().toString());
        done.performClick();
        assertTrue(shot.isFinishing());
        // Closing through Cancel/Close must leave all_shots empty.
        assertEquals(0, count("select count(*) from all_shots"));
    }

    // ---- 6. spoken distances

    @Test
    public void withAudioOnTheDistanceToTheGreenIsSpokenOnceThePlayerStops() throws Exception {
        // Audio updates are turned on with a delay value of "3", and the mute flag is cleared
        // below, because either one could keep speech off.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("enable_audio_updates_preference", true).putString("audio_update_delay_preference", "3").commit();
        SystemPreferences.getInstance().setAudioUpdatesMuted(false);
        gpsOnWithService();
        Robolectric.buildActivity(DistanceActivity.class, playIntent(false)).setup();
        idle();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow TextToSpeech does not report initialisation itself, so the test calls onInit
        // with SUCCESS by hand.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        fix(39.8010, -89.6434); // standing on the tee
        fix(39.8020, -89.6434); // walking
        fix(39.8025, -89.6434);
        assertEquals(null, tts.getLastSpokenText()); // nothing while walking
        // The test polls in real time, up to 5 seconds in 100 ms steps, because speech comes only
        // after the player stops and the delay passes; a 5 s limit leaves room for a 3 s delay.
        long end = System.currentTimeMillis() + 5000;
        while (tts.getLastSpokenText() == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // The spoken text is the center-of-green yards from the last fix, followed by " yards".
        assertEquals(yards(39.8025, -89.6434, 39.804314, -89.643285) + " yards", tts.getLastSpokenText());
    }

    // ---- helpers

    /** GPS on and allowed, and the real location service's binder handed to whoever binds it. */
    static BackgroundLocationService gpsOnWithService() {
        // Only the service instance is returned. Callers that must destroy the service use the
        // controller variant.
        return gpsOnWithServiceController().get();
    }

    static ServiceController<BackgroundLocationService> gpsOnWithServiceController() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted and the GPS provider is enabled, so the app's
        // permission and provider checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The service is only created, not started. Its onBind binder is then registered for the
        // component, so any bindService from the app receives this same service.
        ServiceController<BackgroundLocationService> service = Robolectric.buildService(BackgroundLocationService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundLocationService.class),
                service.get().onBind(new Intent(app, BackgroundLocationService.class)));
        return service;
    }

    /** A GPS fix through the location manager. */
    static void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // A small accuracy and the current time make the fix look precise and fresh to any code
        // that filters on those.
        l.setAccuracy(4f);
        l.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to the listeners registered with the location manager
        // at that moment.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(l);
        // idle() runs after each fix so the screens have handled it before callers assert on them.
        idle();
    }

    static float metres(double lat1, double lng1, double lat2, double lng2) {
        float[] r = new float[1];
        // distanceBetween writes the distance in metres into r[0].
        Location.distanceBetween(lat1, lng1, lat2, lng2, r);
        return r[0];
    }

    static int yards(double lat1, double lng1, double lat2, double lng2) {
        // 1.0936133 is yards per metre, and rounding comes after the conversion. For example, 200
        // m times 1.0936133 is 218.72, which rounds to 219 yards.
        return Math.round(metres(lat1, lng1, lat2, lng2) * 1.0936133f);
    }

    /** What SegmentChoice sends for course 1001 played Front then Back. */
    static Intent playIntent(boolean scoring) {
        // The intent returned is whatever Done started: ScoringSetup when scoring is true,
        // DistanceActivity when it is false.
        SegmentChoice choice = openSegmentChoice(1001);
        pickFrontAndBack(choice);
        ((CheckBox) choice.findViewById(R.id.enableScoring)).setChecked(scoring);
        choice.findViewById(R.id.done).performClick();
        return startedBy(choice);
    }

    static String text(Activity a, int id) {
        // Buttons are TextViews too, so this also reads button labels.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent startedBy(Activity a) {
        // idle() runs first so any start queued by a click has reached the shadow before the
        // intent is taken.
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    static SQLiteDatabase db() {
        // Each call opens a new helper on the application context, reading the same database file
        // the app writes.
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
    }

    static int count(String sql) {
        // The cursor is closed by try-with-resources. With no rows, moveToFirst returns false and
        // getInt(0) throws, so the query must return a row.
        try (Cursor c = db().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** SegmentChoice as a tap on the course's row in the Courses tab opens it. */
    static SegmentChoice openSegmentChoice(int remoteId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SegmentChoice.class);
        CoursesDAO dao = new CoursesDAO(RuntimeEnvironment.getApplication()).open();
        // The course is found by remote id. If several match, the last one's extras win, and if
        // none matches the intent has no extras.
        for (Course c : dao.getAllCourses()) {
            if (c.getRemoteCourseId() == remoteId) {
                // course_id goes in as a long, matching what the courses list puts in.
                i.putExtra(X + "course_id", (long) c.getCourseId());
                i.putExtra(X + "course_name", c.getCourseName());
            }
        }
        dao.close();
        SegmentChoice choice = Robolectric.buildActivity(SegmentChoice.class, i).setup().get();
        idle();
        return choice;
    }

    /** Checks both nines of course 1001 and starts on the Front. */
    static void pickFrontAndBack(SegmentChoice choice) {
        // Row 0 is Back and row 1 is Front, by name order. Each click toggles a row, so calling
        // this on rows that are already checked unchecks them.
        shadowOf(choice.getListView()).performItemClick(0);
        shadowOf(choice.getListView()).performItemClick(1);
        ((RadioButton) choice.findViewById(R.id.start_on_b2)).performClick();
    }

    /** What ScoringSetup sends after Done on the Blue tees, course 1001 Front then Back. */
    static Intent scoredPlayIntent() {
        // The tee spinner is left at position 0, which is Blue in the asserted order.
        ScoringSetup setup = Robolectric.buildActivity(ScoringSetup.class, playIntent(true)).setup().get();
        idle();
        setup.findViewById(R.id.done).performClick();
        return startedBy(setup);
    }

    static int localCourseId(int remoteId) {
        CoursesDAO dao = new CoursesDAO(RuntimeEnvironment.getApplication()).open();
        // The scan is linear, and -1 means the remote id is not stored. The finally block closes
        // the DAO on both returns.
        try {
            for (Course c : dao.getAllCourses()) {
                if (c.getRemoteCourseId() == remoteId) {
                    return c.getCourseId();
                }
            }
            return -1;
        } finally {
            dao.close();
        }
    }

    /** The course's segments in the order SegmentChoice lists them (by name). */
    static CourseSegment[] segmentsOf(int remoteId) {
        CourseSegmentDAO dao = new CourseSegmentDAO(RuntimeEnvironment.getApplication());
        // The DAO must be opened before findByCourseId and is closed in finally even if the lookup
        // throws.
        dao.open();
        try {
            return dao.findByCourseId(localCourseId(remoteId));
        } finally {
            dao.close();
        }
    }

    @Test
    public void withLocationOffTheGpsDialogShowsAndDistancesFollowOnceItIsOn() {
        // The GPS provider is enabled here, but location as a whole is switched off next, which is
        // what the dialog responds to.
        gpsOnWithService();
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(false);
        ActivityController<DistanceActivity> play = Robolectric.buildActivity(DistanceActivity.class, playIntent(false)).setup();
        idle();
        assertEquals("GPS is Disabled", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        shadowOf(lm).setLocationEnabled(true);
        // Pausing and resuming re-runs the check on return, so updates begin without rebuilding
        // the activity.
        play.pause().resume(); // back from the location settings
        fix(39.8025, -89.6434);
        assertEquals("F: " + yards(39.8025, -89.6434, 39.804199, -89.643312), text(play.get(), R.id.frontDistTextView));
    }

    @Test
    public void leavingTheDistancesStopsTheLocationUpdatesWhateverTheGpsSetting() {
        // GPS updates are turned off before the screen starts, so the test covers the update path
        // that this setting selects.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("gps_updates_preference", false).commit();
        ServiceController<BackgroundLocationService> service = gpsOnWithServiceController();
        ActivityController<DistanceActivity> play = Robolectric.buildActivity(DistanceActivity.class, playIntent(false)).setup();
        idle();
        play.pause().resume(); // back from the scorecard
        idle();
        // After full teardown and the service's destroy, no listener may remain on the location
        // manager.
        play.pause().stop().destroy();
        service.destroy();
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void theMapsLocationButtonAndZoomKeysWaitForAFixAndTheMap() {
        gpsOnWithService();
        DistanceActivity screen = Robolectric.buildActivity(DistanceActivity.class, playIntent(false)).setup().get();
        idle();
        screen.findViewById(R.id.zoomButton).performClick();
        // The map opens before any fix, so the location button can only warn with a toast.
        GoogleMapsActivity noFix = Robolectric.buildActivity(GoogleMapsActivity.class, startedBy(screen)).setup().get();
        idle();
        noFix.findViewById(R.id.myLocation).performClick();
        assertEquals("Current Location not Available", ShadowToast.getTextOfLatestToast());

        fix(39.8025, -89.6434);
        screen.findViewById(R.id.zoomButton).performClick();
        // Only create() is called, so the map is not ready yet. The click and key press that
        // follow must not fail at that point.
        GoogleMapsActivity early = Robolectric.buildActivity(GoogleMapsActivity.class, startedBy(screen)).create().get();
        early.findViewById(R.id.myLocation).performClick(); // before the map is ready
        early.onKeyDown(KeyEvent.KEYCODE_1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
        idle();
        // After idle the map is ready, and the location button moves the camera to the fix.
        early.findViewById(R.id.myLocation).performClick();
        assertEquals(39.8025, ((MapView) early.findViewById(R.id.mapview1)).getMap().getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void aLongPressWhereThePlayerStandsIsMeasuredAgainOnTheNextFix() {
        GoogleMap map = mapOpenedAt(39.8025, -89.6434);
        map.performLongClick(new LatLng(39.8025, -89.6434));
        // A long press exactly at the player's position measures 0 yards.
        assertEquals("0 yards", ShadowToast.getTextOfLatestToast());
        fix(39.8030, -89.6434); // walked on
        String touchLabel = null;
        for (Marker marker : map.getMarkers()) {
            // The touch label is the marker with no title but readable icon text; feature labels
            // have titles.
            if (marker.getTitle() == null && IconGenerator.textOf(marker.getIcon().getBitmap()) != null) {
                touchLabel = IconGenerator.textOf(marker.getIcon().getBitmap());
            }
        }
        // After the next fix, the touch label shows yards from the new position back to the
        // pressed point.
        assertEquals(String.valueOf(yards(39.8030, -89.6434, 39.8025, -89.6434)), touchLabel);
    }

    /** The hole map as the distances screen opens it after a fix at the given point. */
    static GoogleMap mapOpenedAt(double lat, double lng) {
        gpsOnWithService();
        DistanceActivity screen = Robolectric.buildActivity(DistanceActivity.class, playIntent(false)).setup().get();
        idle();
        fix(lat, lng);
        screen.findViewById(R.id.zoomButton).performClick();
        GoogleMapsActivity mapScreen = Robolectric.buildActivity(GoogleMapsActivity.class, startedBy(screen)).setup().get();
        idle();
        return ((MapView) mapScreen.findViewById(R.id.mapview1)).getMap();
    }

    @Test
    public void aShotOnTheNineThatTheResumedRoundDidNotScoreIsStillSaved() {
        SegmentChoice frontOnly = openSegmentChoice(1001);
        // Row 1 is the Front nine alone, so the round written by ScoringSetup's Done scores only
        // that nine.
        shadowOf(frontOnly.getListView()).performItemClick(1);
        frontOnly.findViewById(R.id.done).performClick();
        ScoringSetup setup = Robolectric.buildActivity(ScoringSetup.class, startedBy(frontOnly)).setup().get();
        idle();
        setup.findViewById(R.id.done).performClick();
        SegmentChoice both = openSegmentChoice(1001);
        pickFrontAndBack(both);
        ((RadioButton) both.findViewById(R.id.start_on_b1)).performClick(); // the Back nine first
        both.findViewById(R.id.done).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // Resume
        // The service needs only to be in place before the DistanceActivity is built, not before
        // SegmentChoice.
        gpsOnWithService();
        DistanceActivity screen = Robolectric.buildActivity(DistanceActivity.class, startedBy(both)).setup().get();
        idle();
        ShotTracking shot = shotFromTheTeeToTheBall(screen);
        ((Spinner) shot.findViewById(R.id.club_spinner)).setSelection(1);
        idle();
        shot.findViewById(R.id.done_tracking).performClick();
        // The shot on the unscored nine must still reach all_shots, even though no tee_hole_score
        // row matches it.
        assertEquals(1, count("select count(*) from all_shots"));
    }

    /** A shot tracked from the tee of hole 1 to the ball about 220 m on, with its tracking screen open. */
    static ShotTracking shotFromTheTeeToTheBall(DistanceActivity screen) {
        // The first fix is the shot's start, taken before Track. The second fix, after the
        // tracking screen opens, gives the carry.
        fix(39.8010, -89.6434);
        screen.findViewById(R.id.trackButtonTextView).performClick();
        ShotTracking shot = Robolectric.buildActivity(ShotTracking.class, startedBy(screen)).setup().get();
        idle();
        fix(39.8030, -89.6433);
        return shot;
    }
}
