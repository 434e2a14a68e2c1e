/*
 * Shows one hole's stats for the first player as a list and lets number buttons fill them in,
 * saving each change through RoundDAO. A cursor (statPos) marks the row the next button press
 * writes to; each digit press stores the value, advances the cursor and redraws the list. Moving
 * to the next or previous hole saves first, then reloads teeHoleScore from the shared Round and
 * rebuilds the stats array through setInfo and setupStats. The Next button ends the activity with
 * result code 2, handing back the current hole and segment. onCreate has to fill stats before it
 * builds the adapter, and find statName before it first sets the cursor.
 */
package com.jalvivia.android;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.jalvivia.android.TeeHoleScore.HoleStat;

import java.util.ArrayList;
import java.util.Map;

public class Scorecard2 extends ListActivity 
	implements OnClickListener,OnItemClickListener, OnItemSelectedListener {
	int roundId, player1Id, player2Id, player3Id, player4Id;
	RoundDAO roundDao;
	TeeHoleScore teeHoleScore;
	int holeNum;
	int displaySegment;
	ScoreListAdapter adapter;
	/**
	 * Cursor into stats; it may equal stats.length after the last stat is filled, which leaves the
	 * label blank and no row arrowed.
	 */
	int statPos;
	TextView statName;
	/**
	 * Height of the most recently drawn row, used as the pixel offset when scrolling the cursor
	 * row into view.
	 */
	int viewHeight = 0;
	int scoringMethod;
	/**
	 * Static, so every instance of this activity sees the round last loaded by onCreate.
	 */
	static Round round;
	/**
	 * Rows of the list; index 0 is always the strokes entry added first by setupStats.
	 */
	HoleStat[] stats;
	
	/**
	 * No upper bound check here; stepping past the last stat is handled by setStatName showing an
	 * empty label.
	 */
	private void incStatPos() {
		statPos++;
		setStatName();
	}
	
	/**
	 * The caller receives result code 2 with the hole and segment, so it can continue from where
	 * scoring stopped.
	 */
	private void nextHoleDistance() {
    	Intent intent = new Intent();
    	intent.putExtra("com.jalvivia.android.holeNumber", holeNum);
    	intent.putExtra("com.jalvivia.android.segmentId", displaySegment);
    	setResult(2, intent);
		// Done with this activity
		finish();    	
	}
	
	/**
	 * Opens and closes the DAO around every write, so each save stands alone.
	 */
	private void saveData() {
		roundDao.open();
		roundDao.updateTeeHoleScore(teeHoleScore);
		roundDao.close();
	}
	
	/**
	 * setupStats builds stats from teeHoleScore, so this must run after teeHoleScore is replaced.
	 */
	private void setInfo() {
		((TextView)findViewById(R.id.distance)).setText(teeHoleScore.yards+" y");
		((TextView)findViewById(R.id.par)).setText("Par " + teeHoleScore.par);
		((TextView)findViewById(R.id.holeNum)).setText("Hole " + teeHoleScore.holeNum);
		((Button)findViewById(R.id.Next)).setText("Play Hole: " + holeNum);
		setupStats();
	}
	
	private void setStatName() {
		// Any out-of-range cursor, including -1 or stats.length, clears the label instead of
		// indexing.
		if (statPos >= 0 && statPos < stats.length) {
			statName.setText(stats[statPos].getDisplayNameLong());
		} else
			statName.setText("");
	}

	private void setStatPos(int _pos) {
		statPos = _pos;
		setStatName();
	}
	
	/**
	 * Example: on hole 9 of a 9-hole segment, switchSegment runs and play resumes at hole 1; if
	 * switchSegment finds no other segment, this wraps to hole 1 of the same one.
	 */
	public void nextHole() {
		//We move the holeNumber over by one, wrapping to the other segment after the last hole
		if (holeNum < round.getNumHoles(displaySegment))
			holeNum++;
		else {
			switchSegment();
			holeNum=1;
		}
		// Each new hole starts with the cursor on the strokes row.
		setStatPos(0);
		teeHoleScore = round.getTeeHoleScore(player1Id, displaySegment,holeNum);
		setInfo();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Digit buttons store their digit; bx stores -1 and also marks the stat as unset.
		boolean increased = false;
		int setNum = 0;
		int changeValue = 0;
		if (v.getId() == R.id.b1) {increased = true; changeValue = setNum = 1;}
		else if (v.getId() == R.id.b2) {increased = true; changeValue = setNum = 2;}
		else if (v.getId() == R.id.b3) {increased = true; changeValue = setNum = 3;}
		else if (v.getId() == R.id.b4) {increased = true; changeValue = setNum = 4;}
		else if (v.getId() == R.id.b5) {increased = true; changeValue = setNum = 5;}
		else if (v.getId() == R.id.b6) {increased = true; changeValue = setNum = 6;}
		else if (v.getId() == R.id.b7) {increased = true; changeValue = setNum = 7;}
		else if (v.getId() == R.id.b8) {increased = true; changeValue = setNum = 8;}
		else if (v.getId() == R.id.b9) {increased = true; changeValue = setNum = 9;}
		else if (v.getId() == R.id.b0) {increased = true; changeValue = setNum = 0;}
		else if (v.getId() == R.id.bx) {increased = true; changeValue = setNum = -1;}
		
		// Only a digit or bx press with the cursor on a real row changes a stat.
		if (increased && statPos >= 0 && statPos < stats.length) {
			final HoleStat stat = stats[statPos];
			if (stat != null) {
				// The value is written even for bx; clearing the set flag is what makes the row
				// show "--".
				stat.setStatValue(setNum);
				// A negative value clears the stat
				if (changeValue < 0)
					stat.setStatIsSet(0);
				// Example: pressing 4 with the cursor on strokes (row 0) stores 4 and moves the
				// cursor to row 1.
				incStatPos();
			} else {
				// A null entry, such as a missing strokes stat, sends the cursor back to the first
				// row.
				setStatPos(0);
			}
			saveData();
			adapter.notifyDataSetChanged();
			// After the first entry moves the cursor to row 1, the list is left where it is;
			// otherwise the cursor row is placed viewHeight pixels from the top.
			if (statPos > 1 || statPos == 0)
				getListView().setSelectionFromTop(statPos, viewHeight);
		}
		if (v.getId() == R.id.Next) nextHoleDistance();
		// Saving before moving keeps this hole's edits, since nextHole and previousHole replace
		// teeHoleScore.
		if (v.getId() == R.id.nextScore) {
			saveData();
			nextHole();
		}
		if (v.getId() == R.id.prevScore) {
			saveData();
			previousHole();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		roundId = this.getIntent().getExtras().getInt("com.jalvivia.android.round_id");
		player1Id = this.getIntent().getExtras().getInt("com.jalvivia.android.player1Id");
		player2Id = this.getIntent().getExtras().getInt("com.jalvivia.android.player2Id");
		player3Id = this.getIntent().getExtras().getInt("com.jalvivia.android.player3Id");
		player4Id = this.getIntent().getExtras().getInt("com.jalvivia.android.player4Id");
		holeNum = this.getIntent().getExtras().getInt("com.jalvivia.android.holeNum");
		displaySegment = this.getIntent().getExtras().getInt("com.jalvivia.android.currentSegment");
		roundDao = new RoundDAO(this);
		setContentView(R.layout.scorecard2);
		// The round is loaded once; later hole changes read from this copy.
		round = roundDao.getRoundDetails(roundId);
		teeHoleScore = round.getTeeHoleScore(player1Id, displaySegment,holeNum);
		// setInfo fills stats, which the adapter below is built from.
		setInfo();
		adapter = new ScoreListAdapter(this, R.layout.scorecard_row, stats);
		this.setListAdapter(adapter);
		this.getListView().setOnItemClickListener(this);
		
		((Button)findViewById(R.id.nextScore)).setOnClickListener(this);
		((Button)findViewById(R.id.prevScore)).setOnClickListener(this);

		// statName must be set before setStatPos, which writes the label.
		statName = (TextView)findViewById(R.id.statLabel);
		setStatPos(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping a row moves the cursor there; the redraw moves the arrow.
		setStatPos(position);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The spinner's tag is its HoleStat, set in ScoreListAdapter.getView; the chosen value is
		// written to that stat without saving and reaches storage with the next saveData call.
		HoleStat stat = (HoleStat)parent.getTag();
		if (stat != null) {
			stat.setStatValue((Integer)parent.getSelectedItem());
		}
		return;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		return;
	}	

	/**
	 * Example: on hole 1, the other segment is chosen and play goes to its last hole, such as 9.
	 */
	public void previousHole() {
		//We move the holeNumber back by one, wrapping to the other segment before the first hole
		if (holeNum > 1)
			holeNum--;
		else {
			switchSegment();
			holeNum=round.getNumHoles(displaySegment);
		}
		setStatPos(0);
		teeHoleScore = round.getTeeHoleScore(player1Id, displaySegment,holeNum);
		setInfo();
		adapter.notifyDataSetChanged();		
	}

	/**
	 * Rows are drawn from the activity's stats field by position, not from the array this adapter
	 * was built with.
	 */
	class ScoreListAdapter extends ArrayAdapter<Object> {
		ScoreListAdapter(Context context, int textViewResourceId, Object[] keys){
			super(context, textViewResourceId, keys);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			HoleStat stat = stats[position];
			
			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.scorecard_spinrow, parent, false);
			}

			// Recycled rows may have been built for the other stat type, so each type sets every
			// control's visibility again.
			if (stat.statType == HoleStat.SIMPLE_NUMBER) {
				row.findViewById(R.id.statIncrease).setVisibility(View.VISIBLE);
				row.findViewById(R.id.statDecrease).setVisibility(View.VISIBLE);
				row.findViewById(R.id.statNumberValue).setVisibility(View.VISIBLE);
				row.findViewById(R.id.statSpinner).setVisibility(View.GONE);
			} else if (stat.statType == HoleStat.SELECT_LIST) {
				row.findViewById(R.id.statIncrease).setVisibility(View.GONE);
				row.findViewById(R.id.statDecrease).setVisibility(View.GONE);
				row.findViewById(R.id.statNumberValue).setVisibility(View.GONE);
				row.findViewById(R.id.statSpinner).setVisibility(View.VISIBLE);
			}
			
			TextView statNameView = (TextView)row.findViewById(R.id.statName);
			statNameView.setText(stats[position].displayNameShort);
			
			if (stat.statType == HoleStat.SIMPLE_NUMBER) {
				final TextView statValueView = (TextView)row.findViewById(R.id.statNumberValue);
				// An unset stat shows "--" instead of its stored value.
				if (stats[position].getStatIsSet() == 0) {
					statValueView.setText("--");
				} else {
					statValueView.setText(stats[position].getStatValue()+"", BufferType.NORMAL);
				}
				final ImageView arrow = (ImageView)row.findViewById(R.id.statArrow);
				if (position == statPos) {
					arrow.setVisibility(View.VISIBLE);
				} else 
					arrow.setVisibility(View.INVISIBLE);
			
			} else if (stat.statType == HoleStat.SELECT_LIST) {
				final Spinner statSpinner = (Spinner)row.findViewById(R.id.statSpinner);
				// A spinner row offers only the fixed choices 88, 99 and 100; getPosition below
				// returns -1 for a value outside them.
				final SpinnerStatAdapter spinAdapter = new SpinnerStatAdapter(Scorecard2.this, R.layout.tee_row, new Integer[] {88,99,100});
				spinAdapter.setDropDownViewResource(R.layout.tee_row);
				statSpinner.setAdapter(spinAdapter);
				statSpinner.setOnItemSelectedListener(Scorecard2.this);
				statSpinner.setSelection(spinAdapter.getPosition(stats[position].getStatValue()));
				// onItemSelected reads this tag to learn which stat the spinner edits.
				statSpinner.setTag(stat);
				
				
				final ImageView arrow = (ImageView)row.findViewById(R.id.statArrow);
				if (position == statPos) {
					arrow.setVisibility(View.VISIBLE);
				} else 
					arrow.setVisibility(View.INVISIBLE);
			}
			// Even positions get the black background and odd ones the green one.
			if (position % 2 == 0) 
				row.setBackgroundResource(R.drawable.black);
			else
				row.setBackgroundResource(R.drawable.scoreCardGreen);
			// A row that has not been laid out yet reports a height of 0.
			viewHeight = row.getHeight();
			return row;
		}
	}

	/**
	 * Both the closed spinner and its drop-down list use tee_row, showing each item's toString in
	 * the teeName view.
	 */
	class SpinnerStatAdapter extends ArrayAdapter<Object> {
		SpinnerStatAdapter(Context context, int textViewResourceId, Object[] keys){
			super(context, textViewResourceId, keys);
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View tRow = convertView;
			if(tRow == null) {
				LayoutInflater inflater = getLayoutInflater();
				tRow = inflater.inflate(R.layout.tee_row, parent, false);
				TextView teeView = (TextView)tRow.findViewById(R.id.teeName);
				teeView.setText(getItem(position).toString());
			} else {
				TextView teeView = (TextView)tRow.findViewById(R.id.teeName);
				teeView.setText(getItem(position).toString());
			}
			return tRow;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View tRow = convertView;
			if(tRow == null) {
				LayoutInflater inflater = getLayoutInflater();
				//Get the row
				tRow = inflater.inflate(R.layout.tee_row, parent, false);
				TextView teeView = (TextView)tRow.findViewById(R.id.teeName);
				teeView.setText(getItem(position).toString());
			} else {
				TextView teeView = (TextView)tRow.findViewById(R.id.teeName);
				teeView.setText(getItem(position).toString());
			}
			return tRow;
		}
	}
		
	/**
	 * Strokes always comes first; other stats follow in the order the preference map's key set
	 * yields them.
	 */
	void setupStats() {
	      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	      Map<String, ?> prefsMap = prefs.getAll();
	      ArrayList<HoleStat> sList = new ArrayList<HoleStat>();
	      // If the map has no strokes entry, this adds null, which onClick's null check handles.
	      sList.add(teeHoleScore.stats.get("strokes"));
	      // Enabled stats are stored as boolean preferences named "stat_<name>"
	      for(String key : prefsMap.keySet()) {
	    	  if (key.startsWith("stat_") && prefs.getBoolean(key, false)) { 
	    		  // Drops the five-character "stat_" prefix, so "stat_x" looks up "x". A name
	    		  // missing from teeHoleScore.stats gets no row.
	    		  String statName = key.substring(5);
	    		  if (teeHoleScore.stats.get(statName) != null)
	    			  sList.add(teeHoleScore.stats.get(statName));
	    	  }
	      }
	      stats = sList.toArray(new HoleStat[0]);
	}

	/**
	 * Switches only when the other segment's id is above 0; with no other segment, or a
	 * displaySegment matching neither id, it stays unchanged.
	 */
	public void switchSegment() {
		if (round.localSegmentIdFront == displaySegment) {  //We're on the front, switch to the back
			if (round.localSegmentIdBack > 0)
				displaySegment = round.teeScoreBack.localSegmentId;
		} else if (round.localSegmentIdBack == displaySegment) { //We're on the back, switch to the front
			if (round.localSegmentIdFront > 0)
				displaySegment = round.teeScoreFront.localSegmentId;
		}
	}


}
