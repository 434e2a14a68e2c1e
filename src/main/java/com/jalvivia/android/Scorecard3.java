/*
 * Shows and edits one player's score and optional statistics for one hole of a saved round, and
 * lets the user step through holes across the round's front and back segments. onCreate loads the
 * round through RoundDAO and picks the TeeHoleScore for player1Id, the segment and the hole passed
 * in the intent. setInfo then fills the header and setStatValues fills the inputs. Buttons,
 * spinners and check boxes write straight into the HoleStat entries of that TeeHoleScore, and
 * saveData stores it before a hole change, before a return to the caller, and on pause. When
 * opened from the distance screen, closing returns the current hole and segment with a result code
 * that tells that screen whether to advance.
 */
package com.jalvivia.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the single listener for clicks, spinner selections and check box changes,
 * and tells the source apart by view id inside each callback.
 */
public class Scorecard3 extends Activity
implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * Static, so every instance of this activity shares it; onCreate replaces it with a fresh load
     * from the database each time.
     */
    static Round round;
    
    /**
     * Yes and no boxes for sand save. onCheckedChanged keeps at most one of the pair checked, and
     * neither checked means the stat is unset.
     */
    CheckBox sandSave;
    CheckBox sandSaveOff;
    
    Spinner teeClubSpinner;
    ArrayAdapter<StatHelper> teeClubAdapter;
    Spinner shotShapeSpinner;
    ArrayAdapter<StatHelper> shotShapeAdapter;
    /**
     * Yes and no pair for playable drive, handled the same way as the sand save pair.
     */
    CheckBox plyblDrive;
    CheckBox plyblDriveOff;
    /**
     * Assigned in setStatValues, not in configureChecks, so setTeeDist sees null and does nothing
     * until stat values have been shown once.
     */
    EditText teeDist;
    CheckBox gir;
    Spinner appchClubSpinner;
    ArrayAdapter<StatHelper> appchClubAdapter;
    
    Spinner appchResultSpinner;
    ArrayAdapter<StatHelper> appchResultAdapter;

    Spinner hitFwySpinner;
    ArrayAdapter<StatHelper> hitFwyAdapter;

    TextView statName;
    /**
     * Reset to zero whenever the hole changes; onItemClick and incStatPos are the only other
     * places that move it.
     */
    int statPos;
    /**
     * Rebuilt by setupStats on every setInfo call: strokes first, then one entry per enabled stat_
     * preference.
     */
    TeeHoleScore.HoleStat[] stats;
    View roundCompletedLayout;
    
    /**
     * Every stat lookup, sum and save in this class uses player1Id.
     */
    int player1Id;
    int player2Id;
    int player3Id;
    int player4Id;
    int roundId;
    /**
     * Current hole within displaySegment, counted from 1.
     */
    int holeNum;
    
    RoundDAO roundDao;
	/**
	 * Chooses the result code in nextHoleDistance. advanceToHole sets it once strokes are entered
	 * on the arrival hole, and any hole change or clearing of strokes resets it.
	 */
	boolean advanceHoleNum = false;
	
	/**
	 * Local id of the segment being shown; switchSegment moves it between the round's front and
	 * back segments.
	 */
	int displaySegment;
	int scoringMethod;
	
	TeeHoleScore teeHoleScore;
	
	/**
	 * When false, the Next button stays invisible and the round-completed panel stays hidden.
	 */
	boolean fromDistanceActivity;
	
	/**
	 * Hole passed in by the caller; advanceToHole only offers to advance while the user is still
	 * on this hole.
	 */
	int origHoleNum;
	
	int viewHeight = 0;
	
	/**
	 * Used in place of par when the hole's par is zero or below, so the first tap on the score row
	 * gives 4, on plus 5 and on minus 3.
	 */
	public static final int DEFAULT_PAR_VALUE = 4;
	
	/**
	 * True only when distance_preference is exactly meters. Hole length and tee distance are held
	 * in yards and converted only for display and entry.
	 */
	boolean isMetric = false;
	
    /**
     * Order matters: the round and hole score must be loaded before setInfo, and the spinners and
     * check boxes must be found before setStatValues fills them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // getExtras() is dereferenced directly, so the intent must carry extras; an absent int key
        // reads as 0.
        roundId = getIntent().getExtras().getInt("com.jalvivia.android.round_id");
        
        player1Id = getIntent().getExtras().getInt("com.jalvivia.android.player1Id");
        player2Id = getIntent().getExtras().getInt("com.jalvivia.android.player2Id");
        player3Id = getIntent().getExtras().getInt("com.jalvivia.android.player3Id");
        player4Id = getIntent().getExtras().getInt("com.jalvivia.android.player4Id");
        holeNum = getIntent().getExtras().getInt("com.jalvivia.android.holeNum");
        displaySegment = getIntent().getExtras().getInt("com.jalvivia.android.currentSegment");
        // Defaults to false, so callers other than the distance screen need not pass this flag.
        fromDistanceActivity = getIntent().getExtras().getBoolean("com.jalvivia.com.from_dist_activity", false);
        
        this.roundDao = new RoundDAO(this);
        
        // Kept before any navigation so advanceToHole can tell whether the user is still on the
        // hole they arrived at.
        this.origHoleNum = holeNum;
        
        // Specify the layout to display
        setContentView(R.layout.scorecard4);
        
        // setInfo, hideRows and the stat calls below all read round or teeHoleScore, so both are
        // loaded first.
        round = roundDao.getRoundDetails(roundId);
        
        teeHoleScore = round.getTeeHoleScore(player1Id, displaySegment, holeNum);
        
        
        roundCompletedLayout = findViewById(R.id.roundCompletedLayout);
        
        // Must run before setInfo, which converts the hole length using isMetric.
        processPreferences();
        
        setInfo();
        
        
        // Capture our button from layout
        Button nxt_score = (Button)findViewById(R.id.nextScore);
        // Register the onClick listener with the implementation above
        nxt_score.setOnClickListener(this);
        
        Button prev_score = (Button)findViewById(R.id.prevScore);
        // Register the onClick listener with the implementation above
        prev_score.setOnClickListener(this);
        
        Button next_hole = (Button)findViewById(R.id.Next);
        // Register the onClick listener with the implementation above
        next_hole.setOnClickListener(this);
        
        // findViewById may return null for this button and the two rows below, so they are
        // checked; the other buttons here are dereferenced directly and must be in the layout.
        Button back_button = (Button)findViewById(R.id.backButton);
        // Register the onClick listener with the implementation above
        if (back_button != null)
        	back_button.setOnClickListener(this);
        
        Button rndComplete = (Button)findViewById(R.id.roundCompleted);
        rndComplete.setOnClickListener(this);
        
        statName = (TextView)findViewById(R.id.statLabel);
        
        // A tap on the score row seeds the score with par; see onClick.
        View scoreRow = findViewById(R.id.scoreRow);
        if (scoreRow != null)
            scoreRow.setOnClickListener(this);

        View puttsRow = findViewById(R.id.puttsRow);
        if (puttsRow != null)
            puttsRow.setOnClickListener(this);    
        
        statPos = 0;
        
        //create dropdown box handling
        
        configureSpinners();
        
        configureChecks();
        
        // Must come after configureSpinners and configureChecks: it selects spinner items through
        // their adapters and sets the check boxes, whose listeners then write values back into
        // teeHoleScore.
        setStatValues();
        
        configureButtons();
        // Runs only here, so row visibility is fixed for the life of the activity and does not
        // follow later hole changes.
        this.hideRows();
  
        TextView course_Name = (TextView)findViewById(R.id.courseName);
        if (course_Name != null) 
		{
        	course_Name.setText(round.courseName);
		}
        
        GPSApplication.getInstance().trackPageView("/HoleScore");
    }
    
    /**
     * Any value of distance_preference other than meters, including a missing one, means yards.
     */
    private void processPreferences()
    {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String d_pref = prefs.getString("distance_preference","");
        if("meters".equals(d_pref)) {
        	isMetric = true;
        } else {
        	isMetric = false;
        }
        
    }
    
    /**
     * Wires each increment and decrement image button found in the layout to onClick; those not
     * found are skipped.
     */
    private void configureButtons()
    {
    	ImageButton sb = (ImageButton) findViewById(R.id.scoreInc);
    	if (sb != null)
    		sb.setOnClickListener(this);
    	sb = (ImageButton) findViewById(R.id.scoreDec);
    	if (sb != null)
    		sb.setOnClickListener(this);
    	sb = (ImageButton) findViewById(R.id.puttsInc);
    	if (sb != null)
    		sb.setOnClickListener(this);
    	sb = (ImageButton) findViewById(R.id.puttsDec);
    	if (sb != null)
    		sb.setOnClickListener(this);
    	sb = (ImageButton) findViewById(R.id.chipsInc);
    	if (sb != null)
    		sb.setOnClickListener(this);
    	sb = (ImageButton) findViewById(R.id.chipsDec);
    	if (sb != null)
    		sb.setOnClickListener(this);
    	sb = (ImageButton) findViewById(R.id.penaltyInc);
    	if (sb != null)
    		sb.setOnClickListener(this);
    	sb = (ImageButton) findViewById(R.id.penaltyDec);
    	if (sb != null)
    		sb.setOnClickListener(this);
    	sb = (ImageButton) findViewById(R.id.mulligansInc);
    	if (sb != null)
    		sb.setOnClickListener(this);
    	sb = (ImageButton) findViewById(R.id.mulligansDec);
    	if (sb != null)
    		sb.setOnClickListener(this);
    	sb = (ImageButton) findViewById(R.id.sshotsInc);
    	if (sb != null)
    		sb.setOnClickListener(this);
    	sb = (ImageButton) findViewById(R.id.sshotsDec);
    	if (sb != null)
    		sb.setOnClickListener(this);
    }
    
    /**
     * Builds one adapter per spinner from a string-array resource; the approach and tee club
     * spinners use the same options but separate adapter instances. Selection listeners are
     * attached here, so later selections, including those made by setStatValues, reach
     * onItemSelected and write to the current hole's stats.
     */
    private void configureSpinners()
    {
        hitFwySpinner = (Spinner) findViewById(R.id.hitFwySpinner);
        StatHelper[] hitFwyOptions = StatHelper.createStatHelpers(this, R.array.stat_hitFairway_options);
        hitFwyAdapter = new ArrayAdapter<StatHelper>(this,
                android.R.layout.simple_spinner_item, hitFwyOptions);
        hitFwyAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hitFwySpinner.setAdapter(hitFwyAdapter);
        hitFwySpinner.setOnItemSelectedListener(this);
        
        appchClubSpinner = (Spinner) findViewById(R.id.appchClbSpinner);
        StatHelper[] appchClubOptions = StatHelper.createStatHelpers(this, R.array.stat_club_options);
        appchClubAdapter = new ArrayAdapter<StatHelper>(this,
                android.R.layout.simple_spinner_item, appchClubOptions);
        appchClubAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        appchClubSpinner.setAdapter(appchClubAdapter);
        appchClubSpinner.setOnItemSelectedListener(this);
        
        teeClubSpinner = (Spinner) findViewById(R.id.teeClubSpinner);
        StatHelper[] teeClubOptions = StatHelper.createStatHelpers(this, R.array.stat_club_options);
        teeClubAdapter = new ArrayAdapter<StatHelper>(this,
                android.R.layout.simple_spinner_item, teeClubOptions);
        teeClubAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        teeClubSpinner.setAdapter(teeClubAdapter);
        teeClubSpinner.setOnItemSelectedListener(this);
        
        appchResultSpinner = (Spinner) findViewById(R.id.appchRsltSpinner);
        StatHelper[] appchResultOptions = StatHelper.createStatHelpers(this, R.array.stat_approach_result);
        appchResultAdapter = new ArrayAdapter<StatHelper>(this,
                android.R.layout.simple_spinner_item, appchResultOptions);
        appchResultAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        appchResultSpinner.setAdapter(appchResultAdapter);
        appchResultSpinner.setOnItemSelectedListener(this);
        
        shotShapeSpinner = (Spinner) findViewById(R.id.shotShapeSpinner);
        StatHelper[] shotShapeOptions = StatHelper.createStatHelpers(this, R.array.stat_shot_shape);
        shotShapeAdapter = new ArrayAdapter<StatHelper>(this,
                android.R.layout.simple_spinner_item, shotShapeOptions);
        shotShapeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shotShapeSpinner.setAdapter(shotShapeAdapter);
        shotShapeSpinner.setOnItemSelectedListener(this);
    }
    
    /**
     * Each box is dereferenced without a null check, so all five must be in the layout.
     */
    private void configureChecks()
    {
        sandSave = (CheckBox) findViewById(R.id.sandSaveCheck);
        sandSave.setOnCheckedChangeListener(this);
        
        sandSaveOff = (CheckBox) findViewById(R.id.sandSaveCheckOff);
        sandSaveOff.setOnCheckedChangeListener(this);
        
        plyblDrive = (CheckBox) findViewById(R.id.playbleDriveCheck);
        plyblDrive.setOnCheckedChangeListener(this);
        
        plyblDriveOff = (CheckBox) findViewById(R.id.playbleDriveCheckOff);
        plyblDriveOff.setOnCheckedChangeListener(this);
        
        gir = (CheckBox) findViewById(R.id.girCheck);
        gir.setOnCheckedChangeListener(this);
    }
    
    /**
     * Zero or below means no data: 0 becomes "-" and 350 becomes "350".
     */
    private String replaceEmpty(int val)
    {
    	if (val <= 0)
    		return "-";
    	else
    		return val + "";
    }
    /**
     * Refreshes the header for the current hole, then rebuilds the stats list. It runs on create,
     * on every hole change and when the distance unit changes.
     */
    private void setInfo() 
    {
        TextView tv = (TextView) findViewById(R.id.distance);

        // The length is held in yards and is converted first when isMetric is set; a length of 0
        // shows as "- y" or "- m".
        tv.setText(replaceEmpty(convertYards(teeHoleScore.yards)) + " " + this.getDistanceUnitLetter());

        tv = (TextView) findViewById(R.id.par);
        tv.setText("Par " + replaceEmpty(teeHoleScore.par));

        tv = (TextView) findViewById(R.id.holeNum);
        tv.setText("Hole " + teeHoleScore.holeNum);

        Button next_hole = (Button) findViewById(R.id.Next);
        // The default background, black text and hole label set here also undo the highlighted
        // "Play Next Hole" look from advanceToHole, so each hole starts with the plain button.
        if (fromDistanceActivity)
        {
            next_hole.setVisibility(View.VISIBLE);
            next_hole.setBackgroundResource(android.R.drawable.btn_default);
            next_hole.setTextColor(getResources().getColor(R.drawable.black));
            next_hole.setText("Play Hole: " + holeNum);
        }
        else
            next_hole.setVisibility(View.INVISIBLE);

        tv = (TextView) findViewById(R.id.teeColor);

        // The front tee name wins when both are set; if neither is set, the label keeps its
        // previous text.
        if (round.teeScoreFront.teeName != null)
            tv.setText(round.teeScoreFront.teeName + " Tees");
        else if (round.teeScoreBack.teeName != null)
            tv.setText(round.teeScoreBack.teeName + " Tees");

        tv = (TextView) findViewById(R.id.segmentName);
        if (tv != null)
        {
            if (displaySegment == round.localSegmentIdFront)
            {
                // A front segment named standard, in any case and with surrounding spaces ignored,
                // is labelled by hole number: hole 9 gives Front 9 and hole 10 gives Back 9. The
                // segment names are dereferenced, so they must not be null.
                if (round.segmentNameFront.trim().toLowerCase().equals("standard"))
                {
                    if (holeNum <= 9)
                        tv.setText("Front 9");
                    else
                        tv.setText("Back 9");
                }
                else
                    tv.setText(round.segmentNameFront + " Course");
            }
            else if (displaySegment == round.localSegmentIdBack)
            {
                // A standard back segment is always labelled Back 9, whatever the hole number.
                if (round.segmentNameBack.trim().toLowerCase().equals("standard"))
                    tv.setText("Back 9");
                else
                    tv.setText(round.segmentNameBack + " Course");
            }
            else
                tv.setText("-");
        }

        // The round-completed panel appears only on hole 9 or 18 and only when the screen was
        // opened from the distance screen; in every other case it is hidden.
        if ((holeNum == 9 || holeNum == 18) && fromDistanceActivity)
        {
            roundCompletedLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            roundCompletedLayout.setVisibility(View.GONE);
        }

        setupStats();

    }
    
    /**
     * Result codes sent back by nextHoleDistance: FORWARD when advanceHoleNum is set, BACK
     * otherwise.
     */
    private static final int DIST_ACTIVITY_FORWARD = 1;
    private static final int DIST_ACTIVITY_BACK = 2;
    
    
    /**
     * Ends this activity with hole h and the current segment as result extras. Every caller runs
     * saveData before it.
     */
    private void nextHoleDistance(int h)
    {
    	Intent i = new Intent();
    	i.putExtra("com.jalvivia.android.holeNumber", h);
    	i.putExtra("com.jalvivia.android.segmentId", displaySegment);
    	
    	if (advanceHoleNum == true)
    	    setResult(DIST_ACTIVITY_FORWARD, i);
    	else
    	    setResult(DIST_ACTIVITY_BACK, i);
    	finish();
    }

    /**
     * Steps back one hole. From hole 1 it switches segment and lands on that segment's last hole:
     * hole 1 of the back segment goes to hole 9 of a 9-hole front. If switchSegment leaves the
     * segment unchanged, this wraps to the last hole of the same segment.
     */
    public void previousHole()
    {
        if (holeNum > 1)
        {
            holeNum--;
        }
        else
        {
            switchSegment();
            holeNum = round.getNumHoles(displaySegment);
        }
        
        // Any hole change clears the advance flag, so a return to the distance screen from another
        // hole uses the BACK code.
        this.advanceHoleNum = false;
        this.statPos = 0;//reset
        
        // teeHoleScore is replaced here, which is why every caller saves the old hole first.
        this.teeHoleScore = this.round.getTeeHoleScore(this.player1Id, this.displaySegment, this.holeNum);
        
        this.setInfo();
        this.setStatValues();
    }

    /**
     * Steps forward one hole. Past the last hole it switches segment and starts at hole 1; if the
     * segment does not change, it wraps to hole 1 of the same segment.
     */
    public void nextHole()
    {
        if (holeNum < round.getNumHoles(displaySegment))
        {
            holeNum++;
        }
        else
        {
            switchSegment();
            holeNum = 1;
        }
        
        this.advanceHoleNum = false;
        this.statPos = 0;//reset
        
        this.teeHoleScore = this.round.getTeeHoleScore(this.player1Id, this.displaySegment, this.holeNum);
        
        this.setInfo();
        this.setStatValues();
    }
    
    /**
     * Called with true when strokes become set and with false when they are cleared. The forward
     * flag and the highlighted Next button are applied only on the arrival hole and only from the
     * distance screen; the false path always resets both.
     */
    private void advanceToHole(boolean advance)
    {
        if (advance)
        {
            if (holeNum == origHoleNum)
            {
                //from distance screen
                if (fromDistanceActivity)
                {
                    advanceHoleNum = true; //send flag on exit to advance the hole num
                    Button next_hole = (Button) findViewById(R.id.Next);
                    next_hole.setText("Play Next Hole");
                    next_hole.setBackgroundResource(R.drawable.custom_button_br_blue);
                    next_hole.setTextColor(getResources().getColor(R.drawable.white));
                }
            }
            
        }
        else//strokes changed to null
        {
            advanceHoleNum = false;
            Button next_hole = (Button) findViewById(R.id.Next);
            next_hole.setText("Play Hole: " + holeNum);
            next_hole.setTextColor(getResources().getColor(R.drawable.black));
            //reset to default button look
            next_hole.setBackgroundResource(android.R.drawable.btn_default);
        }
    }

    private void incStatPos()
    {
        statPos++;
    }

    private void setStatPos(int newPos)
    {
        statPos = newPos;
    }
    
    /**
     * Hides each optional stat row, with its divider, when its stat_ preference is off and the
     * first player's sum for that stat over the round is zero. A stat with recorded data therefore
     * stays visible even when switched off. Row views are dereferenced directly and must exist,
     * while dividers may be absent.
     */
    private void hideRows()
	{
    	View v;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The preference defaults to false, so a missing setting counts as off. Example:
		// stat_putts off with total putts 0 hides puttsRow, but 2 putts on any hole keeps it.
		if (prefs.getBoolean("stat_putts", false) == false 
				&& round.getStatSum(player1Id, "putts") == 0)
		{
			View row = findViewById(R.id.puttsRow);
			row.setVisibility(View.GONE);
			
			//do div
			v = findViewById(R.id.puttsDivider);
			if (v != null)
				v.setVisibility(View.GONE);
		}

		if (prefs.getBoolean("stat_chips", false) == false 
				&& round.getStatSum(player1Id, "chips") == 0)
		{
			View row = findViewById(R.id.chipsRow);
			row.setVisibility(View.GONE);
			
			//do div
			v = findViewById(R.id.chipsDivider);
			if (v != null)
				v.setVisibility(View.GONE);
		}
		if (prefs.getBoolean("stat_penaltyStrokes", false) == false 
				&& round.getStatSum(player1Id, "penaltyStrokes") == 0)
		{
			View row = findViewById(R.id.penaltyRow);
			row.setVisibility(View.GONE);
			
			//do div
			v = findViewById(R.id.penaltyDivider);
			if (v != null)
				v.setVisibility(View.GONE);
		}
		if (prefs.getBoolean("stat_mulligans", false) == false 
				&& round.getStatSum(player1Id, "mulligans") == 0)
		{
			View row = findViewById(R.id.mulligansRow);
			row.setVisibility(View.GONE);
			//do div
			v = findViewById(R.id.mulligansDivider);
			if (v != null)
				v.setVisibility(View.GONE);
		}
		if (prefs.getBoolean("stat_sandShots", false) == false 
				&& round.getStatSum(player1Id, "sandShots") == 0)
		{
			View row = findViewById(R.id.sshotRow);
			row.setVisibility(View.GONE);
			//do div
			v = findViewById(R.id.sshotsDivider);
			if (v != null)
				v.setVisibility(View.GONE);
		}
		if (prefs.getBoolean("stat_sandSave", false) == false 
				&& round.getStatSum(player1Id, "sandSave") == 0)
		{
			View row = findViewById(R.id.sandSaveRow);
			row.setVisibility(View.GONE);

			//do div
			v = findViewById(R.id.ssaveDivider);
			
			if (v != null)
				v.setVisibility(View.GONE);
		}
		if (prefs.getBoolean("stat_approachClub", false) == false 
				&& round.getStatSum(player1Id, "approachClub") == 0)
		{
			View row = findViewById(R.id.apprchClubRow);
			row.setVisibility(View.GONE);
			//do div
			v = findViewById(R.id.appchClubDivider);
			if (v != null)
				v.setVisibility(View.GONE);
		}
		if (prefs.getBoolean("stat_approachShotResult", false) == false 
				&& round.getStatSum(player1Id, "approachShotResult") == 0)
		{
			View row = findViewById(R.id.apprchRsltRow);
			row.setVisibility(View.GONE);
			
			//do div
			v = findViewById(R.id.appchResultDivider);
			if (v != null)
				v.setVisibility(View.GONE);
		}
		if (prefs.getBoolean("stat_hitFairway", false) == false 
				&& round.getStatSum(player1Id, "hitFairway") == 0)
		{
			View row = findViewById(R.id.hitFwyRow);
			row.setVisibility(View.GONE);
			
			//do div
			v = findViewById(R.id.hitFwyDivider);
			if (v != null)
				v.setVisibility(View.GONE);
		}
		if (prefs.getBoolean("stat_clubOffTee", false) == false 
				&& round.getStatSum(player1Id, "clubOffTee") == 0)
		{
			View row = findViewById(R.id.teeClubRow);
			row.setVisibility(View.GONE);
			//do div
			v = findViewById(R.id.teeClubDivider);
			if (v != null)
				v.setVisibility(View.GONE);
		}
		if (prefs.getBoolean("stat_distanceOffTee", false) == false 
				&& round.getStatSum(player1Id, "distanceOffTee") == 0)
		{
			View row = findViewById(R.id.teeDistRow);
			row.setVisibility(View.GONE);
			
			//do div
			v = findViewById(R.id.teeDistDivider);
			if (v != null)
				v.setVisibility(View.GONE);
		}
		if (prefs.getBoolean("stat_playableDrive", false) == false 
				&& round.getStatSum(player1Id, "playableDrive") == 0)
		{
			View row = findViewById(R.id.plyblDrvRow);
			row.setVisibility(View.GONE);
			
			//do div
			v = findViewById(R.id.plybleDrvDivider);
			if (v != null)
				v.setVisibility(View.GONE);
		}
		if (
				prefs.getBoolean("stat_shotShape", false) == false 
				&& 
				round.getStatSum(player1Id, "shotShape") == 0
			)
		{
			View row = findViewById(R.id.shotShpRow);
			row.setVisibility(View.GONE);
			
			//do div
			v = findViewById(R.id.shotShapeDivider);
			if (v != null)
				v.setVisibility(View.GONE);
		}
	}
    
    /**
     * strokes always comes first. Each stat_ preference that is true then adds the stat named by
     * the rest of its key, in the order of the map from getAll, which promises none. getBoolean is
     * called on every stat_ key, so such keys must hold booleans, and a name with no matching stat
     * adds null.
     */
    void setupStats()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Map<String,?> keys = prefs.getAll();
		List<TeeHoleScore.HoleStat> ls = new ArrayList<TeeHoleScore.HoleStat>();

		TeeHoleScore.HoleStat hs = teeHoleScore.stats.get("strokes");
		ls.add(hs);
		
		for(String key : keys.keySet()) {
			if (key.startsWith("stat_"))
			{
				if (prefs.getBoolean(key, false))
				{
					// 5 is the length of "stat_", so stat_chips becomes chips.
					String target = key.substring(5);
					hs = teeHoleScore.stats.get(target);
					ls.add(hs);
				}
			}
		}
		
		stats = ls.toArray(new TeeHoleScore.HoleStat[] {});
	}

    /**
     * Each id is tested in turn with no early return; the ids are distinct, so one branch runs per
     * click.
     */
    public void onClick(View v) 
    {
        //respond to button clicks
        if(v.getId() == R.id.scoreRow)
        {
        	// Seeds the score only while strokes is unset. incDecStatValue adds to the stored
        	// value, so this lands on par, such as 5 for a par 5, when that value is 0.
        	if (teeHoleScore.stats.get("strokes") != null)
        	{
        		 //initialize score to par
        		if (teeHoleScore.stats.get("strokes").statIsSet==0)
        		{
        			if(teeHoleScore.par > 0)
        				this.incDecStatValue("strokes", (TextView)findViewById(R.id.scoreValue), teeHoleScore.par);
        			else
        				this.incDecStatValue("strokes", (TextView)findViewById(R.id.scoreValue), DEFAULT_PAR_VALUE);
        		}
        	}
        }
        
        if (v.getId() == R.id.scoreInc)
        {
        	if (teeHoleScore.stats.get("strokes") != null)
        	{
        		// The first plus or minus on an unset score jumps to one over or one under par:
        		// par 4 gives 5 or 3. After that each tap moves by one.
        		if (teeHoleScore.stats.get("strokes").statIsSet==0)
        		{
        			if(teeHoleScore.par > 0)
        				this.incDecStatValue("strokes", (TextView)findViewById(R.id.scoreValue), teeHoleScore.par + 1);
        			else
        				this.incDecStatValue("strokes", (TextView)findViewById(R.id.scoreValue), DEFAULT_PAR_VALUE + 1);
        		}
        		else
        		{
        			this.incDecStatValue("strokes", (TextView)findViewById(R.id.scoreValue), 1);	
        		}
        	}
        	else
        		this.incDecStatValue("strokes", (TextView)findViewById(R.id.scoreValue), 1);
        	v.requestFocusFromTouch();
        }
        if (v.getId() == R.id.scoreDec)
        {
        	if (teeHoleScore.stats.get("strokes") != null)
        	{
        		if (teeHoleScore.stats.get("strokes").statIsSet==0)
        			if(teeHoleScore.par > 0)
        				this.incDecStatValue("strokes", (TextView)findViewById(R.id.scoreValue), teeHoleScore.par - 1);
        			else
        				this.incDecStatValue("strokes", (TextView)findViewById(R.id.scoreValue), DEFAULT_PAR_VALUE - 1);
        		else
        			this.incDecStatValue("strokes", (TextView)findViewById(R.id.scoreValue), -1);
        	}
        	else
        		this.incDecStatValue("strokes", (TextView)findViewById(R.id.scoreValue), -1);
        	v.requestFocusFromTouch();
        }
        
        if(v.getId() == R.id.puttsRow)
        {
        	if (teeHoleScore.stats.get("putts") != null)
        	{
        		 //initialize putts to 2
        		if (teeHoleScore.stats.get("putts").statIsSet==0)
        			this.incDecStatValue("putts", (TextView)findViewById(R.id.puttsValue), 2);
        	}
        }
        
        if (v.getId() == R.id.puttsInc)
        {
        	// Unlike strokes, putts and the other counters move from whatever value is stored, so
        	// the first plus on a count of 0 shows 1.
        	this.incDecStatValue("putts", (TextView)findViewById(R.id.puttsValue), 1);
        	v.requestFocusFromTouch();
        }
        if (v.getId() == R.id.puttsDec)
        {
        	this.incDecStatValue("putts", (TextView)findViewById(R.id.puttsValue), -1);
        	v.requestFocusFromTouch();
        }

        if (v.getId() == R.id.chipsInc)
        {
        	this.incDecStatValue("chips", (TextView)findViewById(R.id.chipsValue), 1);
        	v.requestFocusFromTouch();
        }
        if (v.getId() == R.id.chipsDec)
        {
        	this.incDecStatValue("chips", (TextView)findViewById(R.id.chipsValue), -1);
        	v.requestFocusFromTouch();
        }

        if (v.getId() == R.id.penaltyInc)
        {
        	this.incDecStatValue("penaltyStrokes", (TextView)findViewById(R.id.penaltyValue), 1);
        	v.requestFocusFromTouch();
        }
        if (v.getId() == R.id.penaltyDec)
        {
        	this.incDecStatValue("penaltyStrokes", (TextView)findViewById(R.id.penaltyValue), -1);
        	v.requestFocusFromTouch();
        }

        if (v.getId() == R.id.mulligansInc)
        {
        	this.incDecStatValue("mulligans", (TextView)findViewById(R.id.mulligansValue), 1);
        	v.requestFocusFromTouch();
        }
        if (v.getId() == R.id.mulligansDec)
        {
        	this.incDecStatValue("mulligans", (TextView)findViewById(R.id.mulligansValue), -1);
        	v.requestFocusFromTouch();
        }

        if (v.getId() == R.id.sshotsInc)
        {
        	this.incDecStatValue("sandShots", (TextView)findViewById(R.id.sshotsValue), 1);
        	v.requestFocusFromTouch();
        }
        if (v.getId() == R.id.sshotsDec)
        {
        	this.incDecStatValue("sandShots", (TextView)findViewById(R.id.sshotsValue), -1);
        	v.requestFocusFromTouch();
        }


        // Next and back both save and return to the distance screen with the current hole;
        // advanceHoleNum decides which result code goes with it.
        if (v.getId() == R.id.Next) //this is from distance activity
        {
            saveData();
            
            this.nextHoleDistance(this.holeNum);
        }
        
        if (v.getId() == R.id.backButton)
        {
        	saveData();
        	
        	this.nextHoleDistance(this.holeNum);
        }

        // Saved before moving, because nextHole replaces teeHoleScore with the next hole's object.
        if (v.getId() == R.id.nextScore)
        {
        	saveData();
        	
            nextHole();
        }

        if (v.getId() == R.id.prevScore)
        {
        	saveData();
        	
            previousHole();
        }
        
        // Opens TabMain for this round; with FLAG_ACTIVITY_CLEAR_TOP, activities above an existing
        // TabMain in the task are closed. Nothing is saved here, so the save comes from onPause.
        if (v.getId() == R.id.roundCompleted)
        {
            Intent intent = new Intent(this, TabMain.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.jalvivia.android.round_id", roundId);
            startActivity(intent);
        }
    }
    
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.setStatPos(position);
	}
    
    /**
     * Maps each spinner id to its stat name. Selections made in code by setStatValues come through
     * here too and write the loaded value back.
     */
    @Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
    {
    	if (parent.getId() == R.id.hitFwySpinner)
    		setSpinnerStatValue(parent, "hitFairway");
    	if (parent.getId() == R.id.appchClbSpinner)
    		setSpinnerStatValue(parent, "approachClub");
    	if (parent.getId() == R.id.appchRsltSpinner)
    		setSpinnerStatValue(parent, "approachShotResult");
    	if (parent.getId() == R.id.shotShapeSpinner)
    		setSpinnerStatValue(parent, "shotShape");
    	if (parent.getId() == R.id.teeClubSpinner)
    		setSpinnerStatValue(parent, "clubOffTee");
	}

    @Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Each yes/no pair works as three states: yes stores 1, no stores 0, and neither clears the
	 * stat to 0 and unset.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{		

		if (buttonView.getId() == R.id.sandSaveCheck 
				|| buttonView.getId() == R.id.sandSaveCheckOff)
		{
			// Listeners are detached while the partner box is unchecked, so that change does not
			// re-enter this method. They are reattached on every path below.
			sandSave.setOnCheckedChangeListener(null);
			sandSaveOff.setOnCheckedChangeListener(null);
			if (buttonView.isChecked())
			{
			    if (buttonView.getId() == R.id.sandSaveCheck)
			    {
			        teeHoleScore.stats.get("sandSave").setStatValue(1);
			        sandSaveOff.setChecked(false);
			    }
			    else
			    {
			        teeHoleScore.stats.get("sandSave").setStatValue(0);
			        sandSave.setChecked(false);
			    }
			}
			else
			{
				// The stat is reset to 0 and marked unset only when both boxes are clear.
				if (!sandSave.isChecked() && !sandSaveOff.isChecked())
				{
					teeHoleScore.stats.get("sandSave").setStatValue(0);
					teeHoleScore.stats.get("sandSave").setStatIsSet(0);
				}
			}
			sandSaveOff.setOnCheckedChangeListener(this);
			sandSave.setOnCheckedChangeListener(this);
		}
		
		if (buttonView.getId() == R.id.playbleDriveCheck
		        || buttonView.getId() == R.id.playbleDriveCheckOff)
        {
            plyblDrive.setOnCheckedChangeListener(null);
            plyblDriveOff.setOnCheckedChangeListener(null);

			if (buttonView.isChecked())
			{
			    if (buttonView.getId() == R.id.playbleDriveCheck)
                {
                    teeHoleScore.stats.get("playableDrive").setStatValue(1);
                    plyblDriveOff.setChecked(false);
                }
                else
                {
                    teeHoleScore.stats.get("playableDrive").setStatValue(0);
                    plyblDrive.setChecked(false);
                }
			}
			else
			{
				if (!plyblDrive.isChecked() && !plyblDriveOff.isChecked())
				{
					teeHoleScore.stats.get("playableDrive").setStatValue(0);
					teeHoleScore.stats.get("playableDrive").setStatIsSet(0);
				}
			}
			plyblDrive.setOnCheckedChangeListener(this);
            plyblDriveOff.setOnCheckedChangeListener(this);
		}
		
		// Unchecking gir marks it unset instead of storing a set 0, so a missed green and a hole
		// never marked read the same.
		if (buttonView.getId() == R.id.girCheck)
		{
			if (buttonView.isChecked())
			{
			    teeHoleScore.stats.get("gir").setStatValue(1);
			}
			else
			{
			    teeHoleScore.stats.get("gir").setStatValue(0);
				teeHoleScore.stats.get("gir").setStatIsSet(0);
			}
		}
	}
	
	/*****************
	 * convenience function for data get of spinners
	 */
	private void setSpinnerStatValue(AdapterView<?> parent, String stat)
	{
	    // Option values of 0 or below mean no choice: the stat is stored as -1 and marked unset,
	    // while any positive value is stored as it is. The cast needs every spinner here to be
	    // backed by StatHelper items.
	    TeeHoleScore.HoleStat hs = teeHoleScore.stats.get(stat);
	    if (hs != null)
	    {
    		StatHelper sh = (StatHelper)parent.getSelectedItem();
    		if (sh.value > 0)
    		{
    			hs.setStatValue(sh.value);
    		}
    		else
    		{
    			hs.setStatValue(-1);
    			hs.setStatIsSet(0);
    		}
	    }
	}
	
    /**
     * Back is consumed: the hole is saved and the activity finishes through nextHoleDistance with
     * a result, in place of the default back handling. Other keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	saveData();
        	
            nextHoleDistance(holeNum);
        	
            return true;
            
        } else {
        	
        	return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    public void onPause() {
    	
    	// Stores edits whenever the activity leaves the foreground, including routes the buttons
    	// do not cover.
    	saveData();
    	
    	super.onPause();
    }
    
    @Override
    public void onResume() {
    	// Rereads the unit so later conversions use the current preference. The hole, which
    	// onPause saved in yards, is then shown again in the new unit.
    	boolean wasMetric = isMetric;
    	processPreferences();
    	if (wasMetric != isMetric) {
    		setInfo();
    		setStatValues();
    		// setInfo has just reset the Next button to its plain look, so the forward state is
    		// applied again from advanceHoleNum.
    		advanceToHole(advanceHoleNum);
    	}
    	super.onResume();
    }
    
    @Override
    public void onUserLeaveHint()
    {
        // Tells any registered receiver that the user is leaving this screen by their own action,
        // such as pressing home.
        sendBroadcast(new Intent("com.jalvivia.android.onUserLeaveHint"));
    }
    
    /**
     * Copies the tee distance field into its stat first, so the typed text is included when
     * updateRound writes the hole score for player1.
     */
    private void saveData()
    {
	    setTeeDist();
    	//save any changes
        roundDao.updateRound(this.round, this.player1Id, this.teeHoleScore);
    }
    
    /**
     * Moves displaySegment to the other segment only when that side's id is above zero; when
     * displaySegment matches neither id, nothing changes. The new id is read from teeScoreBack or
     * teeScoreFront.
     */
    public void switchSegment()
	{

		if (round.localSegmentIdFront == displaySegment)
		{
			if (round.localSegmentIdBack > 0)
				displaySegment = round.teeScoreBack.localSegmentId; //back
		}
		else if (round.localSegmentIdBack == displaySegment)
		{
			if (round.localSegmentIdFront > 0)
				displaySegment = round.teeScoreFront.localSegmentId; //front
		}
	}
    
    /**
     * Returns yards unchanged unless isMetric is set, in which case it returns
     * Util.convertYardsToMeters of the value.
     */
    private int convertYards(int y)
    {
    	int d = y;
    	if (isMetric == true)
    	{
    		d = Util.convertYardsToMeters(y);
    	}
    	
    	return d;
    }
    
    private String getDistanceUnitLetter()
    {
    	if (isMetric)
    		return "m";
    	else
    		return "y";
    }
    
    /**
     * Derives green in regulation from score and putts: score minus putts is the strokes taken to
     * reach the green, and GIR holds when that is at least two under par. Example: par 4, score 5,
     * putts 3 gives 4 - 2 = 2, so the box is checked; par 4, score 5, putts 2 gives 1, so it is
     * cleared. Setting the box fires onCheckedChanged, which stores 1 or clears the gir stat.
     */
    private void girChange()
    {
    	Integer score = teeHoleScore.getStat("strokes");
    	Integer putts = teeHoleScore.getStat("putts");
    	
    	Integer girVal = null;
    	
    	Integer par = teeHoleScore.par;

    	
    	// Any missing count means no GIR; par is an int boxed here, so it is never null.
    	if (par == null || score == null || putts == null)
    		girVal = 0;
    	else
    	{
	    	int val = par - (score - putts);
	    	if (val >= 2)
	    		girVal = 1;
	    	else
	    		girVal = 0;
    	}
    		
    	if (girVal == 1)
    		((CheckBox)findViewById(R.id.girCheck)).setChecked(true);
    	else
    		gir.setChecked(false);
    }
    
    /**
     * Pushes the current hole's stored stats into every control; runs on create, on each hole
     * change and on a unit change. Each stat lookup is dereferenced without a null check, so every
     * name used here must exist in teeHoleScore.stats.
     */
    private void setStatValues()
	{
    	final String strokes = "strokes";
    	final String putts = "putts";
    	final String penaltyStrokes = "penaltyStrokes";
    	final String girStat = "gir";
    	final String approachClub = "approachClub";
    	final String approachShotResult = "approachShotResult";
    	final String hitFairway = "hitFairway";
    	final String clubOffTee = "clubOffTee";
    	final String distanceOffTee = "distanceOffTee";
    	final String sandShots = "sandShots"; 
    	final String sandSave = "sandSave"; 
    	final String chips = "chips"; 
    	final String mulligans = "mulligans";
    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	
    	TeeHoleScore.HoleStat hs;

    	// ArrayAdapter.getPosition matches by equals, so a new StatHelper carrying only the value
    	// serves as the search key; unset stats search for the value -1.
    	hs = teeHoleScore.stats.get(hitFairway);
    	if (hs.getStatIsSet() == 1)
    	{
    		Integer statVal = teeHoleScore.stats.get(hitFairway).statValue;
    		StatHelper sh = new StatHelper();
    		sh.value = statVal;
    		int position = hitFwyAdapter.getPosition(sh);
    		hitFwySpinner.setSelection(position);
    	}
    	else
    	{
    		StatHelper sh = new StatHelper();
    		sh.value = -1;
    		int position = hitFwyAdapter.getPosition(sh);
    		hitFwySpinner.setSelection(position);
    	}
    	
    	hs = teeHoleScore.stats.get(approachClub);
    	if (hs.getStatIsSet() == 1)
    	{
    		Integer statVal = teeHoleScore.stats.get(approachClub).statValue;
    		StatHelper sh = new StatHelper();
    		sh.value = statVal;
    		int position = appchClubAdapter.getPosition(sh);
    		appchClubSpinner.setSelection(position);
    	}
    	else
    	{
    		StatHelper sh = new StatHelper();
    		sh.value = -1;
    		int position = appchClubAdapter.getPosition(sh);
    		appchClubSpinner.setSelection(position);
    	}

    	hs = teeHoleScore.stats.get(approachShotResult);
    	if (hs.getStatIsSet() == 1)
    	{
    		Integer statVal = teeHoleScore.stats.get(approachShotResult).statValue;
    		StatHelper sh = new StatHelper();
    		sh.value = statVal;
    		int position = appchResultAdapter.getPosition(sh);
    		appchResultSpinner.setSelection(position);
    	}
    	else
    	{
    		StatHelper sh = new StatHelper();
    		sh.value = -1;
    		int position = appchResultAdapter.getPosition(sh);
    		appchResultSpinner.setSelection(position);
    	}
    	
    	hs = teeHoleScore.stats.get(clubOffTee);
    	if (hs.getStatIsSet() == 1)
    	{
    		Integer statVal = teeHoleScore.stats.get(clubOffTee).statValue;
    		StatHelper sh = new StatHelper();
    		sh.value = statVal;
    		int position = teeClubAdapter.getPosition(sh);
    		teeClubSpinner.setSelection(position);
    	}
    	else
    	{
    		StatHelper sh = new StatHelper();
    		sh.value = -1;
    		int position = teeClubAdapter.getPosition(sh);
    		teeClubSpinner.setSelection(position);
    	}
    	
    	hs = teeHoleScore.stats.get("shotShape");
    	if (hs.getStatIsSet() == 1)
    	{
    		Integer statVal = teeHoleScore.stats.get("shotShape").statValue;
    		StatHelper sh = new StatHelper();
    		sh.value = statVal;
    		int position = shotShapeAdapter.getPosition(sh);
    		shotShapeSpinner.setSelection(position);
    	}
    	else
    	{
    		StatHelper sh = new StatHelper();
    		sh.value = -1;
    		int position = shotShapeAdapter.getPosition(sh);
    		shotShapeSpinner.setSelection(position);
    	}
    	
    	//ui checks
    	hs = teeHoleScore.stats.get(sandSave);
    	// Checking a box fires onCheckedChanged, which writes the same value back and unchecks the
    	// partner; clearing both leaves the stat unset through the same listener.
    	if (hs.getStatIsSet() == 1)
    	{
    	    if (teeHoleScore.stats.get(sandSave).getStatValue() > 0)
    			this.sandSave.setChecked(true);
    		else
    		    this.sandSaveOff.setChecked(true);
    	}
    	else
    	{
    	    this.sandSave.setChecked(false);
    	    sandSaveOff.setChecked(false);
    	}
    	
    	hs = teeHoleScore.stats.get("playableDrive");
    	if (hs.getStatIsSet() == 1)
    	{
    	    if (teeHoleScore.stats.get("playableDrive").getStatValue() > 0)
    			this.plyblDrive.setChecked(true);
    		else
    		    this.plyblDriveOff.setChecked(true);
    	}
    	else
    	{
    	    plyblDrive.setChecked(false);
    	    plyblDriveOff.setChecked(false);
    	}
    	
    	hs = teeHoleScore.stats.get(girStat);
    	if (hs.getStatIsSet() == 1)
    	{
    		if (teeHoleScore.stats.get(girStat).getStatValue() > 0)
    			gir.setChecked(true);
    		else
    			gir.setChecked(false);
    	}
    	else
    		gir.setChecked(false);
    	
        // teeDist is assigned on both branches, which is what lets setTeeDist start reading the
        // field. The stored value is in yards and is shown in metres when isMetric is set.
        hs = teeHoleScore.stats.get(distanceOffTee);
        if (hs.getStatIsSet() == 1)
        {   
        	teeDist = (EditText) findViewById(R.id.teeDistValue);
        	int d = teeHoleScore.stats.get(distanceOffTee).getStatValue();
        	if (isMetric == true)
        		d = Util.convertYardsToMeters(d);
            
            teeDist.setText(d + "");
        }
        else
        {
        	teeDist = (EditText) findViewById(R.id.teeDistValue);
        	teeDist.setText("");
        }
        
        hs = teeHoleScore.stats.get(strokes);
    	if (hs.getStatIsSet() == 1)
    		((TextView) findViewById(R.id.scoreValue)).setText(StatHelper.centerPadTo3(teeHoleScore.stats.get(strokes).getStatValue()));
    	else
    		((TextView) findViewById(R.id.scoreValue)).setText(" - ");
    	
        hs = teeHoleScore.stats.get(putts);
    	if (hs.getStatIsSet() == 1)
    		((TextView) findViewById(R.id.puttsValue)).setText(StatHelper.centerPadTo3(teeHoleScore.stats.get(putts).getStatValue()));
    	else
    		((TextView) findViewById(R.id.puttsValue)).setText(" - ");
    	
        // When a counter is unset but its stat_ preference is on, incDecStatValue with amount 0
        // writes the stored value back and shows it, so the row starts at a number and not a dash.
        hs = teeHoleScore.stats.get(chips);
        if (hs.getStatIsSet() == 1)
    		((TextView) findViewById(R.id.chipsValue)).setText(StatHelper.centerPadTo3(teeHoleScore.stats.get(chips).getStatValue()));
    	else
    	{
    		TextView v = ((TextView) findViewById(R.id.chipsValue));
    		if (prefs.getBoolean("stat_chips", false) == true)
			{
    			this.incDecStatValue(chips, v, 0);
			}
    		else
    			v.setText(" - ");
    	}
    	
        hs = teeHoleScore.stats.get(penaltyStrokes);
        if (hs.getStatIsSet() == 1)
    		((TextView) findViewById(R.id.penaltyValue)).setText(StatHelper.centerPadTo3(teeHoleScore.stats.get(penaltyStrokes).getStatValue()));
    	else
    	{
    		TextView v = ((TextView) findViewById(R.id.penaltyValue));
    		if (prefs.getBoolean("stat_penaltyStrokes", false) == true)
			{
    			this.incDecStatValue(penaltyStrokes, v, 0);
			}
    		else
    			v.setText(" - ");
    	}
    	
        hs = teeHoleScore.stats.get(mulligans);
        if (hs.getStatIsSet() == 1)
    		((TextView) findViewById(R.id.mulligansValue)).setText(StatHelper.centerPadTo3(teeHoleScore.stats.get(mulligans).getStatValue()));
    	else
    	{
    		TextView v = ((TextView) findViewById(R.id.mulligansValue));
    		if (prefs.getBoolean("stat_mulligans", false) == true)
			{
    			this.incDecStatValue(mulligans, v, 0);
			}
    		else
    			v.setText(" - ");
    	}
    	
        hs = teeHoleScore.stats.get(sandShots);
    	if (hs.getStatIsSet() == 1)
    		((TextView) findViewById(R.id.sshotsValue)).setText(StatHelper.centerPadTo3(teeHoleScore.stats.get(sandShots).getStatValue()));
    	else
    	{
    		TextView v = ((TextView) findViewById(R.id.sshotsValue));
    		if (prefs.getBoolean("stat_sandShots", false) == true)
			{
    			this.incDecStatValue(sandShots, v, 0);
			}
    		else
    			v.setText(" - ");
    	}
	}
    
    /**
     * Copies the typed tee distance into the distanceOffTee stat, in yards. Empty text, "0" and
     * text that is not an integer all clear the stat. A metric entry is converted with
     * Util.convertMetersToYards before it is stored.
     */
    private void setTeeDist() 
    {
        if (teeDist != null)
        {
        	if (teeDist.getText() == null || "".equals(teeDist.getText().toString()) || "0".equals(teeDist.getText().toString()))
        	{
        		teeHoleScore.stats.get("distanceOffTee").setStatValue(0);
        		teeHoleScore.stats.get("distanceOffTee").setStatIsSet(0);
        		return;
        	}
            
            try
            {
                int enteredValue = Integer.parseInt(teeDist.getText().toString());
                if (isMetric == true)
                	enteredValue = Util.convertMetersToYards(enteredValue);
                
                // Zero or negative parsed values, such as "-5" or "00", are not stored and leave
                // the earlier value in place.
                if(enteredValue > 0)
                {
                    teeHoleScore.setStat("distanceOffTee", enteredValue);
                }
            }
            catch (NumberFormatException nfe)
            {
            	teeHoleScore.stats.get("distanceOffTee").setStatValue(0);
            	teeHoleScore.stats.get("distanceOffTee").setStatIsSet(0);
            }
        }
        
    }
	/**
	 * 
	 * @param statName -- like strokes, putts, etc
	 */
	private void incDecStatValue(String statName, TextView tv, int amount)
	{
		// Adds amount to the named stat. A result below zero clears the stat to 0, marks it unset
		// and shows a dash, so minus on 0 putts blanks the row. Unknown names are ignored.
		TeeHoleScore.HoleStat hs = teeHoleScore.stats.get(statName);
		if (hs != null )
		{
			if ((hs.getStatValue() + amount) >= 0)
			{
				hs.setStatValue(hs.getStatValue() + amount);
				tv.setText(StatHelper.centerPadTo3(hs.getStatValue()));
			}
			else
			{
				hs.setStatValue(0);
				hs.setStatIsSet(0);
				tv.setText(" - ");
			}
				
			//advance to hole, only for strokes
			if (hs.statIsSet == 1 && hs.getStatName().equals("strokes"))
			{
				advanceToHole(true);
			}
			else if (hs.getStatName().equals("strokes"))
				advanceToHole(false);
			
			// Strokes and putts both feed girChange, so GIR is worked out again after either one
			// changes.
			if (hs.getStatName().equals("strokes") || hs.getStatName().equals("putts"))
				girChange();
		}
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
    }
}
