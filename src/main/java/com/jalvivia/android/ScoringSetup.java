/*
 * A tee-selection screen for a round over a front segment and an optional back segment. It shows
 * the tee's slope/rating and par/distance, and on Done it writes the round to the local database
 * before handing off to DistanceActivity. onCreate reads the segment and course extras, and
 * getTeeData merges the stored front and back tees by name into TeeChoice objects.
 * addDefaultColors then appends the resource colors into the shared tees array, which the spinner
 * adapter renders. Each spinner selection sets selected and calls setInfo. Done re-reads the
 * spinner, then calls setupRound, which may first call setupScorecards, then
 * startDistanceActivity. onStart calls processPreferences, which relies on parYardageLabel having
 * been found in onCreate.
 */
package com.jalvivia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvivia.dialogs.DialogHelper;
import com.jalvivia.android.contracts.TaggedDialogs;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class ScoringSetup extends Activity implements
        AdapterView.OnItemSelectedListener, TaggedDialogs, View.OnClickListener {

    /**
     * Spinner adapter whose rows are built from the outer tees array by position, not from the
     * adapter's own item list, so the array passed to the constructor and tees must stay the same
     * object. Each row shows the tee name, a color swatch from getColor, and a detailedScoring
     * icon.
     */
    class TeeChoiceAdapter extends ArrayAdapter<Object> {

        TeeChoiceAdapter(Context context, int textViewResourceId,
                Object[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView,
                ViewGroup parent) {
            View row;
            // A recycled convertView still gets its label and swatch reset, so it never shows the
            // previous position's tee.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.tee_row, parent, false);
                TextView label = (TextView) row
                        .findViewById(R.id.teeName);
                label.setText(tees[position].teeColor);
                ImageView icon = (ImageView) row
                        .findViewById(R.id.teeColor);
                icon.setBackgroundColor(tees[position].getColor());
            } else {
                row = convertView;
                TextView label = (TextView) row
                        .findViewById(R.id.teeName);
                label.setText(tees[position].teeColor);

                ImageView icon = (ImageView) row
                        .findViewById(R.id.teeColor);
                icon.setBackgroundColor(tees[position].getColor());
            }
            // INVISIBLE rather than GONE keeps the icon's space in the row, so the icon appears
            // only for tees with haveDetails while every row keeps the same layout.
            ImageView detailed = (ImageView) row.findViewById(R.id.detailedScoring);
            if (tees[position].haveDetails) {
                detailed.setVisibility(View.VISIBLE);
            } else {
                detailed.setVisibility(View.INVISIBLE);
            }
            return row;
        }

        /**
         * Same row building as getDropDownView, used for the closed spinner's current item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.tee_row, parent, false);
                TextView label = (TextView) row
                        .findViewById(R.id.teeName);
                label.setText(tees[position].teeColor);
                ImageView icon = (ImageView) row
                        .findViewById(R.id.teeColor);
                icon.setBackgroundColor(tees[position].getColor());
            } else {
                row = convertView;
                TextView label = (TextView) row
                        .findViewById(R.id.teeName);
                label.setText(tees[position].teeColor);

                ImageView icon = (ImageView) row
                        .findViewById(R.id.teeColor);
                icon.setBackgroundColor(tees[position].getColor());
            }
            ImageView detailed = (ImageView) row.findViewById(R.id.detailedScoring);
            if (tees[position].haveDetails) {
                detailed.setVisibility(View.VISIBLE);
            } else {
                detailed.setVisibility(View.INVISIBLE);
            }
            return row;

        }
    }

    /**
     * One selectable tee merged across both segments by name. teeIdFront and teeIdBack are local
     * tee ids and stay 0 when the tee does not exist on that segment. haveDetails becomes true
     * when a matching stored tee has a positive remoteTeeId.
     */
    class TeeChoice {
        boolean haveDetails = false;
        String teeColor;
        int teeIdFront;
        int teeIdBack;

        /**
         * Equality uses only teeColor and the owning activity; ids and haveDetails are ignored.
         * This lets addDefaultColors' contains check skip a default name already loaded, e.g. a
         * stored "Blue" with ids 4/9 equals a fresh default "Blue".
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            TeeChoice other = (TeeChoice) obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (teeColor == null) {
                if (other.teeColor != null)
                    return false;
            } else if (!teeColor.equals(other.teeColor))
                return false;
            return true;
        }

        /**
         * Looks teeColor up in colorMap and parses it. A name missing from the map, or a value
         * Color.parseColor rejects, falls back to gray. Lookup is an exact HashMap key match, so a
         * stored tee name must match a resource color name exactly to get a color.
         */
        public int getColor() {
            int returnValue = Color.GRAY;
            if (colorMap.get(teeColor) != null) {
                try {
                    returnValue = Color.parseColor(colorMap.get(teeColor));
                } catch (IllegalArgumentException ex) {
                }
            }

            return returnValue;
        }

        /**
         * Hashes the same two fields equals compares, keeping contains and hashing consistent.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result
                    + ((teeColor == null) ? 0 : teeColor.hashCode());
            return result;
        }

        private ScoringSetup getOuterType() {
            return ScoringSetup.this;
        }

    }

    public static final int DIALOG_MISSING_INFO = 1;

    /**
     * Tees currently offered for selection.
     */
    ArrayList<TeeChoice> availableTees;
    /**
     * Adapter backing the Spinner01 tee list, built in onCreate after getTeeData.
     */
    TeeChoiceAdapter adapter;
    
    /** Map of tee color name to color string */
    HashMap<String, String> colorMap = new HashMap<String, String>();

    /**
     * Local course id from the intent; used for the round insert and for looking up the remote
     * course id.
     */
    int courseId;

    String courseName;

    /**
     * Dialogs keyed by dialog id, exposed through getDialogs for DialogHelper.
     */
    SparseArray<Dialog> dialogs = new SparseArray<Dialog>();

    /**
     * Starts empty so toArray(tees) in addDefaultColors allocates a new array sized to
     * availableTees.
     */
    TeeChoice[] tees = new TeeChoice[0];

    /**
     * Rating format with one decimal, e.g. 71.5 gives "71.5".
     */
    DecimalFormat dfDec = new DecimalFormat("###.0");

    /**
     * Slope format with no decimals; an averaged slope of 127.5 rounds half-even to "128".
     */
    DecimalFormat dfNoDec = new DecimalFormat("##");
    TextView parYardageLabel;
    /**
     * Refreshed on every onStart; setInfo uses it to pick meters or yards.
     */
    boolean isMetric = false;

    /**
     * Only player1Id is assigned in this class (the default player); the others stay 0 when
     * forwarded.
     */
    int player1Id;
    int player2Id;
    int player3Id;
    int player4Id;
    /** Tee data for the front segment of this round */
    ArrayList<TeeVO> segFrontTees;

    /** Tee data for the back segment of this round */
    ArrayList<TeeVO> segBackTees;
    
    /** ID for front segment (local) */
    int segIdFront;
    
    /** ID for back segment (local) */
    int segIdBack;
    
    /** ID for front segment (remote) */
    int remoteSegIdFront;
    
    /** ID for back segment (remote) */
    int remoteSegIdBack;
    
    /** Display name for the front segment */
    String segmentNameFront;
    
    /** Display name for the back segment */
    String segmentNameBack;
    
    /** Currently selected tee for this round */
    TeeChoice selected;

    TextView slopeRatingVal;

    TextView parYardageVal;
    /**
     * Round and score row ids set by setupRound and forwarded in the DistanceActivity intent. The
     * back ids stay 0 when there is no back tee.
     */
    int roundId;
    int startingHole;
    
    int teeScoreFrontId;
    int teeScoreBackId;
    int teeHoleScoreFrontId;
    int teeHoleScoreBackId;

    /**
     * Each tee_colors entry must be "name:color". An entry that splits into anything other than
     * two parts is skipped; "Red:" splits to one part because trailing empty strings are dropped.
     * Each valid name fills colorMap and, if not already present, adds a no-details choice, so
     * every resource color is offered. availableTees must already be set by getTeeData. The list
     * ends up as stored tees in name order, followed by new defaults in resource order.
     */
    private void addDefaultColors() {
        String[] colors = getResources().getStringArray(R.array.tee_colors);

        for (String s : colors) {
            String[] pair = s.split(":");
            if (pair.length == 2) {
                colorMap.put(pair[0], pair[1]);
                TeeChoice t = new TeeChoice();
                t.teeColor = pair[0];
                t.haveDetails = false;
                if (!availableTees.contains(t)) {
                    availableTees.add(t);

                }
            }
        }
        tees = availableTees.toArray(tees);

    }

    /**
     * Retrieves the default player
     */
    private int getDefaultPlayerId() {
        RoundDAO dao = new RoundDAO(this);
        return dao.getDefaultPlayer();
    }

    /**
     * Loads the stored tees for the front and back segments.
     */
    private void getTeeData() {

        // TreeMap keyed by tee name: front and back tees merge on an exact name match, and the
        // resulting list is sorted by name.
        TreeMap<String, TeeChoice> choices = new TreeMap<String, TeeChoice>();

        ScorecardDAO dao = new ScorecardDAO(this);
        segFrontTees = dao.findTeesForSegment(segIdFront);
        for (TeeVO t : segFrontTees) {
            TeeChoice tc = new TeeChoice();

            tc.teeColor = t.teeName;
            tc.teeIdFront = t.localId;
            if (t.remoteTeeId > 0) {
                tc.haveDetails = true;
            }
            // A later front tee with the same name replaces the earlier choice.
            choices.put(tc.teeColor, tc);
        }
        segBackTees = dao.findTeesForSegment(segIdBack);
        for (TeeVO t : segBackTees) {
            TeeChoice tc = choices.get(t.teeName);
            if (tc == null) {
                tc = new TeeChoice();
                tc.teeColor = t.teeName;
                tc.teeIdBack = t.localId;
                if (t.remoteTeeId > 0) {
                    tc.haveDetails = true;
                }
            } else {
                // Same-named tee on the back segment. haveDetails is true if either segment's tee
                // has remote data.
                tc.teeIdBack = t.localId;
                if (t.remoteTeeId > 0) {
                    tc.haveDetails = true;
                }
            }
        }

        // With a back segment, keep only tees present on both segments
        ArrayList<TeeChoice> tmp = new ArrayList<TeeChoice>();

        // When segIdBack is -1, every merged tee is kept. Otherwise a tee needs positive ids on
        // both segments. Example: front Blue=4 and White=5 with back Blue=9 keeps only Blue.
        for (String s : choices.keySet()) {
            TeeChoice choice = choices.get(s);
            if (segIdBack == -1
                    || (choice.teeIdBack > 0 && choice.teeIdFront > 0)) {
                tmp.add(choice);
            }
        }

        availableTees = tmp;
        addDefaultColors();
    }

    /**
     * Only the exact stored value "meters" selects metric; a missing preference reads as "" and
     * means yards.
     */
    private void processPreferences() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        String units = prefs.getString("distance_preference", "");
        isMetric = "meters".equals(units);
        if (isMetric) {
            parYardageLabel.setText("Par / Meters");
        } else {
            parYardageLabel.setText("Par / Yardage");
        }
    }

    /**
     * Displays the relevant par and rating data for the given selected tee
     */
    private void setInfo() {
        // Front and back tees matching the selected ids are combined. Rating, par and yardage are
        // summed and slope is averaged over the matches. Example: front 120/35.5/36/3200 and back
        // 130/36.0/36/3300 give "125 / 71.5" and "72 / 6500". Tees without details keep all zeros
        // and show dashes.
        float slope = 0;
        float rating = 0;
        int par = 0;
        int yards = 0;
        if (selected.haveDetails) {
            int count = 0;
            for (TeeVO t : this.segFrontTees) {
                if (t.localId == selected.teeIdFront) {
                    slope += t.teeSlope;
                    rating += t.teeRating;
                    yards += t.totalYardage;

                    par += t.parTotal;
                    count++;
                    Log.i("selected", "slope=" + t.teeSlope + "rating=" + t.teeRating
                            + " par=" + (t.parFront9 + t.parBack9) + " yards="
                            + (t.yardageFront9 + t.yardageBack9));
                }
            }
            for (TeeVO t : this.segBackTees) {
                if (t.localId == selected.teeIdBack) {
                    slope += t.teeSlope;
                    rating += t.teeRating;
                    yards += t.totalYardage;

                    par += t.parTotal;
                    count++;
                    Log.i("selected", "slope=" + t.teeSlope + "rating=" + t.teeRating
                            + " par=" + (t.parFront9 + t.parBack9) + " yards="
                            + (t.yardageFront9 + t.yardageBack9));
                }
            }
            // If no stored tee matched, count is 0 and 0f/0 is NaN. NaN fails slope > 0, so dashes
            // are shown, and the zero rating still makes missingInfo visible.
            slope /= count;

            Log.i("selected=", "slope=" + slope);
            Log.i("selected=", "rating=" + rating);
            Log.i("selected", "par=" + par);
            Log.i("selected", "yards=" + yards);
        } else {
            Log.i("selected", "No detals");
        }
        // missingInfo is shown when any of the four values is missing or non-positive.
        if (slope <= 0 || rating <= 0 || par <= 0 || yards <= 0) {
            findViewById(R.id.missingInfo).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.missingInfo).setVisibility(View.GONE);
        }
        if (slope > 0 && rating > 0) {
            slopeRatingVal.setText(dfNoDec.format(slope) + " / "
                    + dfDec.format(rating));
        } else {
            slopeRatingVal.setText("- / -     ");
        }
        if (par > 0 && yards > 0) {
            if (this.isMetric) {
                // Stored totals are yards; the conversion only affects display.
                parYardageVal.setText(par + " / "
                        + Util.convertYardsToMeters(yards));
            } else {

                parYardageVal.setText(par + " / " + yards);
            }
        } else {
            parYardageVal.setText("- / -     ");
        }
    }

    /**
     * Sets up the card (locally) for the given segment and selected Tee
     * 
     * @param segId
     *            The segment local ID to set up for
     * @return The (local) TeeVO.localId for the created Tee
     */
    private int setupScorecard(int segId) {
        // Builds a new local scorecard for one segment: a single tee named after the selected
        // color, with one empty detail per hole. It is marked dirty for syncing and created
        // locally. The return value is read from the first tee's localId after insertScorecard,
        // which the javadoc describes as the created tee's local id.
        ScorecardVO card = new ScorecardVO();

        CourseSegmentDAO segDao = new CourseSegmentDAO(this);
        segDao.open();
        CourseSegment seg = segDao.findById(segId);
        segDao.close();
        
        CoursesDAO dao = new CoursesDAO(this);
        dao.open();
        int remoteCourseId = dao.getRemoteCourseId(courseId);
        dao.close();
        
        card.createdByRemote = 0; // Created locally
        card.createdDate = System.currentTimeMillis();
        card.dirty = 1; // Needs to be synched
        card.localSegmentId = seg.getSegmentId();
        card.remoteCourseId = remoteCourseId;


        // Prepare Tee
        card.segmentHoles = seg.getNumHoles();
        card.segmentName = seg.getSegmentName();
        TeeVO tee = new TeeVO();
        tee.teeName = selected.teeColor;
        card.tees.add(tee);

        // A 9-hole segment yields details with holeNum 1 through 9.
        for (int i = 0; i < card.segmentHoles; i++) {
            TeeDetailVO detail = new TeeDetailVO();
            detail.holeNum = i + 1;
            tee.teeDetails.add(detail);
        }

        ScorecardDAO sDao = new ScorecardDAO(this);
        sDao.insertScorecard(card, remoteCourseId, courseId, seg.getRemoteSegmentId());
        return card.tees.get(0).localId;
    }

    /**
     * Prepare the associated entries in the local card table.
     */
    private void setupScorecards() {
        // Setup Tee
        selected.teeIdFront = setupScorecard(this.segIdFront);
        // The back card is only built when a back segment id is positive.
        if (segIdBack > 0) {
            selected.teeIdBack = setupScorecard(this.segIdBack);
        }

    }

    /**
     * Must run after setupRound, because it forwards the round and score ids that method sets. All
     * incoming extras are copied over first, and finish() removes this screen so Back does not
     * return to it.
     */
    private void startDistanceActivity() {

        Intent intent = new Intent(getApplicationContext(),
                DistanceActivity.class);
        intent.putExtras(getIntent().getExtras());

        intent.putExtra("com.jalvivia.android.round_id", roundId);
        intent.putExtra("com.jalvivia.android.teeScoreFrontId", teeScoreFrontId);
        intent.putExtra("com.jalvivia.android.teeScoreBackId", teeScoreBackId);
        intent.putExtra("com.jalvivia.android.teeHoleScoreFrontId", teeHoleScoreFrontId);
        intent.putExtra("com.jalvivia.android.teeHoleScoreBackId", teeHoleScoreBackId);
        
        intent.putExtra("com.jalvivia.android.player1Id", player1Id);
        intent.putExtra("com.jalvivia.android.player2Id", player2Id);
        intent.putExtra("com.jalvivia.android.player3Id", player3Id);
        intent.putExtra("com.jalvivia.android.player4Id", player4Id);

        startActivity(intent);
        finish();
    }

    /**
     * Only DIALOG_MISSING_INFO builds a dialog; any other id returns null. It is not cancelable,
     * so only OK closes it.
     */
    @Override
    public Dialog createDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = null;
        switch (id) {
        case DIALOG_MISSING_INFO:
            builder = new AlertDialog.Builder(this);
            builder.setTitle("Missing Info");
            builder.setMessage("Looks like we are missing some info (par,rating, etc) for this course, but you can still keep score.\n\n" +
            		"We are still building out our scorecard database.\n\n" +
            		"Please go to www.scorecards.example to add/edit info for your course.");
            builder.setPositiveButton("OK", null);
            builder.setCancelable(false);
            dialog = builder.create();
            break;
        }
        return dialog;
    }

    /**
     * Dismissal is delegated to DialogHelper using this activity's dialog id.
     */
    @Override
    public void finishDialog(int id) {
        DialogHelper.dismissDialog(this, id);
    }

    @Override
    public SparseArray<Dialog> getDialogs() {
        return this.dialogs;
    }

    @Override
    public void onClick(View v) {
        // Re-reads the spinner's item instead of relying on onItemSelected, then saves the round
        // before launching the next screen, whose intent needs the new ids.
        if (v.getId() == R.id.done) {
            Spinner availTees = (Spinner) findViewById(R.id.Spinner01);
            selected = (TeeChoice) availTees.getSelectedItem();
            setupRound();
            startDistanceActivity();
        }else if (v.getId() == R.id.missingInfo){
            this.presentDialog(DIALOG_MISSING_INFO);
        }
    }

    /**
     * Extras are read before getTeeData, which needs segIdFront and segIdBack. Bundle.getInt
     * returns 0 for a missing key, and getString returns null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.scoring_setup2);

        Button done = (Button) findViewById(R.id.done);
        done.setOnClickListener(this);

        // Pass segment IDs to new round
        segIdFront = getIntent().getExtras().getInt(
                "com.jalvivia.android.segment_id1");

        segIdBack = getIntent().getExtras().getInt(
                "com.jalvivia.android.segment_id2");
        remoteSegIdFront = getIntent().getExtras().getInt(
                "com.jalvivia.android.segment_remote_id1");

        remoteSegIdBack = getIntent().getExtras().getInt(
                "com.jalvivia.android.segment_remote_id2");

        courseId = getIntent().getExtras().getInt(
                "com.jalvivia.android.course_id");

        segmentNameFront = getIntent().getExtras().getString(
                "com.jalvivia.android.segment_name1");

        segmentNameBack = getIntent().getExtras().getString(
                "com.jalvivia.android.segment_name2");

        courseName = getIntent().getExtras().getString(
                "com.jalvivia.android.course_name");

        startingHole = getIntent().getExtras().getInt(
                "com.jalvivia.android.starting_hole");

        // Looked up from the round DAO and sent as player 1.
        player1Id = getDefaultPlayerId();
        parYardageVal = (TextView) findViewById(R.id.parYardage);
        parYardageLabel = (TextView) findViewById(R.id.parYardageLabel);
        slopeRatingVal = (TextView) findViewById(R.id.slopeRating);


        // Must precede the adapter, which is handed the tees array this call rebuilds.
        getTeeData();
        Spinner availTees = (Spinner) findViewById(R.id.Spinner01);

        adapter = new TeeChoiceAdapter(this,
                R.layout.tee_row, tees);
        adapter.setDropDownViewResource(R.layout.tee_row);
        availTees.setAdapter(adapter);
        availTees.setOnItemSelectedListener(this);

        TextView names = (TextView) findViewById(R.id.segmentNames);
        // A null back name means a single segment, so only the front name is shown.
        if (segmentNameBack != null) {
            names.setText(segmentNameFront + "/" + segmentNameBack);
        } else {
            names.setText(segmentNameFront);
        }
        TextView course = (TextView) findViewById(R.id.courseName);
        course.setText(courseName);
        GPSApplication.getInstance().trackPageView("ScoringSetup");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // Updates the shared selection and refreshes the info fields for it.
        selected = (TeeChoice) parent.getSelectedItem();
        setInfo();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onStart() {
        // Runs each time the screen becomes visible, so a units change made in settings updates
        // the label on return.
        processPreferences();
        super.onStart();
    }

    @Override
    public void prepareDialog(int id, Dialog dialog) {

    }

    /**
     * Showing is delegated to DialogHelper with the dialog id.
     */
    @Override
    public void presentDialog(int id) {
        DialogHelper.showDialog(this, id);
    }

    /**
     * Sets up the round in the local db
     */
    public void setupRound() {
        // Check to see if a teeVO was created locally. If not, create one now.
        if (!selected.haveDetails && selected.teeIdBack<1 && selected.teeIdFront<1){
         // Reached only for a choice with no stored tee on either segment, such as a resource
         // default color; this creates local tees so the round gets real tee ids.
         setupScorecards();  
        }
        RoundDAO dao = new RoundDAO(this);
        // insertRound returns the new round id, which every score row below references.
        roundId = dao.insertRound(courseId, courseName, segIdFront, remoteSegIdFront, segmentNameFront, segIdBack, remoteSegIdBack,
                segmentNameBack);

        teeScoreFrontId = dao.insertTeeScore(roundId, selected.teeIdFront, segIdFront, segmentNameFront);
        teeHoleScoreFrontId = dao.insertTeeHoleScore(roundId, selected.teeIdFront, teeScoreFrontId);
        
        // Back score rows are inserted only when the selection has a back tee id.
        if (selected.teeIdBack > 0) {
            teeScoreBackId = dao.insertTeeScore(roundId,
                    selected.teeIdBack, segIdBack, segmentNameBack);
            teeHoleScoreBackId = dao.insertTeeHoleScore(roundId,
                    selected.teeIdBack, teeScoreBackId);
        }

        Log.i(this.getClass().getSimpleName(), "Created round!!");
    }
}
