/*
 * Shows one player's scorecard for a round: a header of hole numbers, yardages and pars for one
 * nine, then a list with one row per tracked stat, each with nine hole cells and a total. onCreate
 * reads the round, segment and player from the intent extras, loads the round through RoundDAO,
 * builds value-to-helper maps for list-type stats, chooses stat rows from preferences and draws
 * everything. The shared fields displaySegment, showFront9 and holeNum decide what is drawn;
 * switchSegment, flipBackFront and getOffset keep them in step, and setScoreDetails redraws from
 * them. The edit button opens Scorecard3 for the current hole and onActivityResult moves to the
 * hole it reports; the finish button either opens DistanceActivity or only closes this screen.
 */
package com.jalvivia.android;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

	public class ScorecardFull2 extends ListActivity implements View.OnClickListener {
	
	/**
	 * Maps keyed by a stored stat value, used by setStatView to turn a value into a label or a
	 * drawable name.
	 */
	HashMap<Integer, StatHelper> shotShapeHelpers;
	HashMap<Integer, StatHelper> hitFwyHelpers;
	HashMap<Integer, StatHelper> appchClubHelpers;
	HashMap<Integer, StatHelper> appchResultHelpers;
	HashMap<Integer, StatHelper> clubOffTeeHelpers;
	
	/**
	 * Current hole, counted from 1 within displaySegment; shown on the edit button and passed to
	 * Scorecard3 and DistanceActivity.
	 */
	int holeNum = 1;
	Round round;
	RoundDAO roundDao;
	TeeScore teeScore;
	/**
	 * Local segment id of the tee score on screen, matched against the round's front and back
	 * segment ids.
	 */
	int displaySegment;
	int displayPlayer;
	/**
	 * Stat rows in list order as built by setupStats; the adapter reads stats[position].statName.
	 */
	TeeHoleScore.HoleStat[] stats;
	ScoreListAdapter adapter;
	/**
	 * For an 18-hole tee score, true shows holes 1-9 and false holes 10-18; getOffset turns this
	 * into a key offset of 0 or 9.
	 */
	boolean showFront9 = true;
	boolean launchedFromDistanceActivity;
	
	/**
	 * Rows are drawn from the activity's current teeScore, so notifyDataSetChanged after teeScore
	 * or showFront9 changes redraws every row.
	 */
	class ScoreListAdapter extends ArrayAdapter<Object> {
		ScoreListAdapter(Context context, int layout_id, Object[] stats) {
			super(context, layout_id, stats);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			//we don't need to inflate the view if already here
			if(convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.scorecard_wide3_row, parent, false);
			}
			
			// teeScore must already be set, which setScoreDetails does before the list adapter is
			// attached in onCreate.
			setStatRowGeneric(convertView, teeScore, stats[position].statName);
			return convertView;
		}
	}
	
	/*******************************************************************************
	 ************************** Android Lifecycle Methods *************************
	 *******************************************************************************/
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scorecard_wide3);
		
		// Extras must be present; missing int extras read as 0 and a missing boolean as false,
		// which the fallbacks below rely on.
		int round_id = getIntent().getExtras().getInt("com.jalvivia.android.round_id");
		displaySegment = getIntent().getExtras().getInt("com.jalvivia.android.display_segment");
		displayPlayer = getIntent().getExtras().getInt("com.jalvivia.android.display_player");
		launchedFromDistanceActivity = getIntent().getExtras().getBoolean("com.jalvivia.com.from_dist_activity");
		//if round hasn't already been created pull details from DAO
		roundDao = new RoundDAO(this);
		if (round == null)
			round = roundDao.getRoundDetails(round_id);
		// 0 means no player or segment was passed, so the primary player and the front segment are
		// shown.
		if (displayPlayer == 0)
			displayPlayer = round.getPrimaryPlayerId();
		if (displaySegment == 0)
			displaySegment = round.localSegmentIdFront;

		//hole navigation button setup
		if (null != (findViewById(R.id.flip)))
			findViewById(R.id.flip).setOnClickListener(this);
		if (null != (findViewById(R.id.incHole)))
			findViewById(R.id.incHole).setOnClickListener(this);
		if (null != (findViewById(R.id.decHole)))
			findViewById(R.id.decHole).setOnClickListener(this);
		if (null != (findViewById(R.id.editHole)))
			findViewById(R.id.editHole).setOnClickListener(this);
		
		hitFwyHelpers = StatHelper.createValueKeyHash(this, R.array.stat_hitFairway_options);
		// The same club options array backs both club maps.
		appchClubHelpers = StatHelper.createValueKeyHash(this, R.array.stat_club_options);
		appchResultHelpers = StatHelper.createValueKeyHash(this, R.array.stat_approach_result);
		clubOffTeeHelpers = StatHelper.createValueKeyHash(this, R.array.stat_club_options);
		shotShapeHelpers = StatHelper.createValueKeyHash(this, R.array.stat_shot_shape);

		// Order matters: stats must exist before the adapter is built, and adapter must exist
		// before setScoreDetails, which calls notifyDataSetChanged and sets teeScore for the rows.
		setupStats();
		adapter = new ScoreListAdapter(this, R.layout.scorecard_row, stats);
        
		setHeaderValues();
		
		setScoreDetails();
		setInfo();
		
		//finish button logic
		Button finishButton = (Button) findViewById(R.id.done_play_button);
		finishButton.setOnClickListener(this);
		// The caller passes the from_dist_activity flag to choose whether finishing returns to
		// DistanceActivity or opens it.
		if (launchedFromDistanceActivity)
			finishButton.setText("Done");
		else
			finishButton.setText("Resume Play");
		
		setListAdapter(adapter);
		
	}

	@Override
	public void onResume() {
		// Reloading on every resume picks up edits saved by Scorecard3; onResume also follows
		// onCreate, so a new screen loads the round twice.
		if (round !=null)
			round = roundDao.getRoundDetails(round.id);
			
		setScoreDetails();
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();	
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	/**
	 * Strokes is always the first row; every other row comes from a preference key starting with
	 * "stat_" whose boolean is true and whose suffix names a known stat. Their order follows the
	 * preference map's key iteration, which Map does not fix.
	 */
	void setupStats() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		TeeHoleScore holeScore = new TeeHoleScore();
		// get preferences to see what we're interested in displaying
		Map<String, ?> allPrefs = settings.getAll();
		ArrayList<TeeHoleScore.HoleStat> statsToTrack = new ArrayList<TeeHoleScore.HoleStat>();
		statsToTrack.add(holeScore.stats.get("strokes")); // we have mandatory stats that aren't preferences based
		for (String key: allPrefs.keySet()) {
			if (key.startsWith("stat_")) {
				if (settings.getBoolean(key, false)) {
					// "stat_" is 5 characters, so "stat_putts" becomes "putts". A name that is no
					// stat gets no row.
					String stat_name = key.substring(5);
					if (holeScore.stats.get(stat_name) != null)
						statsToTrack.add(holeScore.stats.get(stat_name));
				}
			}
		}
	
		stats = statsToTrack.toArray(new TeeHoleScore.HoleStat[0]);
	}
	
	/**
	 * Swaps to the other tee score when it has a positive segment id, then flips the nine and
	 * redraws. Example: front segment 5, back 6, showing 5, so showing becomes 6. With a single
	 * 18-hole tee score the segment stays but the flip moves to the other nine. A displaySegment
	 * matching neither id returns with nothing changed.
	 */
	public void switchSegment() {
		if (round.localSegmentIdFront == displaySegment) {
			if (round.localSegmentIdBack > 0 ) {
				displaySegment = round.teeScoreBack.localSegmentId;
				teeScore = round.teeScoreBack;
			}
		} else {
			if (round.localSegmentIdBack == displaySegment) {
				if (round.localSegmentIdFront > 0) {
					displaySegment = round.teeScoreFront.localSegmentId;
					teeScore = round.teeScoreFront;
				}
			} else {
				return;
			}
		}
		flipBackFront();
		setScoreDetails();
	}
	
	/* Toggle which nine is shown so hole numbers can be swapped as needed */
	private void flipBackFront() {
		//only flip when there is a back nine to show
		if (round.localSegmentIdBack > 0 || (!round.teeScoreFront.is9HoleOnly)) {
			// With two nine-hole segments the flag still toggles; getOffset ignores it for
			// nine-hole tee scores, but setHoleRow still uses it for the Out/In label.
			if (showFront9) {
				showFront9 = false;
			}
			else {
				showFront9 = true;
			}
		}
	}

	
	
	public int getOffset(TeeScore teeScore) {
		// Example: an 18-hole tee score with showFront9 false gives 9, so cells read holes 10 to
		// 18.
		return (showFront9 || teeScore.is9HoleOnly) ? 0 : 9;
	}

	/**
	 * The label comes from hole 1's copy of the stat; the nine cells read keys offset+1 to
	 * offset+9 and thread the running total through setStatView.
	 */
	private void setStatRowGeneric(View statRow, TeeScore teeScore, String stat_name) {
		HashMap<Integer, TeeHoleScore> scores = teeScore.playerScores.get(displayPlayer);
		int cellsum = 0;
		int offset = getOffset(teeScore);
		((TextView) statRow.findViewById(R.id.statLabel)).setText((scores.get(1)).stats.get(stat_name).displayNameShort);
		cellsum = setStatView(((TextView) statRow.findViewById(R.id.stat1_1)), stat_name, offset + 1, scores, cellsum);
		cellsum = setStatView(((TextView) statRow.findViewById(R.id.stat1_2)), stat_name, offset + 2, scores, cellsum);
		cellsum = setStatView(((TextView) statRow.findViewById(R.id.stat1_3)), stat_name, offset + 3, scores, cellsum);
		cellsum = setStatView(((TextView) statRow.findViewById(R.id.stat1_4)), stat_name, offset + 4, scores, cellsum);
		cellsum = setStatView(((TextView) statRow.findViewById(R.id.stat1_5)), stat_name, offset + 5, scores, cellsum);
		cellsum = setStatView(((TextView) statRow.findViewById(R.id.stat1_6)), stat_name, offset + 6, scores, cellsum);
		cellsum = setStatView(((TextView) statRow.findViewById(R.id.stat1_7)), stat_name, offset + 7, scores, cellsum);
		cellsum = setStatView(((TextView) statRow.findViewById(R.id.stat1_8)), stat_name, offset + 8, scores, cellsum);
		cellsum = setStatView(((TextView) statRow.findViewById(R.id.stat1_9)), stat_name, offset + 9, scores, cellsum);
		(((TextView) statRow.findViewById(R.id.stat1_sum))).setText("" + cellsum);

	}
	
	/**
	 * Numeric stats show the value and add it (null shows blank, adds 0), so putts 2, 1 and unset
	 * give "2", "1", "" and a total of 3. Select lists show a label and add nothing. Image lists
	 * show an icon and count 1 per hole whose value is 1; yes/no stats show a check and count 1
	 * per hole with a positive value.
	 */
	private int setStatView(TextView cell, String stat_name, int hole_num, HashMap<Integer, TeeHoleScore> scores, int cellsum) {
		TeeHoleScore hole_score = scores.get(hole_num);
		TeeHoleScore.HoleStat stat = hole_score.stats.get(stat_name);
		// A recycled row may still hold the icons of another stat; types 3 and 5 set their own.
		cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		if (stat.statType == TeeHoleScore.HoleStat.SIMPLE_NUMBER) {
			cell.setText(convertString(hole_score.getStat(stat_name)));
			cellsum = addTotal(hole_score.getStat(stat_name), cellsum);
		} 
		if (stat.statType == TeeHoleScore.HoleStat.COMPLEX_NUMBER) {
			cell.setText(convertString(hole_score.getStat(stat_name)));
			cellsum = addTotal(hole_score.getStat(stat_name), cellsum);
		} 
		if (stat.statType == TeeHoleScore.HoleStat.SELECT_LIST) {
			if (stat.statName == "approachClub") {
				if (stat.statIsSet == 1) {
					cell.setText(appchClubHelpers.get(stat.getStatValue()).label);
				} else {
					cell.setText("");
				}
			} 
			if (stat.statName == "clubOffTee") {
				if (stat.statIsSet == 1) {
					cell.setText(clubOffTeeHelpers.get(stat.getStatValue()).label);
				} else {
					cell.setText("");
				}
			}
		}
		if (stat.statType == TeeHoleScore.HoleStat.IMAGE_LIST) {
			// left/hit/right but using drawable
			if (stat.statName == "hitFairway") {
				if (stat.statIsSet == 1) {
					cell.setText("");
					cell.setCompoundDrawablePadding(0);
					StatHelper helper = hitFwyHelpers.get(stat.getStatValue());
					String localizedPKG = "com.jalvivia.android";
					// getIdentifier returns 0 when no drawable has that name, and 0 sets no icon.
					int localID = getResources().getIdentifier(helper.imgName , "drawable", localizedPKG);
					cell.setCompoundDrawablesWithIntrinsicBounds(localID, 0, 0, 0);
					// Counts holes rather than summing values, so four holes at 1 give a total of
					// 4.
					if (stat.statValue == 1)
						cellsum++;
				} else {
					cell.setText("");
					cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			}
			if (stat.statName == "shotShape") {
				if (stat.statIsSet == 1) {
					cell.setText("");
					cell.setCompoundDrawablePadding(0);
					StatHelper helper = shotShapeHelpers.get(stat.getStatValue());
					String localizedPKG = "com.jalvivia.android";
					int localID = getResources().getIdentifier(helper.imgName , "drawable", localizedPKG);
					cell.setCompoundDrawablesWithIntrinsicBounds(localID, 0, 0, 0);
					if (stat.statValue == 1)
						cellsum++;
				} else {
					cell.setText("");
					cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			}
	
			if (stat.statName == "approachShotResult") {
				if (stat.statIsSet == 1) {
					cell.setText("");
					cell.setCompoundDrawablePadding(0);
					StatHelper helper = appchResultHelpers.get(stat.getStatValue());
					String localizedPKG = "com.jalvivia.android";
					int localID = getResources().getIdentifier(helper.imgName , "drawable", localizedPKG);
					cell.setCompoundDrawablesWithIntrinsicBounds(localID, 0, 0, 0);
					if (stat.statValue == 1)
						cellsum++;
				} else {
					cell.setText("");
					cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			}
		} // end stat type 3
	
		if (stat.statType == TeeHoleScore.HoleStat.YES_NO) {
			if (stat.statIsSet == 1 && (stat.getStatValue() > 0)) {
				cell.setText("");
				cell.setCompoundDrawablePadding(0);
				cell.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check2, 0, 0, 0);
				// Adds 1 per checked hole whatever the stored positive value is.
				cellsum = addTotal(1, cellsum);
			} else {
				cell.setText("");
				cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
			
		return cellsum;
	}
	
	/**
	 * Unset stats come back null and show as an empty cell.
	 */
	private String convertString(Integer statValue) {
		if (statValue == null) 
			return "";
		else 
			return statValue + "";
	}

	/**
	 * A null value leaves the total unchanged.
	 */
	private int addTotal(Integer statValue, int cellsum) {
		if (statValue != null)
			cellsum += statValue;
		return cellsum;
	}

	public void setHeaderValues() {
		((TextView) this.findViewById(R.id.course_name)).setText(round.courseName);
	}
	
	/**
	 * Example: holeNum 7 gives "Edit: 7"; called after every hole change so the button follows
	 * holeNum.
	 */
	private void setInfo() {
		Button editHole = (Button) this.findViewById(R.id.editHole);
		if (editHole != null)
			editHole.setText("Edit: " + holeNum);
	}

	/**
	 * Picks the tee score whose segment id equals displaySegment, redraws the header rows and
	 * makes it teeScore for the list rows. If neither matches, teeScore keeps its old value but
	 * the list and summary still refresh.
	 */
	public void setScoreDetails() {
		if (round.teeScoreFront.localSegmentId == displaySegment) {
			setScoreDetails(round.teeScoreFront);
			teeScore = round.teeScoreFront;
		} else {
			if (round.teeScoreBack.localSegmentId == displaySegment) {
				setScoreDetails(round.teeScoreBack);
				teeScore = round.teeScoreBack;
			}
		}
		adapter.notifyDataSetChanged();
		updateSummary();
	}
	
	/**
	 * Only switch when the returned segment differs, since switching also flips the visible nine.
	 * Within an 18-hole segment the nine flips when the hole is on the other one.
	 */
	private void setHoleSegment(int holeNum, int segmentId) {
		this.holeNum = holeNum;
		// Example: an 18-hole segment showing the front nine gets hole 12 back; showFront9 (true)
		// equals 12 > 9, so the nine flips to the back.
		if (displaySegment != segmentId) {
			switchSegment();
		} else if (!teeScore.is9HoleOnly && showFront9 == (holeNum > 9)) {
			flipBackFront();
			setScoreDetails();
		}
		setInfo();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 0 is the one editHole sends; other result codes, such as a cancelled edit,
		// change nothing. The round itself is reloaded in onResume, which runs after this
		// callback.
		if (requestCode == 0) {
			// 1 advances to the next hole, 2 jumps to the returned hole and segment
			if (resultCode == 1) {
				nextHole(); 
			} else if (resultCode == 2) {
				int segment_id = intent.getExtras().getInt("com.jalvivia.android.segmentId");
				int hole_num = intent.getExtras().getInt("com.jalvivia.android.holeNumber");
				setHoleSegment(hole_num, segment_id);
			}
		}
	}
	
	public void previousHole() {
		// Stepping from 10 to 9 crosses into the front nine, so the view flips; at hole 1 it moves
		// to the other segment (or the other nine) and lands on that segment's last hole as given
		// by getNumHoles.
		if (holeNum > 1) {
			holeNum--;
			if (holeNum == 9) {
				flipBackFront(); 
				setScoreDetails();
			}
		} else {
			//move to the last hole of the other segment
			switchSegment();
			holeNum = round.getNumHoles(displaySegment);
		}
		setInfo();
	}
	
	public void nextHole() { // advance to next hole
		// Mirror of previousHole: stepping from 9 to 10 flips to the back nine, and past the last
		// hole it switches and restarts at 1. Nine-hole segments never reach 10, so they only
		// switch.
		if (holeNum <round.getNumHoles(displaySegment)) {
			holeNum++;
			if (holeNum == 10) {
				flipBackFront();
				setScoreDetails();
			}
		} else {
			switchSegment();
			holeNum = 1;
		}
		setInfo();
	}
	
	private void updateSummary() {
		// Totals come from the whole round, not just the nine on screen.
		int strokesSum = round.getStatSum(displayPlayer, "strokes");
		DecimalFormat df = new DecimalFormat("##.0");
		TextView scoreSum = (TextView) this.findViewById(R.id.scoreSum);
		if (scoreSum != null)
			scoreSum.setText(strokesSum + "");
		
		TextView toPar = (TextView) this.findViewById(R.id.toPar);
		if (toPar != null) {
			// Example: 78 strokes on par 72 shows "+6", 70 shows "-2" (the sign comes from the
			// int) and 72 shows "E".
			int difference = strokesSum - round.getParTotal(displayPlayer);
			if (difference > 0)
				toPar.setText("+" + difference);
			else {
				if (difference < 0)
					toPar.setText(difference + "");
				else
					toPar.setText("E");
			}
		}
		
		TextView statValue = (TextView) this.findViewById(R.id.stat3Value);
		if (statValue != null)
			statValue.setText(df.format(round.getStatAsPctScored(displayPlayer, "putts")));
		
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.flip) {
			switchSegment();
			// After the switch holeNum goes to the first hole now on screen: 1 for the front nine
			// or a segment of nine holes or fewer, 10 for a back nine.
			if ((showFront9) || (round.getNumHoles(displaySegment) <= 9)) 
				holeNum = 1;
			else
				holeNum = 10; // back 9
			setInfo();
		}
		if (v.getId() == R.id.decHole) {
			previousHole();
		}
		if (v.getId() == R.id.incHole) {
			nextHole();
		}
		if (v.getId() == R.id.editHole) {
			editHole();
		}
		if (v.getId() == R.id.done_play_button) {
			donePlay();
		}
	}
	
	/**
	 * Copies the incoming extras first, so the keys set after them override any with the same
	 * name. segment_id2 is the segment not on screen, or -1 when there is no back tee score with a
	 * positive local id. The activity finishes on both paths.
	 */
	private void donePlay() {
		if (!launchedFromDistanceActivity) {
			Intent distanceIntent = new Intent(getApplicationContext(), DistanceActivity.class);
			distanceIntent.putExtras(getIntent().getExtras());
			distanceIntent.putExtra("com.jalvivia.android.round_id", round.id);
			distanceIntent.putExtra("com.jalvivia.android.teeScoreFrontId", round.teeScoreFront.localId);
			if (round.teeScoreBack != null)
				distanceIntent.putExtra("com.jalvivia.android.teeScoreBackId",round.teeScoreBack.localId);
			distanceIntent.putExtra("com.jalvivia.android.player1Id", round.getPrimaryPlayerId());
			distanceIntent.putExtra("com.jalvivia.android.starting_hole", holeNum);
			distanceIntent.putExtra("com.jalvivia.android.course_id", round.localCourseId);
			distanceIntent.putExtra("com.jalvivia.android.segment_id1", displaySegment);
			if (round.teeScoreBack != null && (round.teeScoreBack.localId > 0)) {
				if (round.teeScoreFront.localSegmentId == displaySegment)
					distanceIntent.putExtra("com.jalvivia.android.segment_id2", round.teeScoreBack.localSegmentId);
				else
					distanceIntent.putExtra("com.jalvivia.android.segment_id2", round.teeScoreFront.localSegmentId);
			} else {
				distanceIntent.putExtra("com.jalvivia.android.segment_id2", -1);
			}
			distanceIntent.putExtra("com.jalvivia.android.course_name", round.courseName);
			
			startActivity(distanceIntent);
		}
		finish();
	}
	public void editHole() {
		//call Scorecard3 on specified hole
		//wait for its result to update the GUI

		Intent scoreCard3 = new Intent(this, Scorecard3.class);
		// Request code 0 is what onActivityResult matches to handle the edit's outcome.
		scoreCard3.putExtra("com.jalvivia.android.round_id", round.id);
		scoreCard3.putExtra("com.jalvivia.android.player1Id", displayPlayer);
		scoreCard3.putExtra("com.jalvivia.android.holeNum", holeNum); 
		scoreCard3.putExtra("com.jalvivia.android.currentSegment", displaySegment);
		startActivityForResult(scoreCard3, 0);
	}
	
	/******************************************************************************
	 ************************* Utility Methods ************************************
	 ******************************************************************************/
	public void setHoleRow(TeeScore teeScore) {
		// Example: back nine gives headers 10 to 18; the sum header uses showFront9 alone, not the
		// offset.
		int offset = getOffset(teeScore);
		((TextView) this.findViewById(R.id.hole1)).setText("" + (offset + 1));
		((TextView) this.findViewById(R.id.hole2)).setText("" + (offset + 2));
		((TextView) this.findViewById(R.id.hole3)).setText("" + (offset + 3));
		((TextView) this.findViewById(R.id.hole4)).setText("" + (offset + 4));
		((TextView) this.findViewById(R.id.hole5)).setText("" + (offset + 5));
		((TextView) this.findViewById(R.id.hole6)).setText("" + (offset + 6));
		((TextView) this.findViewById(R.id.hole7)).setText("" + (offset + 7));
		((TextView) this.findViewById(R.id.hole8)).setText("" + (offset + 8));
		((TextView) this.findViewById(R.id.hole9)).setText("" + (offset + 9));
		((TextView) this.findViewById(R.id.hole_sum)).setText("" + (showFront9 ? "Out" : "In"));
	}
	
	/**
	 * Fills the nine yardage cells from the shown player's hole scores at the same keys as the
	 * stat rows.
	 */
	public void setYardsRow(TeeScore teeScore) {
		HashMap<Integer, TeeHoleScore> scores = teeScore.playerScores.get(displayPlayer);
		int offset = getOffset(teeScore);
		TeeHoleScore holeScore = scores.get(offset + 1);
		((TextView) this.findViewById(R.id.yards1)).setText(holeScore.yards + "");
		holeScore = scores.get(offset + 2);
		((TextView) this.findViewById(R.id.yards2)).setText(holeScore.yards + "");
		holeScore = scores.get(offset + 3);
		((TextView) this.findViewById(R.id.yards3)).setText(holeScore.yards + "");
		holeScore = scores.get(offset +4);
		((TextView) this.findViewById(R.id.yards4)).setText(holeScore.yards + "");
		holeScore = scores.get(offset +5);
		((TextView) this.findViewById(R.id.yards5)).setText(holeScore.yards + "");
		holeScore = scores.get(offset +6);
		((TextView) this.findViewById(R.id.yards6)).setText(holeScore.yards + "");
		holeScore = scores.get(offset +7);
		((TextView) this.findViewById(R.id.yards7)).setText(holeScore.yards + "");
		holeScore = scores.get(offset +8);
		((TextView) this.findViewById(R.id.yards8)).setText(holeScore.yards + "");
		holeScore = scores.get(offset +9);
		((TextView) this.findViewById(R.id.yards9)).setText(holeScore.yards + "");
	
		TextView yardsSum = ((TextView) this.findViewById(R.id.yards_sum));
		// The total comes from the stored nine totals, picked like the hole keys, not from adding the cells.
		if (offset == 0) 
			yardsSum.setText(teeScore.yardageFront9 + "");
		else
			yardsSum.setText(teeScore.yardageBack9 + "");
	}
	
	/**
	 * The total uses parFront9 or parBack9 picked by offset, so a nine-hole tee score, whose
	 * offset is always 0, shows parFront9.
	 */
	public void setParRow(TeeScore teeScore) {
		HashMap<Integer, TeeHoleScore> scores = teeScore.playerScores.get(displayPlayer);
		int offset = getOffset(teeScore);
		TeeHoleScore holeScore = scores.get(offset + 1);
		((TextView) this.findViewById(R.id.par1)).setText(holeScore.par + "");
		holeScore = scores.get(offset +2);
		((TextView) this.findViewById(R.id.par2)).setText(holeScore.par + "");
		holeScore = scores.get(offset +3);
		((TextView) this.findViewById(R.id.par3)).setText(holeScore.par + "");
		holeScore = scores.get(offset +4);
		((TextView) this.findViewById(R.id.par4)).setText(holeScore.par + "");
		holeScore = scores.get(offset +5);
		((TextView) this.findViewById(R.id.par5)).setText(holeScore.par + "");
		holeScore = scores.get(offset +6);
		((TextView) this.findViewById(R.id.par6)).setText(holeScore.par + "");
		holeScore = scores.get(offset +7);
		((TextView) this.findViewById(R.id.par7)).setText(holeScore.par + "");
		holeScore = scores.get(offset +8);
		((TextView) this.findViewById(R.id.par8)).setText(holeScore.par + "");
		holeScore = scores.get(offset +9);
		((TextView) this.findViewById(R.id.par9)).setText(holeScore.par + "");
	
		TextView parSum = ((TextView) this.findViewById(R.id.par_sum));
		if (offset == 0) 
			parSum.setText(teeScore.parFront9 + "");
		else
			parSum.setText(teeScore.parBack9 + "");
	}
	
	/**
	 * Redraws only the three header rows; the stat rows follow through the adapter in
	 * setScoreDetails().
	 */
	public void setScoreDetails(TeeScore teeScore) {
		setHoleRow(teeScore);
		setYardsRow(teeScore);
		setParRow(teeScore);	
	}
}
