/*
 * Shows a nine-hole scorecard page for one player and one course segment of a round: hole numbers,
 * pars, colour-coded strokes, one row per stat, a round summary and a header. onCreate starts the
 * FastStart task, which loads the round from RoundDAO off the UI thread and fills in a default
 * player and segment. Its onPostExecute then adds stat rows that need the loaded round and draws
 * the page through setHoleSegment. The paging methods (nextHole, previousHole, switchSegment,
 * flipBackFront) change holeNum, displaySegment and showFront9 and redraw through setScoreDetails.
 * editHole opens Scorecard for a result, and onPause sets needsRefresh so onResume reloads the
 * round before redrawing.
 */
package com.jalvivia.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The activity is its own click listener: onClick dispatches on the view id for the flip header,
 * the previous/next hole buttons, the edit button and the done button.
 */
public class  ScorecardFull extends Activity implements View.OnClickListener {

	/**
	 * Request code that editHole passes to startActivityForResult and onActivityResult checks
	 * before acting on the result.
	 */
	private static final int REQUEST_HOLE_FORWARD=1000;
	/**
	 * True draws holes 1-9 of the segment. False draws the back side, whose hole keys are shifted
	 * by getOffset, and leaves the total column uncollapsed.
	 */
	boolean showFront9=true;
	/**
	 * One-based hole number within the displayed segment. It is shown on the edit button and
	 * passed to Scorecard and DistanceActivity.
	 */
	int holeNum=1;
	/**
	 * Filled by FastStart on a background thread and reloaded in onResume whenever needsRefresh is
	 * set. Nearly every drawing method dereferences it.
	 */
	Round round;
	/**
	 * Set by onPause and editHole. It stays false through the first onResume after onCreate, so
	 * the initial draw comes from FastStart rather than from onResume.
	 */
	boolean needsRefresh=false;
	/**
	 * Its stats map must hold every stat name that gets a row, because setStatRowGeneric reads
	 * statType from it without a null check.
	 */
	TeeHoleScore dummyThs=new TeeHoleScore(); //used to look up the type of a stat
	/**
	 * Maps from a stored stat value to the helper that supplies the label or image name.
	 * setStatView looks up the helper by HoleStat.getStatValue().
	 */
	HashMap<Integer, StatHelper> hitFwyHelpers; //for viewing stat images
	HashMap<Integer, StatHelper> appchClubHelpers;
	HashMap<Integer, StatHelper> appchResultHelpers;
	HashMap<Integer, StatHelper> clubOffTeeHelpers;
	HashMap<Integer, StatHelper> shotShapeHelpers;
	RoundDAO roundDao;
	int roundId; // To be set by intent
	/**
	 * Player key into TeeScore.playerScores. A value of 0 means the intent did not supply one, and
	 * FastStart replaces it with the round's primary player.
	 */
	int displayPlayer;
	/**
	 * Local segment id being shown. A value of 0 is replaced by FastStart with the round's front
	 * segment id.
	 */
	int displaySegment;
	boolean launchedFromDistanceActivity;
	/**
	 * Row order matters: each row's index sets its stripe colour in setBackgrounds, and
	 * updateStatRows passes that index on as the row number.
	 */
	ArrayList<View>statRows;
	/**
	 * Set when addMissingStatRows appends rows after the initial setBackgrounds pass, so
	 * onPostExecute re-stripes the table.
	 */
	boolean backgroundNeedsRefresh;
	boolean isLefty;
	final Object setupLock = new Object();
	int rowsAdded;
	/**
	 * True from editHole until the next onStart. While it is true, onUserLeaveHint sends no
	 * broadcast for the hand-off to Scorecard.
	 */
	private boolean editingHole=false;
	/**
	 * Read from preferences on every onResume. It is passed to Util.convert when showing
	 * distanceOffTee values.
	 */
	private boolean isMetric=false;
	/**
	 * Names of stats that already have a row, so that addMissingStatRows never gives the same stat
	 * two rows.
	 */
	HashSet<String>statNamesAdded=new HashSet<String>();
	
	/**
	 * Inflates one blank wide row into the stat table and adds numRows to the rowsAdded counter.
	 */
	private void addEmptyRows(int numRows){
		View emptyRow= this.getLayoutInflater().inflate(R.layout.scorecard_wide3_row, null);
		TableLayout statTable = (TableLayout)findViewById(R.id.statTable);
		statTable.addView(emptyRow);
		
		rowsAdded+=numRows;
	}
	
	/**
	 * Adds rows for stats that have values but no row yet.
	 */
	private void addMissingStatRows(){
		// Runs from onPostExecute because getStatSum needs the loaded round. Unlike
		// createStatRows, it ignores whether each preference is on (the value is only logged) and
		// adds a row for every stat the displayed player has a positive sum for.
		Log.d("addMissingStatRows", "getting preferences");
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		int row=1;
		for (String key: Constants.statPrefs){
			if (key.startsWith("stat_")){
				Log.d("setupStats", "Key="+key+" value="+settings.getBoolean(key, false));
				// Strips the five-character prefix, so for example "stat_putts" becomes the stat
				// name "putts".
				String statName=key.substring(5);
				if (!statNamesAdded.contains(statName) && round.getStatSum(displayPlayer, statName)>0){
					// Ids run 101, 102 and so on, apart from the 1, 2 and so on that
					// createStatRows assigns.
					int statRowId=100+row;
					row++;
					addStatRow(statName, statRowId);
					backgroundNeedsRefresh=true;
					Log.d("setupStats", "added stat="+statName);
				}
			}
		}		
	}
	
	
	
	/**
	 * Chooses one of three row layouts by stat name, tags the row with the name and records it in
	 * statRows and statNamesAdded. setStatView later casts each cell to ImageView or TextView
	 * according to the stat's type, so the layout chosen here must hold matching view classes. The
	 * tag is how updateStatRows finds which stat a row shows.
	 */
	private void addStatRow(String statName, int id){
		View vStatRow = null;
		if (statName.equals("playableDrive") || statName.equals("sandSave") || statName.equals("gir") 
				|| statName.equals("approachShotResult") || statName.equals("hitFairway") || statName.equals("shotShape")) {
			vStatRow = this.getLayoutInflater().inflate(R.layout.scorecard_wide3_image_row, null);			
		}
		else if (statName.equals("approachClub") || statName.equals("distanceOffTee") || statName.equals("distanceOffTee") 
				|| statName.equals("clubOffTee")) {
			vStatRow = this.getLayoutInflater().inflate(R.layout.scorecard_wide3_small_row, null);			
		}
		else {
			vStatRow = this.getLayoutInflater().inflate(R.layout.scorecard_wide3_row, null);
		}
		vStatRow.setTag(statName);
		vStatRow.setId(id);
		TableLayout statTable = (TableLayout)findViewById(R.id.statTable);
		statTable.addView(vStatRow);
		statRows.add(vStatRow);		
		statNamesAdded.add(statName);
	}

	
	/**
	 * A null value adds nothing, so holes without an entry are skipped. For example,
	 * addTotal(null, 7) returns 7 and addTotal(4, 7) returns 11.
	 */
	private int addTotal(Integer number, int total){
		if (number!=null)
			total=total+number.intValue();
		return total;
	}
	
	/**
	 * Triggered after the async task fastStart executed. 
	 */
	private void afterFastStart(){
		// Runs after the round has loaded; until then onCreate keeps the button invisible. When
		// launched from DistanceActivity the button is removed from the layout (GONE). Otherwise
		// it reads "Resume Play", and donePlay then opens DistanceActivity.
		Button donePlay = (Button)findViewById(R.id.done_play_button);
		donePlay.setOnClickListener(this);
		if (launchedFromDistanceActivity){
			Log.i("test", "launched from dist=true");
			donePlay.setVisibility(View.GONE);
			donePlay.setText("Done");
		}
		else {
			Log.i("test", "launched from dist=false");
			donePlay.setVisibility(View.VISIBLE);
			donePlay.setText("Resume Play");
		}
	}
	
	/**
	 * Both null and zero come back as an empty string, so an unentered value and a recorded 0 look
	 * the same in a cell.
	 */
	private String convertString(Integer number){
		if ((number==null || number==0)){
			return "";
		}
		else {
			return ""+number;
		}
	}
	
	/**
	 * Called only if 'launched from dist' is true;
	 */
	private void createStatRows(){
		// Needs only preferences, not the round, so onCreate can build these rows before FastStart
		// finishes. It adds a row, numbered 1, 2 and so on, for each "stat_" preference that is
		// switched on.
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		int row=1;
		for (String key:Constants.statPrefs){
			if (key.startsWith("stat_")){
				final String statName = key.substring(5);
				if (settings.getBoolean(key, false)){
					addStatRow(statName, row);
					row++;
				}
			}
		}				
	}
	
	/**
	 * When not launched from DistanceActivity, it starts DistanceActivity with this intent's
	 * extras plus the round, tee score, player, hole, course and segment values. finish() runs in
	 * both cases.
	 */
	private void donePlay(){
		if (!launchedFromDistanceActivity){
			Intent intent = new Intent(getApplicationContext(), DistanceActivity.class);
			// The original extras are copied first, so the putExtra calls below override any keys
			// they share with them.
			intent.putExtras(this.getIntent().getExtras());
			intent.putExtra("com.jalvivia.android.round_id", round.id); 
			intent.putExtra("com.jalvivia.android.teeScoreFrontId", round.teeScoreFront.localId);
			if (round.teeScoreBack!=null)
				intent.putExtra("com.jalvivia.android.teeScoreBackId", round.teeScoreBack.localId);
			intent.putExtra("com.jalvivia.android.player1Id", round.getPrimaryPlayerId());
			intent.putExtra("com.jalvivia.android.starting_hole", holeNum);
			intent.putExtra("com.jalvivia.android.course_id", round.localCourseId);
			intent.putExtra("com.jalvivia.android.segment_id1", displaySegment);
			// segment_id2 is the segment not currently shown. For example, with front segment 5
			// and back segment 7 while showing 7, segment_id2 is 5. Without a back tee score it is
			// -1.
			if (round.teeScoreBack!=null && round.teeScoreBack.localId>0){
				if (round.teeScoreFront.localSegmentId==displaySegment)
					intent.putExtra("com.jalvivia.android.segment_id2", round.teeScoreBack.localSegmentId);					
				else
					intent.putExtra("com.jalvivia.android.segment_id2", round.teeScoreFront.localSegmentId);					
			}
			else //no segment back specified
				intent.putExtra("com.jalvivia.android.segment_id2", -1);					
			intent.putExtra("com.jalvivia.android.course_name", round.courseName);
			startActivity(intent);
		}
		finish();		
	}
		
	/**
	 * Toggles between front and back nine when there is a back side to show.
	 */
	private void flipBackFront(){
		// The side only toggles when there is a back segment or the front tee has a back nine. A
		// single nine-hole segment therefore stays on its front.
		if (round.localSegmentIdBack>0 || !round.teeScoreFront.is9HoleOnly){
			showFront9=!showFront9;
			showHideColumns();
		}
	}

	/**
	 * Only the exact value "meters" selects metric. A missing preference reads as "" and gives
	 * imperial.
	 */
	private void processPreferences(){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this); 
        String distUnit = settings.getString("distance_preference", "");
    	isMetric="meters".equals(distUnit);
	}
	
	// if value is zero, return a dash
	private String replaceZeros(int num){
		if (num == 0){
			return "-";
		}
		else {
			return ""+num;
		}
	}
	
	/**
	 * Sets the correct side. The back segment of a two-segment round is shown as the back nine,
	 * as paging to it does.
	 */
	private void setBackFront(){
		// Holes 1-9 show the front, except on the back segment, whose holes are drawn as the back
		// side. For example, hole 5 of the back segment gives false, and hole 12 of any segment
		// gives false. A hole outside 1-18 leaves showFront9 unchanged.
		if (holeNum >= 1 && holeNum <=9 && displaySegment!=round.localSegmentIdBack){
			showFront9=true;
		}
		else if (holeNum>=1 && holeNum <=18){
			showFront9=false;
		}
	}
	
	/**
	 * Alternates the row backgrounds of the stat rows.
	 */
	private void setBackgrounds(){
		// Stripes the rows by their index in statRows: index 0 is even, index 1 is odd, and so on.
		// Every row layout must contain all twelve cell ids, because each findViewById result is
		// dereferenced directly.
		for (int i=0; i<statRows.size(); i++){
			View statRow = statRows.get(i);
			boolean isEven=(i)%2==0;
			int color;
			if (!isEven)
				color=R.drawable.scorecard_odd_color;
			else			
				color=R.drawable.scorecard_even_color;
			statRow.findViewById(R.id.statLabel).setBackgroundResource(color);
			statRow.findViewById(R.id.stat1_1).setBackgroundResource(color);
			statRow.findViewById(R.id.stat1_2).setBackgroundResource(color);
			statRow.findViewById(R.id.stat1_3).setBackgroundResource(color);
			statRow.findViewById(R.id.stat1_4).setBackgroundResource(color);
			statRow.findViewById(R.id.stat1_5).setBackgroundResource(color);
			statRow.findViewById(R.id.stat1_6).setBackgroundResource(color);
			statRow.findViewById(R.id.stat1_7).setBackgroundResource(color);
			statRow.findViewById(R.id.stat1_8).setBackgroundResource(color);
			statRow.findViewById(R.id.stat1_9).setBackgroundResource(color);
			statRow.findViewById(R.id.stat1_sum).setBackgroundResource(color);	
			statRow.findViewById(R.id.stat1_sum2).setBackgroundResource(color);
			
		}		
	}
	
	/**
	 * Shows the given hole and segment and redraws the scorecard.
	 */ 
	private void setHoleSegment(int holeNum, int segmentId){
		// Order matters: the side is chosen first, because the column collapse and every row
		// filled by setScoreDetails read showFront9 through getOffset.
		Log.i("setHoleSegment()", "hole="+holeNum+" segment="+segmentId);
		this.holeNum=holeNum;
		displaySegment=segmentId;
		setBackFront();
		showHideColumns();
		setInfo();
		setScoreDetails();
	}
	
	/**
	 * Called when flipping pages. 
	 */	
	private void setInfo(){
		// Single-digit holes get a trailing space, so "Edit: 7 " and "Edit: 12" have the same
		// character count.
		Button editHoleButton = (Button)findViewById(R.id.editHole);
		if (editHoleButton!=null){
			if (holeNum <10)				
				editHoleButton.setText("Edit: "+holeNum+" ");
			else 
				editHoleButton.setText("Edit: "+holeNum);
		}	
	}
	
	/**
	 * Colours the cell by strokes relative to par. For par 4: 2 is eagle, 1 or 3 is birdie, 4 is
	 * the par green, 5 is bogey, and 6 or more is double bogey. Par 0 and a missing score both get
	 * the neutral gradient.
	 */
	private void setScoreBackground(TextView scoreTv,TeeHoleScore holeScore){
		Integer score= holeScore.getStat("strokes");
		if (score !=null){
			if (holeScore.par==0){
				scoreTv.setBackgroundResource(R.drawable.blue_gradient);
			}
			else if (score.intValue()==(holeScore.par-2))
				scoreTv.setBackgroundColor(ContextCompat.getColor(this, R.color.eagleColor));			
			else if (score.intValue()<=(holeScore.par-1))
				scoreTv.setBackgroundColor(ContextCompat.getColor(this, R.color.birdieColor));
			else if (score.intValue()==holeScore.par)
				scoreTv.setBackgroundColor(ContextCompat.getColor(this, R.color.girGreen));
			else if (score.intValue()==(holeScore.par+1))
				scoreTv.setBackgroundColor(ContextCompat.getColor(this, R.color.bogeyColor));			
			else if (score.intValue()>=(holeScore.par+2))
				scoreTv.setBackgroundColor(ContextCompat.getColor(this, R.color.dblBogeyColor));			
			else {
				scoreTv.setBackgroundResource(R.drawable.blue_gradient);
			}
		}
		else //no score entered
			scoreTv.setBackgroundResource(R.drawable.blue_gradient);		
	}
	
	/**
	 * Fills one stat row for holes 1+offset to 9+offset, passing the running total from cell to
	 * cell through setStatView. playerScores must hold those hole keys, and hole 1 must carry the
	 * stat, because the label is taken from hole 1 even on the back side.
	 */
	private void setStatRowGeneric(View vStatRow, TeeScore teeScore, String statName, int row){
		HashMap<Integer, TeeHoleScore> playerScores=teeScore.playerScores.get(displayPlayer);
		//need to know if we need and offset (9 - 18)
		int offset=getOffset(teeScore);
		TextView statLabel=(TextView)(vStatRow.findViewById(R.id.statLabel));
		String label=playerScores.get(1).stats.get(statName).displayNameShort;
		statLabel.setText(label);
		int totalVal=0;
		View stat11= vStatRow.findViewById(R.id.stat1_1);
		totalVal=setStatView(stat11, statName, 1+offset, playerScores, totalVal, row);
		View stat12= vStatRow.findViewById(R.id.stat1_2);
		totalVal=setStatView(stat12, statName, 2+offset, playerScores, totalVal, row);
		View stat13= vStatRow.findViewById(R.id.stat1_3);
		totalVal=setStatView(stat13, statName, 3+offset, playerScores, totalVal, row);
		View stat14= vStatRow.findViewById(R.id.stat1_4);
		totalVal=setStatView(stat14, statName, 4+offset, playerScores, totalVal, row);
		View stat15= vStatRow.findViewById(R.id.stat1_5);
		totalVal=setStatView(stat15, statName, 5+offset, playerScores, totalVal, row);
		View stat16= vStatRow.findViewById(R.id.stat1_6);
		totalVal=setStatView(stat16, statName, 6+offset, playerScores, totalVal, row);
		View stat17= vStatRow.findViewById(R.id.stat1_7);
		totalVal=setStatView(stat17, statName, 7+offset, playerScores, totalVal, row);
		View stat18= vStatRow.findViewById(R.id.stat1_8);
		totalVal=setStatView(stat18, statName, 8+offset, playerScores, totalVal, row);
		View stat19= vStatRow.findViewById(R.id.stat1_9);
		totalVal=setStatView(stat19, statName, 9+offset, playerScores, totalVal, row);
		TextView stat_sum= (TextView)vStatRow.findViewById(R.id.stat1_sum);		
		// A zero total shows blank. distanceOffTee is always blank, since summing drive distances
		// across holes is not shown.
		if (totalVal>0 && !statName.equals("distanceOffTee"))
			stat_sum.setText(""+totalVal);
		else
			stat_sum.setText("");
		TextView stat_sum2= (TextView)vStatRow.findViewById(R.id.stat1_sum2);
		// Only on the back side does the second sum cell get the round-wide total. Select-list and
		// image stats get blank text there, because their values are codes, not counts. On the
		// front side this cell is not touched.
		if (!showFront9){
			stat_sum2.setVisibility(View.VISIBLE);
			int type = dummyThs.stats.get(statName).statType;
			if (type==TeeHoleScore.HoleStat.SIMPLE_NUMBER || type==TeeHoleScore.HoleStat.YES_NO){ //numeric or yes/no stats
				if (round.getStatSum(displayPlayer, statName)>0 && !statName.equals("distanceOffTee"))
					stat_sum2.setText(""+round.getStatSum(displayPlayer, statName));
				else
					stat_sum2.setText("");
			}
			else 
				stat_sum2.setText("");				
		}
	}
	
	/**
	 * Fills one cell according to the stat's type and returns the running total plus this hole's
	 * contribution. Numbers add their value. distanceOffTee is converted to the current unit
	 * first. Select lists show the helper's label. Image lists show the helper's image and count
	 * holes whose stored value is 1. Yes/no stats count holes set to a positive value.
	 */
	private int setStatView(View v, String statName, int holeNum, HashMap<Integer, TeeHoleScore> playerScores,	int total, int row){
		TeeHoleScore holeScore=playerScores.get(holeNum);
		TeeHoleScore.HoleStat holeStat=holeScore.stats.get(statName);
		if (holeStat.statType==TeeHoleScore.HoleStat.SIMPLE_NUMBER){ //numeric
			TextView tv=(TextView)v;
			tv.setText(convertString(holeScore.getStat(statName)));
			total=addTotal(holeScore.getStat(statName), total);
			// Strokes use the same thresholds as setScoreBackground, but there is no separate
			// branch for par 0.
			if (statName.equals("strokes")){
				Log.i("setStatView", "Here");
				Integer strokes= holeScore.getStat(statName);
				if (strokes!=null){
					if (strokes.intValue()==(holeScore.par-2))
						tv.setBackgroundColor(ContextCompat.getColor(this, R.color.eagleColor));
					else if (strokes.intValue()<=(holeScore.par-1))
						tv.setBackgroundColor(ContextCompat.getColor(this, R.color.birdieColor));
					else if (strokes.intValue()==holeScore.par){
						Log.i("sss", "setting gir green color");
						tv.setBackgroundColor(ContextCompat.getColor(this, R.color.girGreen));
					}
					else if (strokes.intValue()==(holeScore.par+1))
						tv.setBackgroundColor(ContextCompat.getColor(this, R.color.bogeyColor));
					else if (strokes.intValue()>=(holeScore.par+2))
						tv.setBackgroundColor(ContextCompat.getColor(this, R.color.dblBogeyColor));
					else {
						Log.i("sss", "setting default score="+strokes+" par="+holeScore.par);
						tv.setBackgroundColor(ContextCompat.getColor(this, R.color.scoreCardGreen));
					}
				}
				else { //no score entered
					Log.i("setStatView", "null holecore");
				}
			}
			if (statName.equals("putts")){
				// The putts cell turns green when gir is 1 on that hole. Otherwise it gets the
				// stripe for its row, where row is the statRows index, so it matches
				// setBackgrounds.
				Integer gir= holeScore.getStat("gir");
				if (gir!=null && gir.intValue()==1)
					tv.setBackgroundColor(ContextCompat.getColor(this, R.color.girGreen));					
				else
					if (row%2==0)
						tv.setBackgroundResource(R.drawable.scorecard_even_color);
					else
						tv.setBackgroundResource(R.drawable.scorecard_odd_color);							
			}
		}
		if (holeStat.statType==TeeHoleScore.HoleStat.COMPLEX_NUMBER){ //distance
			TextView tv=(TextView)v;
			if (statName.equals("distanceOffTee") && holeScore.getStat(statName)!=null){
				tv.setText(convertString(Util.convert(holeScore.getStat(statName).intValue(), isMetric)));
				total=addTotal(Util.convert(holeScore.getStat(statName), isMetric), total);
			}
			else {
				tv.setText(convertString(holeScore.getStat(statName)));
				total=addTotal(holeScore.getStat(statName), total);
			}
		}
		if (holeStat.statType==TeeHoleScore.HoleStat.SELECT_LIST){ //club label
			TextView tv=(TextView)v;
			if (holeStat.statName.equals("approachClub")){
				// statIsSet of 1 means a value was chosen. The value then keys the helper map, so
				// the map must contain it.
				if (holeStat.statIsSet==1){
					tv.setText(appchClubHelpers.get(holeStat.getStatValue()).label);	
				}
				else {
					tv.setText("");
				}
			}
			if (holeStat.statName.equals("clubOffTee")){
				if (holeStat.statIsSet==1){
					tv.setText(clubOffTeeHelpers.get(holeStat.getStatValue()).label);	
				}
				else{
					tv.setText("");
				}
			}
		}
		if (holeStat.statType==TeeHoleScore.HoleStat.IMAGE_LIST){ //image
			ImageView imgv=(ImageView)v;
			if (holeStat.statName.equals("hitFairway")){
				if (holeStat.statIsSet==1){
					StatHelper helper= hitFwyHelpers.get(holeStat.getStatValue());
					imgv.setImageDrawable(this.getResources().getDrawable(this.getResources().getIdentifier(helper.imgName, "drawable", this.getPackageName())));
					// Only holes whose stored value is 1 add to the total. Other chosen values
					// show an image but count nothing.
					if (holeStat.statValue==1)
						total++;
				}
				else{
					imgv.setImageDrawable(null);
				}
			}
			if (holeStat.statName.equals("shotShape")){
				if (holeStat.statIsSet==1){
					StatHelper helper= shotShapeHelpers.get(holeStat.getStatValue());
					imgv.setImageDrawable(this.getResources().getDrawable(this.getResources().getIdentifier(helper.getImage(isLefty), "drawable", this.getPackageName())));
					if (holeStat.statValue==1)
						total++;
				}
				else{
					imgv.setImageDrawable(null);
				}
			}
			if (holeStat.statName.equals("approachShotResult")){
				if (holeStat.statIsSet==1){
					StatHelper helper= appchResultHelpers.get(holeStat.getStatValue());
					imgv.setImageDrawable(this.getResources().getDrawable(this.getResources().getIdentifier(helper.imgName, "drawable", this.getPackageName())));
					if (holeStat.statValue==1)
						total++;					
				}
				else {
					imgv.setImageDrawable(null);
				}
			}	
		}	
		if (holeStat.statType==TeeHoleScore.HoleStat.YES_NO){ //yes/no
			ImageView imgv=(ImageView)v;
			// A set and positive value shows a check and counts 1. A set value of zero or less
			// shows a red X. An unset stat clears the image.
			if (holeStat.statIsSet==1 && holeStat.getStatValue()>0){
				imgv.setImageDrawable(this.getResources().getDrawable(R.drawable.check2));
				total=addTotal(1, total);
			}
			else if (holeStat.statIsSet==1){ //boolean stat is explicitly set to false
				imgv.setImageDrawable(this.getResources().getDrawable(R.drawable.x_red));					
			}
			else {
				imgv.setImageDrawable(null);
			}
		}
		return total;
	}

	
	/**
	 * Collapses the total column while the front nine is shown.
	 */
	private void showHideColumns(){
		// Collapses table column 11 while the front nine is shown and restores it on the back
		// side.
		TableLayout table=(TableLayout)findViewById(R.id.statTable);
		table.setColumnCollapsed(11, showFront9);
	}
	
	/**
	 * Fill in hole values for the 9 holes.
	 */
	private void updateStatRows(TeeScore teeScore){
		// The loop index is passed on as the row number, so setStatView's putts stripe lines up
		// with setBackgrounds.
		for (int i=0; i<statRows.size(); i++){
			View vStatRow= statRows.get(i);			
			String tag = (String)vStatRow.getTag();
			setStatRowGeneric(vStatRow, teeScore, tag, i);
		}
	}
	
	/**
	 * Every view is null-checked, so layouts without some summary fields still work. To-par
	 * carries a sign: 78 against par 72 shows "+6", 70 shows "-2", an equal score shows "E", and
	 * an unknown par total (0) shows "-".
	 */
	private void updateSummary(){
		int scoreSum=round.getStatSum(displayPlayer, "strokes");
		DecimalFormat avgFormat = new DecimalFormat("#0.0");
		// The "%" pattern multiplies by 100, so 9 greens over 18 holes with putts gives 0.5 and
		// shows "50%".
		DecimalFormat pctFormat = new DecimalFormat("##%");
		TextView scoreSumTv= (TextView)findViewById(R.id.scoreSum);
		if (scoreSumTv!=null)
			scoreSumTv.setText(""+scoreSum);
		TextView parTv=(TextView)findViewById(R.id.toPar);
		if (parTv!=null){
			int parTotal=round.getParTotal(displayPlayer);
			if (parTotal > 0){
				int toPar=scoreSum-parTotal;
				if (toPar> 0)
					parTv.setText("+"+toPar);
				else if (toPar < 0)
					parTv.setText(""+(toPar));
				else
					parTv.setText("E");
			}
			else{
				parTv.setText("-");
			}
		}	
		TextView stat3ValueTv= (TextView)findViewById(R.id.stat3Value);
		if (stat3ValueTv!=null){
			float statAvg=round.getStatAsPctStat(displayPlayer, "putts");
			Log.i("ScorecardFull", "avg puts="+statAvg);
			stat3ValueTv.setText(avgFormat.format(statAvg));
		}
		TextView statExtraValueTv= (TextView)findViewById(R.id.statExtraValue);
		if (statExtraValueTv!=null){
			float gir= round.getStatSum(displayPlayer, "gir");
			// The denominator is the number of holes with a putts entry, not the number of holes
			// in the round.
			float holes= round.getStatCount(displayPlayer, "putts");
			if (holes>0 && gir>0)
				statExtraValueTv.setText(pctFormat.format(gir / holes));
			else
				statExtraValueTv.setText("-");
		}
	}
	
	
	
	
	
	/*****************************************
	 *         BEGIN PUBLIC METHODS          *
	 *****************************************/

	
	public void editHole(){
		// editingHole must be set before startActivityForResult, so the user-leave hint that
		// follows does not broadcast. needsRefresh makes onResume reload the round edited in
		// Scorecard.
		editingHole=true;
		Intent intent = new Intent(this, Scorecard.class);
		intent.putExtra("com.jalvivia.android.round_id", round.id);
		intent.putExtra("com.jalvivia.android.player1Id", displayPlayer);
		intent.putExtra("com.jalvivia.android.holeNum", holeNum);
		intent.putExtra("com.jalvivia.android.currentSegment", displaySegment);
		startActivityForResult(intent, REQUEST_HOLE_FORWARD);
		needsRefresh=true;
	}
	
	/**
	 * Returns 9 on the back side of an eighteen-hole tee and 0 otherwise. A nine-hole back segment
	 * therefore keeps hole keys 1-9. For example, with showFront9 false on an eighteen-hole tee,
	 * the rows read keys 10-18.
	 */
	public int getOffset(TeeScore teeScore){
		int offset=0;
		if (!showFront9 && !teeScore.is9HoleOnly)
			offset=9;
		return offset;
	}
	
	public void nextHole(){
		// Past the segment's last hole, the page moves to the other segment at hole 1. On a single
		// eighteen-hole segment, hole 18 stays on the same segment, switchSegment flips back to
		// the front side, and the page lands on hole 1.
		if (holeNum< round.getNumHoles(displaySegment)){
			holeNum++;
			// Crossing from 9 to 10 flips to the back side and redraws, because the nine visible
			// holes change.
			if (holeNum==10){
				flipBackFront();
				setScoreDetails();
			}
		}
		else {
			switchSegment();
			holeNum=1;
		}
		setInfo();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("DistanceActivity", "onActivityResult called with result code="+resultCode);
		// Result 1 advances one hole, and result 2 jumps to the hole and segment in the returned
		// extras. Any other result code is ignored.
		if (requestCode == REQUEST_HOLE_FORWARD){
			if (resultCode==1) //go to next hole
				nextHole();
			else if (resultCode ==2){ //hole or segment changed
				setHoleSegment(data.getExtras().getInt("com.jalvivia.android.holeNumber"), data.getExtras().getInt("com.jalvivia.android.segmentId"));
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.flip){
			// The side toggled by switchSegment sets the landing hole: 1 on the front, and 10 on
			// the back when the segment has more than nine holes.
			switchSegment();
			if (showFront9)
				holeNum=1;
			else {
				if (round.getNumHoles(displaySegment)>9)
					holeNum=10;
				else	
					holeNum=1; //start over at hole 1
			}
			setInfo();
		}
		if (v.getId()==R.id.decHole){
			previousHole();
		}
		if (v.getId()==R.id.incHole){
			nextHole();
		}
		if (v.getId()==R.id.editHole){
			editHole();
		}
		if (v.getId()==R.id.done_play_button){
			donePlay();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("ScorecardFull", "onCreate called");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scorecard_wide4);
		// getExtras() is dereferenced directly, so the launching intent must carry extras. Missing
		// int keys read as 0.
		roundId=this.getIntent().getExtras().getInt("com.jalvivia.android.round_id");
		displaySegment=this.getIntent().getExtras().getInt("com.jalvivia.android.currentSegment");
		displayPlayer=this.getIntent().getExtras().getInt("com.jalvivia.android.display_player");
		launchedFromDistanceActivity=this.getIntent().getExtras().getBoolean("com.jalvivia.com.from_dist_activity", false);
		holeNum=this.getIntent().getExtras().getInt("com.jalvivia.android.holeNum");
        SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(this);
        if (settings!=null){
        	this.isLefty=settings.getBoolean("scoring_lefty_preference", false);
        }		
		// 0 is what getInt returns for an absent key. It is mapped to the first hole.
		if (holeNum==0){
			Log.i("onCreate", "0 hole num detected");
			holeNum=1;
		}
		roundDao=new RoundDAO(this);
		// The same lock is held by onPostExecute. Both run on the main thread, and onPostExecute
		// is only delivered after onCreate returns.
		synchronized(setupLock){
			FastStart startHelper=new FastStart();
			startHelper.execute((Void[])null);
			View flipHeader = findViewById(R.id.flip);
			if (flipHeader!=null)
				flipHeader.setOnClickListener(this);
			View incrementHole = findViewById(R.id.incHole);
			if (incrementHole!=null)
				incrementHole.setOnClickListener(this);
			View decrHole = findViewById(R.id.decHole);
			if (decrHole!=null)
				decrHole.setOnClickListener(this);
			View editHole = findViewById(R.id.editHole);
			if (editHole!=null)
				editHole.setOnClickListener(this);
			// The approach-club and club-off-tee maps are built from the same option array, so
			// they share labels.
			hitFwyHelpers=StatHelper.createValueKeyHash(this,R.array.stat_hitFairway_options);
			appchClubHelpers=StatHelper.createValueKeyHash(this,R.array.stat_club_options);
			appchResultHelpers=StatHelper.createValueKeyHash(this,R.array.stat_approach_result);
			clubOffTeeHelpers=StatHelper.createValueKeyHash(this,R.array.stat_club_options);
			shotShapeHelpers=StatHelper.createValueKeyHash(this,R.array.stat_shot_shape);
			// Must exist before createStatRows here and before addMissingStatRows in
			// onPostExecute, both of which append to it.
			statRows=new ArrayList<View>(); //contains a ref to each stat row contained on the screen.					
			long s=System.currentTimeMillis();
			if (launchedFromDistanceActivity){
				createStatRows();
				Log.i("ScorecardFull.create()", "time for statRow creation="+(System.currentTimeMillis()-s));
			}
			setBackgrounds();
			Log.i("ScorecardFull.create()", "time for main setup="+(System.currentTimeMillis()-s));
		}
 		// Kept hidden until afterFastStart decides, once the round is loaded, whether it applies.
 		Button donePlay = (Button)findViewById(R.id.done_play_button);
 		donePlay.setVisibility(View.INVISIBLE);
		GPSApplication.getInstance().trackPageView("/ScorecardFull");
			
	}
	
	@Override
	public void onDestroy(){
		Log.i("ScorecardFull", "onDestroy called");
		super.onDestroy();
	}
	
	@Override
	public void onPause(){
		Log.i("ScorecardFull", "onPause called");
		// Any departure marks the data as stale, so returning from another screen reloads the
		// round in onResume.
		needsRefresh=true;
		super.onPause();
	}
	
	@Override
	public void onRestart(){
		Log.i("ScorecardFull", "onRestart called");
		super.onRestart();
	}
	
	@Override
	public void onResume(){
		// Preferences are re-read on every resume, so a unit change made elsewhere shows up the
		// next time rows are drawn. The reload runs synchronously on the UI thread, unlike
		// FastStart's.
		processPreferences();
		if (needsRefresh){
			round= roundDao.getRoundDetails(roundId);
			setScoreDetails();	
			setInfo();
		}
		super.onResume();
	}	
	
	@Override
	public void onStart(){
		Log.i("ScorecardFull", "onStart called");
		// Clears the editing flag on every start, including the return from Scorecard.
		editingHole=false;
		super.onStart();
	}	
	
	@Override	
	public void onStop(){
		Log.i("ScorecardFull", "onStop called");
		super.onStop();
	}
	
	@Override
	public void onUserLeaveHint(){
		Log.i("ScorecardFull", "onUserLeaveHint");
		// Signals leaving the screen with the "com.jalvivia.android.onUserLeaveHint" action. It is
		// skipped when the leave comes from editHole opening Scorecard.
		if (!editingHole){
			Log.i("ScorecardFull", "sending broadcast");
			Intent broadcast = new Intent("com.jalvivia.android.onUserLeaveHint");
			sendBroadcast(broadcast);
		}
		super.onUserLeaveHint();
	}	

	
	
	
	public void previousHole(){
		// Stepping from 10 to 9 flips back to the front side and redraws.
		if (holeNum > 1){
			holeNum--;
			if (holeNum==9){
				flipBackFront();
				setScoreDetails();
			}
		}
		else{
			// Before hole 1, the page switches segment and lands on the last hole of the newly
			// displayed segment. For example, with two nine-hole segments, moving back from hole 1
			// of the back segment shows the front segment at hole 9.
			switchSegment();
			holeNum= round.getNumHoles(displaySegment);
		}
		setInfo();
	}
	
	/**
	 * Fill in course, segment, date and tee names.
	 */
	public void setHeaderValues(){
		// Picks the segment name and tee name whose ids match displaySegment. When neither tee
		// score matches, the tee name keeps its previous text. course_name has no null check,
		// unlike the other header views.
		TextView courseName=(TextView)findViewById(R.id.course_name);
		courseName.setText(round.courseName);	
		TextView segmentView=(TextView)findViewById(R.id.segmentName);
		if (segmentView==null){
			Log.i("msg", "Null textview segmentName");
		}
		if (segmentView!=null){
			if (displaySegment==round.localSegmentIdFront)
				segmentView.setText("Segment: "+round.segmentNameFront);
			else if (displaySegment==round.localSegmentIdBack)
				segmentView.setText("Segment: "+round.segmentNameBack);
			else
				segmentView.setText("Segment: -");
		}
		// datePlayed is passed to new Date(long), so it is milliseconds since the epoch, shown as
		// month and day.
		SimpleDateFormat formatter=new SimpleDateFormat ("MMM dd");
		TextView dateView=(TextView)findViewById(R.id.date);
		if (dateView!=null)
			dateView.setText(formatter.format(new Date(round.datePlayed)));
		TextView teeNameView=(TextView)findViewById(R.id.teeName);
		if (teeNameView!=null){ //note the teeScore corresponding to the segment can be empty
			if (round.teeScoreFront!=null && displaySegment==round.teeScoreFront.localSegmentId)
				teeNameView.setText(round.teeScoreFront.teeName+" Tees");
			else {
				if (round.teeScoreBack!=null && displaySegment==round.teeScoreBack.localSegmentId)
					teeNameView.setText(round.teeScoreBack.teeName+" Tees");	
			}
		}
	}
	
	/**
	 * Fill in hole numbers
	 */	
	public void setHoleRow(TeeScore teeScore){
		// The header reads 1-9 or 10-18 according to getOffset. The first sum column is labelled
		// "Out" on the front and "In" on the back.
		int offset=getOffset(teeScore);
		((TextView)findViewById(R.id.hole1)).setText(""+(1+offset));
		((TextView)findViewById(R.id.hole2)).setText(""+(2+offset));		
		((TextView)findViewById(R.id.hole3)).setText(""+(3+offset));
		((TextView)findViewById(R.id.hole4)).setText(""+(4+offset));		
		((TextView)findViewById(R.id.hole5)).setText(""+(5+offset));
		((TextView)findViewById(R.id.hole6)).setText(""+(6+offset));
		((TextView)findViewById(R.id.hole7)).setText(""+(7+offset));
		((TextView)findViewById(R.id.hole8)).setText(""+(8+offset));		
		((TextView)findViewById(R.id.hole9)).setText(""+(9+offset));
		TextView holeTotalTv= (TextView)findViewById(R.id.hole_sum); 
		if (showFront9)
			holeTotalTv.setText("Out");				
		else
			holeTotalTv.setText("In");
		((TextView)findViewById(R.id.hole_sum2)).setText("TOT");		
	}
		
	/**
	 * Fill in par values for the 9 holes.
	 */
	public void setParRow(TeeScore teeScore){
		// Each par shows "-" when zero. playerScores must hold keys 1+offset to 9+offset, because
		// each entry is dereferenced.
		HashMap<Integer, TeeHoleScore> playerScores=teeScore.playerScores.get(displayPlayer);
		int offset=getOffset(teeScore);
		TeeHoleScore scoreHolder=playerScores.get(1+offset);
		((TextView)findViewById(R.id.par1)).setText(replaceZeros(scoreHolder.par));
		scoreHolder=playerScores.get(2+offset);
		((TextView)findViewById(R.id.par2)).setText(replaceZeros(scoreHolder.par));
		scoreHolder=playerScores.get(3+offset);
		((TextView)findViewById(R.id.par3)).setText(replaceZeros(scoreHolder.par));
		scoreHolder=playerScores.get(4+offset);
		((TextView)findViewById(R.id.par4)).setText(replaceZeros(scoreHolder.par));
		scoreHolder=playerScores.get(5+offset);
		((TextView)findViewById(R.id.par5)).setText(replaceZeros(scoreHolder.par));
		scoreHolder=playerScores.get(6+offset);
		((TextView)findViewById(R.id.par6)).setText(replaceZeros(scoreHolder.par));
		scoreHolder=playerScores.get(7+offset);
		((TextView)findViewById(R.id.par7)).setText(replaceZeros(scoreHolder.par));
		scoreHolder=playerScores.get(8+offset);
		((TextView)findViewById(R.id.par8)).setText(replaceZeros(scoreHolder.par));
		scoreHolder=playerScores.get(9+offset);
		((TextView)findViewById(R.id.par9)).setText(replaceZeros(scoreHolder.par));
		TextView parSumTv= (TextView)findViewById(R.id.par_sum); 
		// Nine-hole par comes from the tee score's side totals, picked like the hole keys (a nine-hole
		// tee keeps its total in parFront9). The sum2 cell shows the round-wide par, only on the back side.
		if (offset==0)
			parSumTv.setText(replaceZeros(teeScore.parFront9));
		else
			parSumTv.setText(replaceZeros(teeScore.parBack9));
		TextView parSumTv2 = (TextView)findViewById(R.id.par_sum2);
		// The round-wide par is written only when the back side is shown.
		if (!showFront9){
			parSumTv2.setVisibility(View.VISIBLE);
			parSumTv2.setText(replaceZeros(round.getParTotal()));
		}
	}
	
	/**
	 * Fills in the hole rows for the displayed segment, the summary and the header.
	 */
	public void setScoreDetails(){
		// Redraws the rows only from the tee score whose segment matches displaySegment. If none
		// matches, the rows keep their old values, but the summary and header are still refreshed.
		if (round!=null){
			if (round.teeScoreFront!=null && round.teeScoreFront.localSegmentId==displaySegment){
				setScoreDetails(round.teeScoreFront);
			}
			else if (round.teeScoreBack!=null && round.teeScoreBack.localSegmentId==displaySegment)	{			
				setScoreDetails(round.teeScoreBack);
			}
		}
		else {
			Log.i("ScorecardFull", "Round was Null !!!! roundId="+roundId);
		}
		//this is the upper right corner summary		
		updateSummary();
		this.setHeaderValues();
	}
	
	/**
	 * Does not set the header/tailer values, only the hole rows! 
	 */
	public void setScoreDetails(TeeScore teeScore){
		// All four read showFront9 through getOffset, so the side must be settled before this
		// call.
		setHoleRow(teeScore);
		setParRow(teeScore);
		setScoreRow(teeScore);
		updateStatRows(teeScore);
	}
	
	/**
	 * Fill in score values for the 9 holes.
	 */
	public void setScoreRow(TeeScore teeScore){
		// Unlike the stat sums, the nine-hole total shows "0" rather than blank when no strokes
		// are entered. The second sum holds the round total and is written only on the back side.
		HashMap<Integer, TeeHoleScore> playerScores=teeScore.playerScores.get(displayPlayer);
		int offset=getOffset(teeScore);		
		int scoreTotal=0;
		TeeHoleScore scoreHolder=playerScores.get(1+offset);
		TextView scoreTv= (TextView)findViewById(R.id.score1);
		scoreTv.setText(convertString(scoreHolder.getStat("strokes")));
		setScoreBackground(scoreTv, scoreHolder);
		scoreTotal=addTotal(scoreHolder.getStat("strokes"), scoreTotal);
		
		scoreHolder=playerScores.get(2+offset);
		scoreTv= (TextView)findViewById(R.id.score2);
		scoreTv.setText(convertString(scoreHolder.getStat("strokes")));
		setScoreBackground(scoreTv, scoreHolder);
		scoreTotal=addTotal(scoreHolder.getStat("strokes"), scoreTotal);
		
		scoreHolder=playerScores.get(3+offset);
		scoreTv= (TextView)findViewById(R.id.score3);
		scoreTv.setText(convertString(scoreHolder.getStat("strokes")));
		setScoreBackground(scoreTv, scoreHolder);
		scoreTotal=addTotal(scoreHolder.getStat("strokes"), scoreTotal);
		
		scoreHolder=playerScores.get(4+offset);
		scoreTv= (TextView)findViewById(R.id.score4);
		scoreTv.setText(convertString(scoreHolder.getStat("strokes")));
		setScoreBackground(scoreTv, scoreHolder);
		scoreTotal=addTotal(scoreHolder.getStat("strokes"), scoreTotal);
		
		scoreHolder=playerScores.get(5+offset);
		scoreTv= (TextView)findViewById(R.id.score5);
		scoreTv.setText(convertString(scoreHolder.getStat("strokes")));
		setScoreBackground(scoreTv, scoreHolder);
		scoreTotal=addTotal(scoreHolder.getStat("strokes"), scoreTotal);
		
		scoreHolder=playerScores.get(6+offset);
		scoreTv= (TextView)findViewById(R.id.score6);
		scoreTv.setText(convertString(scoreHolder.getStat("strokes")));
		setScoreBackground(scoreTv, scoreHolder);
		scoreTotal=addTotal(scoreHolder.getStat("strokes"), scoreTotal);
		
		scoreHolder=playerScores.get(7+offset);
		scoreTv= (TextView)findViewById(R.id.score7);
		scoreTv.setText(convertString(scoreHolder.getStat("strokes")));
		setScoreBackground(scoreTv, scoreHolder);
		scoreTotal=addTotal(scoreHolder.getStat("strokes"), scoreTotal);
		
		scoreHolder=playerScores.get(8+offset);
		scoreTv= (TextView)findViewById(R.id.score8);
		scoreTv.setText(convertString(scoreHolder.getStat("strokes")));
		setScoreBackground(scoreTv, scoreHolder);
		scoreTotal=addTotal(scoreHolder.getStat("strokes"), scoreTotal);
		
		scoreHolder=playerScores.get(9+offset);
		scoreTv= (TextView)findViewById(R.id.score9);
		scoreTv.setText(convertString(scoreHolder.getStat("strokes")));
		setScoreBackground(scoreTv, scoreHolder);
		scoreTotal=addTotal(scoreHolder.getStat("strokes"), scoreTotal);
		
		TextView scoreSumTv= (TextView)findViewById(R.id.score_sum);
		scoreSumTv.setText(""+scoreTotal);
		
		TextView scoreSumTv2= (TextView)findViewById(R.id.score_sum2);
		if (!showFront9){
			scoreSumTv2.setVisibility(View.VISIBLE);
			scoreSumTv2.setText(""+round.getStatSum(displayPlayer, "strokes"));
		}
	}

	/**
	 * Used when user manually pages through the segments
	 */	
	public void switchSegment(){
		// Swaps front and back segments when the other one exists. A displaySegment that matches
		// neither returns without redrawing. With only a front segment, the segment stays the
		// same, but flipBackFront still toggles the side of an eighteen-hole tee.
		if (round!=null && round.localSegmentIdFront==displaySegment){
			if (round.localSegmentIdBack > 0)		
				displaySegment=round.teeScoreBack.localSegmentId;
		}
		else if (round!=null && round.localSegmentIdBack == displaySegment){
			if (round.localSegmentIdFront > 0 )
				displaySegment=round.teeScoreFront.localSegmentId;		
		}
		else 
			return;		
		
		// With two nine-hole segments, for example front 5 and back 7, switching from 5 to 7
		// toggles to the back side. getOffset stays 0 there, so the rows still use keys 1-9.
		flipBackFront();
		setScoreDetails();
	}
		
/**
 * doInBackground loads the round and sets the default player and segment off the UI thread.
 * onPostExecute, which runs on the UI thread, adds rows and draws. The Long result is always null
 * and is not used.
 */
private class FastStart extends AsyncTask<Void, Void, Long> {	
		
		@Override
		protected Long doInBackground(Void... params) {
			long cur=System.currentTimeMillis();
			// Loads only when no round is present yet.
			if (round==null)
				round=roundDao.getRoundDetails(roundId);
			Log.i("ScorecardFull.create()", "time for db query="+(System.currentTimeMillis()-cur));
			Log.i("ScorecardFull.onCreate" , "RoundID="+roundId);
			// Zero means the intent gave no player or segment. The defaults come from the
			// just-loaded round.
			if (displayPlayer==0)
				displayPlayer=round.getPrimaryPlayerId();
			if (displaySegment==0)
				displaySegment=round.localSegmentIdFront;
			return null;
		}
		
		@Override
		protected void onPostExecute(Long result) {
			Log.i("FastStart", "called");
			synchronized(setupLock){
				// When launched from DistanceActivity, rows were already built from preferences in
				// onCreate. Otherwise they come from the stats that have values, which needs the
				// loaded round.
				if (!launchedFromDistanceActivity){
					addMissingStatRows();
					if (backgroundNeedsRefresh){
						setBackgrounds();
					}
				}
				// First full draw of the page, followed by the done-button setup.
				setHoleSegment(holeNum, displaySegment);
				afterFastStart();	
			}
		}	
	}
}
