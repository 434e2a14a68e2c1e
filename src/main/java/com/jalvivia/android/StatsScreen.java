/*
 * Shows an expandable list of golf statistics summed over the most recent rounds. On every resume
 * it rereads the distance-unit preference and asks RoundDAO for the recent round ids and their
 * summary. It then builds a fresh StatAdapter whose groups and child rows are StatSum label/value
 * pairs formatted in addAdapterValues. Per-round figures scale per-hole averages to 18 holes. Back
 * returns the hosting TabMain to its first tab, and the help button opens a dialog through
 * DialogHelper.
 */
package com.jalvivia.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivia.android.contracts.TaggedDialogs;
import com.jalvivia.android.login.MenuActivity;
import com.jalvivia.dialogs.DialogHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class StatsScreen extends ExpandableListActivity implements AdapterView.OnItemClickListener, TaggedDialogs {

	public static final String TAG = "StatsScreen";
	
	public static final int DIALOG_HELP = 1;
	
	/**
	 * Number of recent rounds passed to RoundDAO.findRecentRounds.
	 */
	public static final int NUM_ROUNDS_TO_INCLUDE = 20;
	/**
	 * Multiplier that turns a per-hole average into an 18-hole, per-round figure in
	 * addAdapterValues.
	 */
	public static final int NORMALIZE_TO = 18;
	
	private RoundDAO dao;
	StatAdapter adapter;
	RoundStatSummary summary;
	private boolean isMetric;
	/**
	 * Dialogs of this activity keyed by dialog id, exposed through getDialogs for the
	 * TaggedDialogs contract.
	 */
	private SparseArray<Dialog> dialogs = new SparseArray<Dialog>();

	/**
	 * Renders StatSum groups and children into the stats_row and stats_child_row layouts; the rows
	 * themselves are added by addAdapterValues through addGroup and addChild.
	 */
	class StatAdapter extends HashExpandableListAdapter<StatSum, StatSum> {

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			
			// Reuses a recycled row when one is given; inflating with attachToRoot false lets the
			// list attach the row itself.
			if (convertView == null) {
	            LayoutInflater inflater = getLayoutInflater();
	            convertView = inflater.inflate(R.layout.stats_child_row, parent, false);
	        }

			TextView label = (TextView) convertView.findViewById(R.id.statLabel);
			TextView text = (TextView) convertView.findViewById(R.id.statValue);

			label.setText(getChild(groupPosition, childPosition).label);
			text.setText(getChild(groupPosition, childPosition).value);
				
			return convertView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
	            LayoutInflater inflater = getLayoutInflater();
	            convertView = inflater.inflate(R.layout.stats_row, parent, false);
	        }

			ImageView icon = (ImageView) convertView.findViewById(R.id.groupIcon);
			// Only groups with children get the expand/collapse icon; others hide it with GONE so
			// it takes no space.
			if (getChildrenCount(groupPosition) > 0) {
				icon.setVisibility(View.VISIBLE);				
				if (isExpanded)
					icon.setImageResource(R.drawable.expander_ic_maximized);
				else
					icon.setImageResource(R.drawable.expander_ic_minimized);
			} else {
				icon.setVisibility(View.GONE);
			}
			
			TextView label = (TextView) convertView.findViewById(R.id.statLabel);
			TextView text = (TextView) convertView.findViewById(R.id.statValue);

			label.setText(getGroup(groupPosition).label);
			text.setText(getGroup(groupPosition).value);
				
			return convertView;
		}
		
	}
		
	/**
	 * One displayed row: a label and its already formatted value text.
	 */
	class StatSum {		
		String label;
		String value;
		int type;

		StatSum(String l, String val) {
			super();
			label = l;
			value = val;
		}

		private StatsScreen getOuterType() {
			return StatsScreen.this;
		}

		/**
		 * Equality covers the enclosing activity, label, type and value, matching hashCode, so two
		 * rows with the same text in one screen compare equal.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			StatSum other = (StatSum) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (label == null) {
				if (other.label != null)
					return false;
			} else if (!label.equals(other.label))
				return false;
			if (type != other.type)
				return false;
			if (value == null) {
				if (other.value != null)
					return false;
			} else if (!value.equals(other.value))
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((label == null) ? 0 : label.hashCode());
			result = prime * result + type;
			result = prime * result + ((value == null) ? 0 : value.hashCode());
			return result;
		}
	}
	
	/**
	 * Only the exact value "meters" selects metric; a missing preference reads as "" and therefore
	 * as non-metric.
	 */
	private void processPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String dist = prefs.getString("distance_preference", "");
		isMetric = "meters".equals(dist);
	}

	/**
	 * The order matters because fillList reads summary, which getRoundData sets.
	 */
	private void reload() {
		getRoundData();
		fillList();
	}
	
	private void getRoundData() {
		ArrayList<String> ids = dao.findRecentRounds(NUM_ROUNDS_TO_INCLUDE);
		summary = dao.findRoundData(ids);
	}

	/**
	 * A new adapter is made each time, so a reload never appends to rows from an earlier pass.
	 */
	private void fillList() {
		adapter = new StatAdapter();
		addAdapterValues();

		setListAdapter(adapter);
	}

	@Override
	public Dialog createDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case DIALOG_HELP:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Stats Help");
			builder.setMessage("Stats are for the last 20 rounds (counting 9 holes as half a round).\n\nIf you see a wrong calculation, email us at contact@golfapp.example.\n\nMore info at\n www.golfapp.example/faq.php")
			.setPositiveButton("OK", null)
			.setCancelable(false);
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	private void addAdapterValues() {
		// df gives one decimal with no forced integer digit (0.5 becomes ".5" and 81 becomes
		// "81.0"); df2 rounds to a whole number.
		DecimalFormat df = new DecimalFormat("##.0");
		DecimalFormat df2 = new DecimalFormat("###");
		StatSum label;
		String v;
		
		// Total Score
		v = strip(df.format(summary.totalScore * NORMALIZE_TO / (float) summary.holesScored));
		label = new StatSum("Average Score", v);
		adapter.addGroup(label);
		
		// Putts
		v = strip(df.format(summary.totalPutts / (float) summary.puttsScored));
		label = new StatSum("Putts per Hole", v);
		adapter.addGroup(label);
		
		// GIR%
		v = strip(df2.format(summary.totalGir * 100 / (float) summary.puttsScored));
		StatSum girPct = new StatSum("GIR %", v + "%");
		adapter.addGroup(girPct);
		
		// Fairways
		v = strip(df2.format(summary.hitFairwayHit * 100 / (float) summary.hitFairwayScored));
		StatSum fairwayPct = new StatSum("Hit Fwy %", v + "%");
		adapter.addGroup(fairwayPct);

		v = strip(df2.format(summary.hitFiarwayMissRight * 100 / (float) summary.hitFairwayScored));
		label = new StatSum("Miss Right %", v + "%");
		adapter.addChild(fairwayPct, label);
		Log.i(TAG, "miss right " + summary.hitFiarwayMissRight);
		
		v = strip(df2.format(summary.hitFairwayMissLeft * 100 / (float) summary.hitFairwayScored));
		label = new StatSum("Miss Left %", v + "%");
		adapter.addChild(fairwayPct, label);

		v = strip(df2.format(summary.hitFairwayMiss * 100 / (float) summary.hitFairwayScored));
		label = new StatSum("Miss (other) %", v + "%");
		adapter.addChild(fairwayPct, label);
		
		// Shot Shape
		StatSum shotShape = new StatSum("Shot Shape", "");
		adapter.addGroup(shotShape);

		v = strip(df2.format(summary.shotShapeStraight * 100 / (float) summary.shotShapeScored));
		label = new StatSum("Straight", v + "%");
		adapter.addChild(shotShape, label);

		v = strip(df2.format(summary.shotShapeFade * 100 / (float) summary.shotShapeScored));
		label = new StatSum("Fade", v + "%");
		adapter.addChild(shotShape, label);

		v = strip(df2.format(summary.shotShapeSlice * 100 / (float) summary.shotShapeScored));
		label = new StatSum("Slice", v + "%");
		adapter.addChild(shotShape, label);

		v = strip(df2.format(summary.shotShapePush * 100 / (float) summary.shotShapeScored));
		label = new StatSum("Push", v + "%");
		adapter.addChild(shotShape, label);

		v = strip(df2.format(summary.shotShapeDraw * 100 / (float) summary.shotShapeScored));
		label = new StatSum("Draw", v + "%");
		adapter.addChild(shotShape, label);

		v = strip(df2.format(summary.shotShapeHook * 100 / (float) summary.shotShapeScored));
		label = new StatSum("Hook", v + "%");
		adapter.addChild(shotShape, label);

		v = strip(df2.format(summary.shotShapePull * 100 / (float) summary.shotShapeScored));
		label = new StatSum("Pull", v + "%");
		adapter.addChild(shotShape, label);
		
		// Playable Drive %
		v = strip(df2.format(summary.totalPlayableDrive * 100 / (float) summary.playbleDriveScored));
		label = new StatSum("Playable Drive %", v + "%");
		adapter.addGroup(label);
		
		// Drive Distance
		v = strip(df2.format(Util.convert(summary.totalDriveDist, isMetric) / (float) summary.driveDistScored));
		label = new StatSum("Avg. Drive", v);
		adapter.addGroup(label);
		
		// Mulligans
		v = strip(df.format(summary.totalMulligans * NORMALIZE_TO / (float) summary.mulligansScored));
		label = new StatSum("Mulligans (per round)", v);
		adapter.addGroup(label);
		
		// Penalties
		v = strip(df.format(summary.totalPenaltyStrokes * NORMALIZE_TO / (float) summary.penaltyStrokesScored));
		label = new StatSum("Penalty Strokes (per round)", v);
		adapter.addGroup(label);
		
		// Chips
		v = strip(df.format(summary.totalChips * NORMALIZE_TO / (float) summary.chipsScored));
		label = new StatSum("Chips (per round)", v);
		adapter.addGroup(label);

		// Sand shots
		v = strip(df.format(summary.totalSandShots * NORMALIZE_TO / (float) summary.sandShotsScored));
		label = new StatSum("Sand Shots (per round)", v);
		adapter.addGroup(label);

		// Sand saves
		v = strip(df2.format(summary.totalSandSaves * 100 / (float) summary.sandSavesScored));
		label = new StatSum("Sand Save %", v + "%");
		adapter.addGroup(label);
		
		// Approaches
		StatSum approach = new StatSum("Approach Result", "");
		adapter.addGroup(approach);

		// Approach shares use the sum of the five outcomes as their denominator. Each share is
		// rounded on its own, so the shares may not add up to exactly 100. When all five are zero,
		// every ratio is 0/0 and goes through strip.
		int totalApproach = summary.approachResultHit + summary.approachResultLong + summary.approachResultMissLeft + summary.approachResultShort + summary.approachResultsMissRight;

		v = strip(df2.format(summary.approachResultHit * 100 / (float) totalApproach));
		label = new StatSum("Hit", v + "%");
		adapter.addChild(approach, label);

		v = strip(df2.format(summary.approachResultLong * 100 / (float) totalApproach));
		label = new StatSum("Long", v + "%");
		adapter.addChild(approach, label);

		v = strip(df2.format(summary.approachResultShort * 100 / (float) totalApproach));
		label = new StatSum("Short", v + "%");
		adapter.addChild(approach, label);

		v = strip(df2.format(summary.approachResultMissLeft * 100 / (float) totalApproach));
		label = new StatSum("Miss Left", v + "%");
		adapter.addChild(approach, label);

		v = strip(df2.format(summary.approachResultsMissRight * 100 / (float) totalApproach));
		label = new StatSum("Miss Right", v + "%");
		adapter.addChild(approach, label);
	}

	/**
	 * Maps the exact text "NaN" to "-"; any other text, such as a formatted number, passes through
	 * unchanged.
	 */
	private String strip(String s) {
		String result;
		if ("NaN".equals(s))
			result = "-";
		else 
			result = s;
		
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.stats_screen);
		
		// The DAO is created once here, and onResume uses it for every reload.
		dao = new RoundDAO(this);

		ExpandableListView expand = getExpandableListView();
		expand.setOnItemClickListener(this);
		expand.setItemsCanFocus(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

	@Override
	public void onResume() {
		// Preferences are read before reload so the drive distance uses the current unit;
		// reloading on each resume picks up rounds added while the tab was away.
		processPreferences();
		reload();

		super.onResume();
		
		GPSApplication.getInstance().trackPageView("/StatsScreen");
	}
	
	@Override
	public void onBackPressed() {
		// Assumes this activity is hosted as a tab of TabMain; tab 0 is the first tab TabMain
		// adds.
		TabMain parent = (TabMain) getParent();
		
		parent.switchTab(0);
	}

	@Override
	public void prepareDialog(int id, Dialog dialog) {}

	@Override
	public void finishDialog(int dialogId) {
		DialogHelper.dismissDialog(this, dialogId);
	}

	@Override
	public void presentDialog(int dialogId) {
		DialogHelper.showDialog(this, dialogId);
	}

	@Override
	public SparseArray<Dialog> getDialogs() {
		return dialogs;
	}
	
	/**
	 * Dispatches on the clicked view id: help shows DIALOG_HELP, menu starts MenuActivity, and any
	 * other id does nothing.
	 */
	public void onClick(View view) {
		 if (view.getId() == R.id.helpButton) {
			 presentDialog(DIALOG_HELP);
		 } else if (view.getId() == R.id.menuButton) {
			 showMenuActivity();
		 }		
	}
	
	private void showMenuActivity() {
		Intent nextScreen = new Intent(this, MenuActivity.class);
		startActivity(nextScreen);		
	}	
}
