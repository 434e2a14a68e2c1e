/*
 * Drives the Scores tab under Robolectric. Each test seeds rounds straight through RoundDAO, opens
 * the tab through Fixtures and works its views. It then checks the shown rows (rendered as strings
 * by rows), the database rows (read by stored) and, after a sync, what StandInServer holds for the
 * account. Login state comes either from LoginActivity or directly from AuthPreferences through
 * logIn(String). Two devices are simulated by renaming the database files between syncs (device).
 */
package com.jalvivia.android;

import static com.jalvivia.android.Fixtures.idle;
import static com.jalvivia.android.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.function.BiConsumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StandInServer;

/**
 * The Scores tab: the rounds list, deleting rounds, login, register, logout and the sync with
 * the stand-in server, each started from the tab as its user starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class RoundListTest {
    private Application app;
    /**
     * Controller of the tab most recently opened; openList replaces it, so pause, stop, restart
     * and resume calls act on the latest list.
     */
    private ActivityController<RoundList> listScreen;

    @Before
    public void setUp() {
        // Runs before every test: location is granted before any screen opens, and StandInServer
        // is started so any test may log in or sync.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StandInServer.start();
    }

    @Test
    public void listShowsRoundsNewestFirstAndATapOpensTheCard() {
        // Oak Ridge: 9 holes at 4 strokes is 36. Marking it synced with remote id 77 makes it the
        // only green row. Pine Hills: 18 × 5 = 90, unsynced. Harbor View scores only holes 1 to 3
        // (3 × 5 = 15), so it shows as partial.
        int oak = saveRound("Oak Ridge", day(2014, Calendar.JANUARY, 20), 9, (h, s) -> s.setStat("strokes", 4));
        new RoundDAO(app).markAsSynced(oak, 77);
        saveRound("Pine Hills", day(2014, Calendar.MARCH, 5), 18, (h, s) -> s.setStat("strokes", 5));
        saveRound("Harbor View", day(2013, Calendar.JULY, 4), 18, (h, s) -> {
            if (h <= 3) {
                s.setStat("strokes", 5);
            }
        });
        RoundList list = openList();

        // Rows are ordered by date, newest first. A year header shows only where the year changes,
        // so Oak Ridge, the second 2014 row, has "-" in its place.
        assertEquals(List.of("2014 Mar 5 Pine Hills 90 needsSync", "- Jan 20 Oak Ridge 36 syncedRound",
                "2013 Jul 4 Harbor View 15 partialRound"), rows(list));

        ListView lv = list.getListView();
        // Position 1 is Oak Ridge; the card must be started for that round's local id.
        lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
        Intent card = shadowOf(list).getNextStartedActivity();
        assertEquals(ScorecardFull.class.getName(), card.getComponent().getClassName());
        assertEquals(oak, card.getIntExtra("com.jalvivia.android.round_id", 0));

        // Back on the tab: a round started meanwhile and a score changed on the card show.
        listScreen.pause().stop();
        // Cedar Creek, 9 × 3 = 27, is dated after every other round, so it must appear at the top
        // after resume.
        saveRound("Cedar Creek", day(2015, Calendar.APRIL, 2), 9, (h, s) -> s.setStat("strokes", 3));
        RoundDAO dao = new RoundDAO(app);
        Round round = dao.getRoundDetails(oak);
        // Hole 1 of Oak Ridge goes from 4 to 6 strokes, so its total becomes 36 + 2 = 38. The
        // update also takes it out of the synced state.
        TeeHoleScore hole = round.getTeeHoleScore(round.getPrimaryPlayerId(), round.localSegmentIdFront, 1);
        hole.setStat("strokes", 6);
        dao.updateRound(round, round.getPrimaryPlayerId(), hole);
        // Restart and resume must reload the list from the database; no new list is opened here.
        listScreen.restart().resume();
        assertEquals(List.of("2015 Apr 2 Cedar Creek 27 needsSync", "2014 Mar 5 Pine Hills 90 needsSync",
                "- Jan 20 Oak Ridge 38 needsSync", "2013 Jul 4 Harbor View 15 partialRound"), rows(list));
    }

    @Test
    public void deleteRemovesTickedRoundsHereAndOnTheServer() {
        // Rounds score 18 × 5 = 90, 18 × 4 = 72 and 18 × 3 = 54. After the sync, the first stored
        // row (newest, Pine Hills) carries the remote id the server gave it.
        String email = logIn(account());
        saveRound("Pine Hills", day(2014, Calendar.MARCH, 5), 18, (h, s) -> s.setStat("strokes", 5));
        saveRound("Oak Ridge", day(2014, Calendar.JANUARY, 20), 18, (h, s) -> s.setStat("strokes", 4));
        saveRound("Harbor View", day(2013, Calendar.JULY, 4), 18, (h, s) -> s.setStat("strokes", 3));
        RoundList list = openList();
        sync(list);
        int pineRemote = Integer.parseInt(stored().get(0).split("\\|")[3]);

        // Edit mode adds a delete check box to each row; idle lets the list redraw before row 0's
        // box is tapped.
        list.findViewById(R.id.editRounds).performClick();
        idle();
        list.getListView().getChildAt(0).findViewById(R.id.deleteCheck).performClick();
        list.findViewById(R.id.deleteButton).performClick();
        // Deleting asks first; only the positive button goes on to delete.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.deleteRoundsVerify), shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete runs in the background behind a dialog kept under DELETE_ROUNDS_DIALOG; the
        // test continues once that dialog is gone.
        waitFor(() -> list.getDialogs().get(RoundList.DELETE_ROUNDS_DIALOG) == null);

        // Oak Ridge is now first, so it gets the 2014 header. Both remaining rows are still
        // synced.
        assertEquals(List.of("2014 Jan 20 Oak Ridge 72 syncedRound", "2013 Jul 4 Harbor View 54 syncedRound"), rows(list));
        assertEquals(2, stored().size());
        // The server records exactly one deleted round, Pine Hills' remote id, and keeps the other
        // two.
        assertEquals(List.of(pineRemote), StandInServer.deletedRoundsOf(email));
        assertEquals(2, StandInServer.roundsOf(email).size());
    }

    @Test
    public void loginStoresTokenAndUserThenTheListSyncs() {
        // The account exists on the server but is not logged in, so the tab offers Login.
        String email = account();
        saveRound("Pine Hills", day(2014, Calendar.MARCH, 5), 18, (h, s) -> s.setStat("strokes", 5));
        RoundList list = openList();
        LoginActivity login = openLogin(list);
        // The list is paused because LoginActivity now sits in front of it.
        listScreen.pause();

        // An empty password must be refused on the device. The request dialog under DIALOG1_KEY is
        // absent right after the tap.
        fill(login, email, "", "", "");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("Bad Entries", lastDialogTitle());
        assertNull(login.getDialogs().get(LoginActivity.DIALOG1_KEY));

        fill(login, email, "wrong1", "", "");
        // A wrong password reaches the server, which refuses it; no token may be stored.
        logIn(login);
        assertEquals("Bad UserID or Password", lastDialogTitle());
        assertNull(AuthPreferences.getInstance().getToken());

        fill(login, email, "secret1", "", "");
        logIn(login);
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thank You", shadowOf(thanks).getMessage().toString());
        // A good login stores the server's token for the account and the email as user name.
        assertEquals(StandInServer.tokenOf(email), AuthPreferences.getInstance().getToken());
        assertEquals(email, AuthPreferences.getInstance().getUsername());

        // OK on the thank-you dialog finishes LoginActivity.
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(login.isFinishing());
        ShadowActivity back = shadowOf(login);
        // Robolectric does not deliver the result by itself, so the finished login's result is
        // handed to the list before it resumes.
        shadowOf(list).receiveResult(login.getIntent(), back.getResultCode(), back.getResultIntent());
        listScreen.resume();
        // The login was started with SYNC_ON_RESUME_RESULT, so resuming the list runs a sync. The
        // one unsynced round is then on the server and shown green.
        waitFor(() -> list.getDialogs().get(RoundList.SYNC_ROUNDS_DIALOG) == null);
        assertEquals(1, StandInServer.roundsOf(email).size());
        assertEquals(List.of("2014 Mar 5 Pine Hills 90 syncedRound"), rows(list));
        assertEquals("Logout", ((TextView) list.findViewById(R.id.logout)).getText().toString());
    }

    @Test
    public void registerCreatesTheAccountOnTheServerAndNeitherItNorLoginLogsTheToken() {
        // nanoTime keeps each run's address new, so registering never meets an existing account.
        String email = "reg" + System.nanoTime() + "@example.com";
        LoginActivity login = openLogin(openList());

        // With a confirm password and a nickname filled in, the tap registers the account instead
        // of logging in.
        fill(login, email, "secret1", "secret1", "Tester");
        logIn(login);

        assertEquals("Account Activation Sent", lastDialogTitle());
        assertNotNull(StandInServer.tokenOf(email));
        assertEquals(StandInServer.tokenOf(email), AuthPreferences.getInstance().getToken());
        assertEquals(email, AuthPreferences.getInstance().getUsername());

        // A plain login on the new account follows. From here on, ShadowLog holds every log line
        // of the test, and none may contain the token.
        fill(login, email, "secret1", "", "");
        logIn(login);
        String token = StandInServer.tokenOf(email);
        assertEquals(token, AuthPreferences.getInstance().getToken());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, String.valueOf(item.msg).contains(token));
        }
    }

    @Test
    public void logoutClearsTokenAndUserName() {
        // The token is set directly, so the tab opens logged in and shows Logout.
        logIn(account());
        RoundList list = openList();
        TextView button = list.findViewById(R.id.logout);
        assertEquals("Logout", button.getText().toString());

        // Logout clears the stored token and user name and starts no screen.
        button.performClick();

        assertFalse(AuthPreferences.getInstance().hasToken());
        assertFalse(AuthPreferences.getInstance().hasUsername());
        assertEquals("Login", button.getText().toString());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /**
     * Two devices on one account: A sends 21 rounds (two groups); B, a fresh install, gets them
     * and sends its own; B deletes one of A's on the server and changes another; A's next sync
     * drops the deleted one and gets B's round and B's change.
     */
    @Test
    public void syncSendsGetsAndDeletesAcrossTwoDevices() throws Exception {
        String email = logIn(account());
        // Days March 1 to 21, each 18 × 4 = 72. After the first sync every stored row must be
        // clean (dirty 0) and carry a numeric remote id.
        for (int i = 1; i <= 21; i++) {
            saveRound("Pine Hills", day(2014, Calendar.MARCH, i), 18, (h, s) -> s.setStat("strokes", 4));
        }
        sync(openList());
        List<String> onA = stored();
        assertEquals(21, onA.size());
        assertTrue(onA.stream().allMatch(r -> r.matches("Pine Hills\\|72\\|0\\|\\d+")));
        assertEquals(21, StandInServer.roundsOf(email).size());

        // A's database is set aside as "a". No ".b" files exist yet, so the app starts with an
        // empty database, as on a new install.
        device("a", "b");
        // Oak Ridge, 9 × 5 = 45, dated April 1, is newer than any of A's rounds. After syncing, B
        // holds 22 rows: its own first, then A's 21 in A's order.
        saveRound("Oak Ridge", day(2014, Calendar.APRIL, 1), 9, (h, s) -> s.setStat("strokes", 5));
        sync(openList());
        List<String> onB = stored();
        assertEquals(22, onB.size());
        assertEquals(onA, onB.subList(1, 22));
        assertTrue(onB.get(0).matches("Oak Ridge\\|45\\|0\\|\\d+"));

        // onA is newest first: row 0 is March 21, the one deleted on the server; row 1 is March
        // 20, the one changed.
        int deleted = remoteId(onA.get(0));
        int changed = remoteId(onA.get(1));
        // The delete goes straight to the server, so B's own database still has the round until a
        // sync.
        new APIHelper(app, null).deleteRoundsFromServer(new ArrayList<>(List.of(deleted)));
        RoundDAO dao = new RoundDAO(app);
        // Raising hole 1 from 4 to 9 strokes makes the March 20 round 72 + 5 = 77. B's sync then
        // sends the change.
        Round round = dao.getRoundDetails(localId(changed));
        int player = round.getPrimaryPlayerId();
        TeeHoleScore hole = round.teeScoreFront.getTeeHoleScore(player, 1);
        hole.setStat("strokes", 9);
        dao.updateRound(round, player, hole);
        sync(openList());

        // B is set aside as "b" and A's files come back, so this sync runs on A's old database.
        device("b", "a");
        sync(openList());
        // A should now match B's list without March 21 (index 1 of onB). The new index 1, March
        // 20, has score 77, is clean and keeps its remote id.
        List<String> expected = new ArrayList<>(onB);
        expected.remove(1);
        expected.set(1, "Pine Hills|77|0|" + changed);
        assertEquals(expected, stored());
    }

    // ---- helpers ----

    /**
     * Saves a round through RoundDAO as a played round: one tee score with the primary player's
     * holes (9 or 18), each given its stats by the caller.
     */
    static int saveRound(String course, long date, int holes, BiConsumer<Integer, TeeHoleScore> stats) {
        // Every round uses local segment 501 named "Front", tee "Blue" and par 4 on each hole. A
        // 9-hole count also marks the tee as 9-hole only. The stats callback gets the hole number
        // and may leave a hole unscored, as the Harbor View round does for holes past 3.
        RoundDAO dao = new RoundDAO(RuntimeEnvironment.getApplication());
        Round round = new Round();
        round.courseName = course;
        round.datePlayed = date;
        round.localSegmentIdFront = 501;
        round.segmentNameFront = "Front";
        TeeScore tee = new TeeScore();
        tee.localSegmentId = 501;
        tee.teeName = "Blue";
        tee.is9HoleOnly = holes == 9;
        HashMap<Integer, TeeHoleScore> scores = new HashMap<>();
        for (int h = 1; h <= holes; h++) {
            TeeHoleScore s = new TeeHoleScore();
            s.holeNum = h;
            s.par = 4;
            stats.accept(h, s);
            scores.put(h, s);
        }
        tee.playerScores.put(dao.getDefaultPlayer(), scores);
        round.teeScoreFront = tee;
        // The returned round.id is the value the insert leaves on the round; tests pass it as the
        // local round id, for example in the card intent.
        dao.insertRound(round, false);
        return round.id;
    }

    /** Noon of a day, local time. */
    static long day(int year, int month, int day) {
        // month is the zero-based Calendar constant, for example Calendar.MARCH.
        return new GregorianCalendar(year, month, day, 12, 0).getTimeInMillis();
    }

    private RoundList openList() {
        // Each call launches a new main screen and opens its "rounds" tab; idle lets the list load
        // its rows before they are read.
        listScreen = Fixtures.openTab(Fixtures.launch(), "rounds", RoundList.class);
        idle();
        return listScreen.get();
    }

    /** Each shown row: year header (or "-"), date, course, score, sync-state colour. */
    private List<String> rows(RoundList list) {
        idle();
        List<String> out = new ArrayList<>();
        ListView lv = list.getListView();
        // Only children laid out by the ListView are read, which is every row for the few rounds
        // these tests save. Example row: "2014 Mar 5 Pine Hills 90 needsSync".
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            boolean header = row.findViewById(R.id.roundYearSep).getVisibility() == View.VISIBLE;
            int colour = ((ColorDrawable) row.findViewById(R.id.roundState).getBackground()).getColor();
            // The state strip's colour is matched against the three sync colours; any other colour
            // gives "?".
            String state = colour == app.getColor(R.color.needsSync) ? "needsSync"
                    : colour == app.getColor(R.color.syncedRound) ? "syncedRound"
                    : colour == app.getColor(R.color.partialRound) ? "partialRound" : "?";
            out.add((header ? text(row, R.id.roundYear) : "-") + " " + text(row, R.id.roundDate) + " "
                    + text(row, R.id.courseName) + " " + text(row, R.id.score) + " " + state);
        }
        return out;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void sync(RoundList list) {
        list.findViewById(R.id.syncButton).performClick();
        // The sync runs in the background behind the dialog under SYNC_ROUNDS_DIALOG; returning
        // only after that dialog is gone lets the caller read the results.
        waitFor(() -> list.getDialogs().get(RoundList.SYNC_ROUNDS_DIALOG) == null);
    }

    /** The rounds in the database, newest first: course|score|dirty|remote id. */
    private List<String> stored() {
        List<String> out = new ArrayList<>();
        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        // dirty is 1 for a round not yet sent and 0 after a sync; remote_round_id is read as text,
        // so an unsynced round shows the value the table holds, such as 0.
        try (Cursor c = db.rawQuery("select course_name, total_score, dirty, remote_round_id from rounds"
                + " order by date_played desc", null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0) + "|" + c.getInt(1) + "|" + c.getInt(2) + "|" + c.getString(3));
            }
        }
        db.close();
        return out;
    }

    private static int remoteId(String storedRow) {
        return Integer.parseInt(storedRow.split("\\|")[3]);
    }

    private int localId(int remoteId) {
        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        // Returns the local _id of the round with this remote id, as used to load B's copy of A's
        // round.
        try (Cursor c = db.rawQuery("select _id from rounds where remote_round_id=?",
                new String[] { "" + remoteId })) {
            c.moveToNext();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    /** Sets this device's database aside as name "away" and brings back "back" (none: a new install). */
    private void device(String away, String back) {
        File db = app.getDatabasePath(DatabaseHelper.DATABASE_NAME);
        // The main file and its journal, WAL and SHM companions are moved together. A rename of a
        // file that does not exist just returns false, so a missing "back" set leaves no database
        // and the app creates an empty one.
        for (String end : new String[] { "", "-journal", "-wal", "-shm" }) {
            File f = new File(db.getPath() + end);
            File kept = new File(db.getPath() + end + "." + back);
            f.renameTo(new File(db.getPath() + end + "." + away));
            kept.renameTo(f);
        }
    }

    /** A new account on the sign-in stand-in (password "secret1"); returns its email. */
    private String account() {
        String email = "golfer" + System.nanoTime() + "@example.com";
        // Registers through APIHelper without any screen and does not log in; the reply must not
        // be null.
        JSONObject reply = new APIHelper(app, null).doRegister(email, "secret1", "Golfer");
        assertNotNull(reply);
        return email;
    }

    /** Stores the account's token and user name, as a login does. */
    private static String logIn(String email) {
        // No request is made here: the token is read from StandInServer and stored with the user
        // name.
        AuthPreferences.getInstance().setUsername(email).setToken(StandInServer.tokenOf(email));
        return email;
    }

    private static LoginActivity openLogin(RoundList list) {
        // The same view is the login and logout button; it must read "Login", so the account is
        // logged out.
        TextView button = list.findViewById(R.id.logout);
        assertEquals("Login", button.getText().toString());
        button.performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // The login is started for SYNC_ON_RESUME_RESULT, which the list uses to sync when it
        // comes back.
        assertEquals(RoundList.SYNC_ON_RESUME_RESULT, started.requestCode);
        return Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
    }

    private static void fill(LoginActivity login, String email, String password, String confirm, String nick) {
        ((TextView) login.findViewById(R.id.username)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        ((TextView) login.findViewById(R.id.confPassword)).setText(confirm);
        ((TextView) login.findViewById(R.id.nickname)).setText(nick);
    }

    /** Taps the login button and waits for the server's answer. */
    private static void logIn(LoginActivity login) {
        login.findViewById(R.id.loginButton).performClick();
        // The request runs behind the dialog under DIALOG1_KEY; the answer's dialog is shown once
        // it is gone.
        waitFor(() -> login.getDialogs().get(LoginActivity.DIALOG1_KEY) == null);
    }

    private static String lastDialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void errorCodesTheTasksDoNotKnowShowTheGeneralError() throws Exception {
        LoginActivity login = openLogin(openList());
        // onPostExecute is called directly with a reply whose error code neither task handles, and
        // each must fall back to the general "Error" dialog, including when a handled-looking code
        // comes first.
        login.new LoginTask().onPostExecute(new JSONObject("{\"errors\":[4242]}"));
        assertEquals("Error", lastDialogTitle());
        login.new RegisterTask().onPostExecute(new JSONObject("{\"errors\":[1062,4242]}"));
        assertEquals("Error", lastDialogTitle());
    }

    @Test
    public void syncMarksTheRoundsItsReplyNamesWhenOneIsMissing() throws Exception {
        int missing = saveRound("Pine Hills", day(2014, Calendar.MARCH, 5), 9, (h, s) -> s.setStat("strokes", 4));
        int named = saveRound("Oak Ridge", day(2014, Calendar.JANUARY, 20), 9, (h, s) -> s.setStat("strokes", 4));
        // The reply names only the second round, with remote id 6001. That round becomes clean
        // with 6001, while the round left out stays dirty with remote id 0. Both are 9 × 4 = 36.
        new APIHelper(app, null).processSyncRoundsResponse("{\"savedRounds\":{\"" + named + "\":\"6001\"}}",
                List.of(missing, named), new RoundDAO(app));
        assertEquals(List.of("Pine Hills|36|1|0", "Oak Ridge|36|0|6001"), stored());
    }

    @Test
    public void syncButtonAsksToLogInFirstAndRunsOneSyncAtATime() {
        RoundList list = openList();
        // Logged out, the sync button only asks to log in or register and starts no sync dialog.
        list.findViewById(R.id.syncButton).performClick();
        assertEquals("Login/Register", lastDialogTitle());
        assertNull(list.getDialogs().get(RoundList.SYNC_ROUNDS_DIALOG));

        logIn(account());
        list.findViewById(R.id.syncButton).performClick();
        // A second tap while the first sync is running gets "Already Running"; the test still
        // waits for the first sync to end.
        list.findViewById(R.id.syncButton).performClick();
        assertEquals("Already Running", lastDialogTitle());
        waitFor(() -> list.getDialogs().get(RoundList.SYNC_ROUNDS_DIALOG) == null);
    }
}
