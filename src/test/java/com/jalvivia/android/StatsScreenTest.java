package com.jalvivia.android;

import static com.jalvivia.android.RoundListTest.day;
import static com.jalvivia.android.RoundListTest.saveRound;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The Stats tab over rounds saved through RoundDAO. */
@RunWith(RobolectricTestRunner.class)
public class StatsScreenTest {

    /**
     * Rounds, newest first: a 3-hole partial round (left out), 19 full rounds of the same card,
     * two nine-hole rounds (half a round each: together the 20), and an older full round that the
     * last 20 leave out. Per full round: 90 strokes, 36 putts, 6 GIR; 14 fairways: 7 hit, 3 right,
     * 2 left, 2 other; 14 shot shapes: 4 straight, 2 slice, 2 fade, 1 push, 1 hook, 3 draw, 1 pull;
     * drives: driver 250 and 260 and 0 yards, 3-wood 220; playable 3 of 4; sand shots 1+2 with
     * one save in two; one chip; approaches: 4 hit, 1 right, 2 left, 3 short, 1 long; no
     * mulligans or penalties. Nine-hole rounds: 36 strokes, nothing else.
     */
    @Test
    public void statsShowTheLastTwentyRounds() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<StatsScreen> screen = Fixtures.openTab(Fixtures.launch(), "stats", StatsScreen.class);
        assertEquals(List.of("Average Score -", "Putts per Hole -", "GIR % -%", "Hit Fwy % -%",
                "  Miss Right % -%", "  Miss Left % -%", "  Miss (other) % -%", "Shot Shape ", "  Straight -%",
                "  Fade -%", "  Slice -%", "  Push -%", "  Draw -%", "  Hook -%", "  Pull -%",
                "Playable Drive % -%", "Avg. Drive -", "Mulligans (per round) -",
                "Penalty Strokes (per round) -", "Chips (per round) -", "Sand Shots (per round) -",
                "Sand Save % -%", "Approach Result ", "  Hit -%", "  Long -%", "  Short -%",
                "  Miss Left -%", "  Miss Right -%"), shown(screen.get()));

        saveRound("Harbor View", day(2014, Calendar.JUNE, 1), 18, (h, s) -> {
            if (h <= 3) {
                s.setStat("strokes", 3);
            }
        });
        for (int i = 1; i <= 19; i++) {
            saveRound("Pine Hills", day(2014, Calendar.MAY, i), 18, StatsScreenTest::card);
        }
        saveRound("Oak Ridge", day(2014, Calendar.APRIL, 2), 9, (h, s) -> s.setStat("strokes", 4));
        saveRound("Oak Ridge", day(2014, Calendar.APRIL, 1), 9, (h, s) -> s.setStat("strokes", 4));
        saveRound("Pine Hills", day(2014, Calendar.MARCH, 1), 18, (h, s) -> {
            s.setStat("strokes", 9);
            s.setStat("putts", 4);
            s.setStat("approachShotResult", 5);
        });
        screen.pause().resume();

        // score (19 * 90 + 2 * 36) * 18 / (19 * 18 + 2 * 9) = 89.1; putts 684 / 342; GIR 114 / 342;
        // drive 19 * 510 / 38 = 255; sand shots 57 * 18 / 342; chips 19 * 18 / 342; saves 19 / 38
        assertEquals(List.of("Average Score 89.1", "Putts per Hole 2.0", "GIR % 33%", "Hit Fwy % 50%",
                "  Miss Right % 21%", "  Miss Left % 14%", "  Miss (other) % 14%", "Shot Shape ", "  Straight 29%",
                "  Fade 14%", "  Slice 14%", "  Push 7%", "  Draw 21%", "  Hook 7%", "  Pull 7%",
                "Playable Drive % 75%", "Avg. Drive 255", "Mulligans (per round) -",
                "Penalty Strokes (per round) -", "Chips (per round) 1.0", "Sand Shots (per round) 3.0",
                "Sand Save % 50%", "Approach Result ", "  Hit 36%", "  Long 9%", "  Short 27%",
                "  Miss Left 18%", "  Miss Right 9%"), shown(screen.get()));

        PreferenceManager.getDefaultSharedPreferences(screen.get()).edit()
                .putString("distance_preference", "meters").commit();
        screen.pause().resume();
        // 9690 yards = 8861 m, over 38 drives
        assertEquals("Avg. Drive 233", shown(screen.get()).get(16));
    }

    private static void card(int h, TeeHoleScore s) {
        s.setStat("strokes", 5);
        s.setStat("putts", 2);
        s.setStat("gir", h <= 6 ? 1 : 0);
        if (h <= 14) {
            s.setStat("hitFairway", h <= 7 ? 1 : h <= 10 ? 2 : h <= 12 ? 3 : 4);
            s.setStat("shotShape", h <= 4 ? 1 : h <= 6 ? 2 : h <= 8 ? 3 : h == 9 ? 4 : h == 10 ? 5 : h <= 13 ? 6 : 7);
        }
        if (h <= 4) {
            s.setStat("clubOffTee", h == 4 ? 2 : 1);
            s.setStat("distanceOffTee", new int[] { 250, 260, 0, 220 }[h - 1]);
            s.setStat("playableDrive", h == 4 ? 0 : 1);
        }
        if (h <= 11) {
            s.setStat("approachShotResult", h <= 4 ? 1 : h == 5 ? 2 : h <= 7 ? 3 : h <= 10 ? 4 : 5);
        }
        if (h == 15 || h == 16) {
            s.setStat("sandShots", h - 14);
            s.setStat("sandSave", h == 15 ? 1 : 0);
        }
        if (h == 17) {
            s.setStat("chips", 1);
        }
    }

    /** Every group row and child row as the list draws it: label and value, children indented. */
    private static List<String> shown(StatsScreen screen) {
        ExpandableListView list = screen.getExpandableListView();
        ExpandableListAdapter adapter = screen.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            out.add(row(adapter.getGroupView(g, false, null, list)));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                out.add("  " + row(adapter.getChildView(g, c, false, null, list)));
            }
        }
        return out;
    }

    private static String row(View v) {
        return ((TextView) v.findViewById(R.id.statLabel)).getText() + " "
                + ((TextView) v.findViewById(R.id.statValue)).getText();
    }
}
