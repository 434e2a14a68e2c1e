/*
 * Lets the user pick which segments of a course to play and where to start, then opens the next
 * screen for the round. onCreate loads the course's segments through CourseSegmentDAO into a
 * multi-choice list. Each row click runs onItemClick, which recounts the checked segments, fills
 * two start radio buttons whose tags hold the chosen segments, and turns the done button on or
 * off. Pressing done checks the scoring box and, for a recent round at this course, shows a
 * resume-or-create dialog. Every path ends in launchNextActivity, which reads the radio tags into
 * intent extras and finishes this screen.
 */
package com.jalvivia.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvivia.dialogs.DialogHelper;
import com.jalvivia.android.contracts.TaggedDialogs;

public class SegmentChoice extends ListActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener, TaggedDialogs {

	/**
	 * Dialog id passed to presentDialog and matched in createDialog.
	 */
	public static final int RECENT_ROUND_DIALOG = 1;

	private int courseId;
	private String courseName;
	/**
	 * Dialogs kept by id, handed out through getDialogs for the TaggedDialogs contract.
	 */
	private SparseArray<Dialog> dialogs = new SparseArray<Dialog>();
	private CourseSegmentDAO segmentDao;
	/**
	 * Replaced by the DAO result in fillSegments; its length decides whether onCreate pre-checks a
	 * lone segment.
	 */
	private CourseSegment segments[] = new CourseSegment[4];
	/**
	 * Set by getRecentRound and read by launchNextActivity to add the resume extras.
	 */
	private Round round;
	
	@Override
	public Dialog createDialog(int id) {
		Dialog dialog = null;
		
	    switch(id) {
	    case RECENT_ROUND_DIALOG:
	        dialog = new AlertDialog.Builder(SegmentChoice.this)
	            .setTitle("Resume Recent Round?")
	            .setMessage("Do you want to resume the recent round you started at this course?")
	            .setPositiveButton("Create New", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	launchNextActivity(true);
	                }
	            })
	            .setNegativeButton("Resume", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	launchNextActivity(false);
	                }
	            })
	            .create();
	    }
	    return dialog;
	}

	@Override
	public void finishDialog(int id) {
		DialogHelper.dismissDialog(this, id);
	}

	@Override
	public SparseArray<Dialog> getDialogs() {
		return dialogs;
	}

	private void fillSegments() {
		// The DAO is opened only for this query and closed right after, so segments must not be
		// loaded again without reopening it.
		segmentDao.open();
		segments = segmentDao.findByCourseId(courseId);
		segmentDao.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// only handle clicks on checkable rows; a null view means the call came from code
		if( view != null && !(view instanceof CheckedTextView) ) {
			return;
		}
		
		// Checked state is keyed by list position, and the loop below reads rows by the same
		// positions.
		SparseBooleanArray checked = getListView().getCheckedItemPositions();
		RadioGroup startChoice = (RadioGroup)findViewById(R.id.start_on);
		RadioButton choice1 = (RadioButton)findViewById(R.id.start_on_b1);
		RadioButton choice2 = (RadioButton)findViewById(R.id.start_on_b2);
		Button doneButton = (Button)findViewById(R.id.done);

		// Every click rebuilds the radio state from nothing, so tags left by an earlier selection
		// can't reach launchNextActivity.
		startChoice.clearCheck();
		doneButton.setEnabled(false);

		choice1.setText("");
		choice1.setTag(null);
		choice1.setVisibility(View.INVISIBLE);

		choice2.setText("");
		choice2.setTag(null);
		choice2.setVisibility(View.INVISIBLE);

		int numSelected = 0;
		int numHoles = 0;

		// The first checked row goes to choice1 and the second to choice2. Any further checked
		// rows still add to numHoles but get no radio button. For example, two 9-hole rows give
		// numSelected 2 and numHoles 18, the branch that shows both names. A 9 plus an 18 gives
		// 27, which hits the over-18 warning.
		for( int i = 0; i < parent.getCount(); i++ ) {
			CourseSegment seg = (CourseSegment)parent.getItemAtPosition(i);
			if( checked.get(i) ) {
				numSelected++;
				numHoles += seg.getNumHoles();
				if( choice1.getTag() == null ) {
					choice1.setTag(seg);
					choice1.setText(seg.toString());
				} else if( choice2.getTag() == null) {
					choice2.setTag(seg);
					choice2.setText(seg.toString());
				}
			}
		}

		TextView warning = (TextView)findViewById(R.id.warning);
		// One 18-hole segment: the radios become Front 9 and Back 9 on the same segment. choice2's
		// tag is cleared so launchNextActivity sees seg2 as null and picks hole 1 or 10 from
		// choice1.isChecked().
		if( numSelected == 1 && numHoles == 18 ) {
			choice1.setText("Front 9");
			choice1.setVisibility(View.VISIBLE);
			choice2.setText("Back 9");
			choice2.setTag(null);
			choice2.setVisibility(View.VISIBLE);
			warning.setText("Select Starting Segment");
			// Once a radio is picked, onCheckedChanged turns the done button on.
			if( startChoice.getCheckedRadioButtonId() != -1 ) {
				doneButton.setEnabled(true);
			}
		} else if( numSelected == 1 && numHoles == 9 ) {
			doneButton.setEnabled(true);
			warning.setText("");

			choice1.setText("");
			choice1.setVisibility(View.INVISIBLE);
			choice2.setText("");
			choice2.setTag(null);
			choice2.setVisibility(View.INVISIBLE);
		} else if( numSelected > 1 && numHoles <= 18 ) {
			choice1.setVisibility(View.VISIBLE);
			choice2.setVisibility(View.VISIBLE);
			if( startChoice.getCheckedRadioButtonId() != -1 ) {
				doneButton.setEnabled(true);
			}
			warning.setText("Select Starting Segment");
		} else if( numSelected > 1 && numHoles > 18 ) {
			warning.setText("You may only select a total of 18 holes to play");

			choice1.setText("");
			choice1.setTag(null);
			choice1.setVisibility(View.INVISIBLE);
			choice2.setText("");
			choice2.setTag(null);
			choice2.setVisibility(View.INVISIBLE);

			doneButton.setEnabled(false);
		} else if( numSelected == 0 ) {
			doneButton.setEnabled(false);
			warning.setText("");

			choice1.setText("");
			choice1.setTag(null);
			choice1.setVisibility(View.INVISIBLE);
			choice2.setText("");
			choice2.setTag(null);
			choice2.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.segment_choice);

		Bundle b = getIntent().getExtras();
		// The course id arrives as a long extra and is narrowed to int for the DAO and the
		// outgoing intents.
		courseId = (int)b.getLong("com.jalvivia.android.course_id");
		courseName = getIntent().getStringExtra("com.jalvivia.android.course_name");
		segmentDao = new CourseSegmentDAO(this);

		fillSegments();

		// Row labels come from CourseSegment.toString(); list positions match indexes in segments.
		setListAdapter(new ArrayAdapter<CourseSegment>(this, android.R.layout.simple_list_item_multiple_choice, segments));

		ListView lv = getListView();
		RadioGroup rgroup = (RadioGroup)findViewById(R.id.start_on);
		rgroup.setOnCheckedChangeListener(this);

		// Rows must not take focus, or the list's item-click callback would not fire.
		lv.setItemsCanFocus(false);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setOnItemClickListener(this);

		Button doneButton = (Button)findViewById(R.id.done);
		doneButton.setOnClickListener(this);

		// A course with a single 18- or 9-hole segment is pre-checked. onItemClick is called with
		// a null view so its checkable-row guard lets the call through.
		if( segments.length == 1 ) {
			if( segments[0].getNumHoles() == 18 ) {
				lv.setItemChecked(0, true);
				onItemClick(lv, null, 0, -1);
			} else if( segments[0].getNumHoles() == 9 ) {
				lv.setItemChecked(0, true);
				onItemClick(lv, null, 0, -1);
			}
		}
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The scoring box starts from the stored preference, or true when it is unset.
		boolean defaultScoring = pref.getBoolean("scoring_enabled_default_preference", true);
		CheckBox enableScoring = (CheckBox)findViewById(R.id.enableScoring);
		if( enableScoring != null ) {
			enableScoring.setChecked(defaultScoring);
		}
	}
	
	/**
	 * Returns true only when the DAO reports a round id above 0. The round field is assigned from
	 * getRoundDetails either way.
	 */
	private boolean getRecentRound() {
		boolean retVal = false;
		RoundDAO rDao = new RoundDAO(this);
		int round_id = rDao.getRecentRoundsForCourse(courseId); 
		if( round_id > 0 ) {
			retVal = true;
		}
		round = rDao.getRoundDetails(round_id);
		return retVal;
	}

	private void checkForScorecard() {}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	/**
	 * Builds the next intent from the segments that onItemClick stored in the radio tags. A new
	 * scorecard goes to ScoringSetup without round extras. Otherwise it goes to DistanceActivity,
	 * with the round's extras when round is set.
	 */
	private void launchNextActivity(boolean createNewScorecard) {
		RadioButton choice1 = (RadioButton)findViewById(R.id.start_on_b1);
		RadioButton choice2 = (RadioButton)findViewById(R.id.start_on_b2);
		CourseSegment seg1 = (CourseSegment)choice1.getTag();
		CourseSegment seg2 = (CourseSegment)choice2.getTag();
		CheckBox enableScoring = (CheckBox)findViewById(R.id.enableScoring);
		
		Intent intent = null;
		if( createNewScorecard ) {
			intent = new Intent(getApplicationContext(), ScoringSetup.class);
		} else {
			intent = new Intent(getApplicationContext(), DistanceActivity.class);
			if( round != null ) {
				intent.putExtra("com.jalvivia.android.round_id", round.id);
				intent.putExtra("com.jalvivia.android.teeScoreFrontId", round.teeScoreFront.localId);
				if( round.teeScoreBack != null ) {
					intent.putExtra("com.jalvivia.android.teeScoreBackId", round.teeScoreBack.localId);
				}
				intent.putExtra("com.jalvivia.android.player1Id", round.getPrimaryPlayerId());
			}
		}
		
		intent.putExtra("com.jalvivia.android.course_id", courseId);
		intent.putExtra("com.jalvivia.android.course_name", courseName);
		intent.putExtra("com.jalvivia.android.enable_scoring", enableScoring.isChecked());
		// With no second segment, a lone 18-hole segment starts at hole 1 if choice1 ("Front 9")
		// is checked and at hole 10 otherwise. segment_id2 and segment_remote_id2 are set to -1.
		if( seg2 == null ) {
			if( seg1.getNumHoles() == 18 ) {
				intent.putExtra("com.jalvivia.android.segment_name1", seg1.getSegmentName());
				if( choice1.isChecked() ) { 
					intent.putExtra("com.jalvivia.android.segment_id1", seg1.getSegmentId());
					intent.putExtra("com.jalvivia.android.segment_id2", -1);
					intent.putExtra("com.jalvivia.android.starting_hole", 1);
					intent.putExtra("com.jalvivia.android.segment_remote_id1", seg1.getRemoteSegmentId());
					intent.putExtra("com.jalvivia.android.segment_remote_id2", -1);
				} else {
					intent.putExtra("com.jalvivia.android.segment_id1", seg1.getSegmentId());
					intent.putExtra("com.jalvivia.android.segment_id2", -1);
					intent.putExtra("com.jalvivia.android.starting_hole", 10);
					intent.putExtra("com.jalvivia.android.segment_remote_id1", seg1.getRemoteSegmentId());
					intent.putExtra("com.jalvivia.android.segment_remote_id2", -1);
				}
			} else if( seg1.getNumHoles() == 9 ) {
				intent.putExtra("com.jalvivia.android.segment_id1", seg1.getSegmentId());
				intent.putExtra("com.jalvivia.android.segment_name1", seg1.getSegmentName());
				intent.putExtra("com.jalvivia.android.segment_id2", -1);
				intent.putExtra("com.jalvivia.android.starting_hole", 1);
				intent.putExtra("com.jalvivia.android.segment_remote_id1", seg1.getRemoteSegmentId());
				intent.putExtra("com.jalvivia.android.segment_remote_id2", -1);
			}
		} else {
			// With two segments, the checked radio's segment is sent as segment 1 and the play
			// order swaps. For example, choosing choice2 puts seg2's ids in the "1" extras, while
			// starting_hole stays 1.
			if( choice1.isChecked() ) {
				intent.putExtra("com.jalvivia.android.segment_id1", seg1.getSegmentId());
				intent.putExtra("com.jalvivia.android.segment_name1", seg1.getSegmentName());
				intent.putExtra("com.jalvivia.android.segment_id2", seg2.getSegmentId());
				intent.putExtra("com.jalvivia.android.segment_name2", seg2.getSegmentName());
				intent.putExtra("com.jalvivia.android.starting_hole", 1);
				intent.putExtra("com.jalvivia.android.segment_remote_id1", seg1.getRemoteSegmentId());
				intent.putExtra("com.jalvivia.android.segment_remote_id2", seg2.getRemoteSegmentId());
			} else {
				intent.putExtra("com.jalvivia.android.segment_id1", seg2.getSegmentId());
				intent.putExtra("com.jalvivia.android.segment_name1", seg2.getSegmentName());
				intent.putExtra("com.jalvivia.android.segment_id2", seg1.getSegmentId());
				intent.putExtra("com.jalvivia.android.segment_name2", seg1.getSegmentName());
				intent.putExtra("com.jalvivia.android.starting_hole", 1);
				intent.putExtra("com.jalvivia.android.segment_remote_id1", seg2.getRemoteSegmentId());
				intent.putExtra("com.jalvivia.android.segment_remote_id2", seg1.getRemoteSegmentId());
			}
		}

		startActivity(intent);
		// Finishing after the start means Back does not return to this chooser.
		finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int selected = group.getCheckedRadioButtonId();
		if( selected != -1 ) {
			Button doneButton = (Button)findViewById(R.id.done);
			doneButton.setEnabled(true);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch( v.getId() ) {
		case R.id.done:
			// With scoring on, a recent round at this course triggers the resume dialog; without
			// one a new scorecard starts. With scoring off, the user goes straight to
			// DistanceActivity.
			boolean launchScoring = ((CheckBox)findViewById(R.id.enableScoring)).isChecked();
			if( launchScoring ) {
				if( getRecentRound() ) {
					presentDialog(RECENT_ROUND_DIALOG);
				} else {
					launchNextActivity(true);
				}
			} else {
				launchNextActivity(false);
			}
			break;
		}
	}

	/* (non-Javadoc)
	 * @see com.jalvivia.android.contracts.TaggedDialogs#prepareDialog(int, android.app.Dialog)
	 */
	@Override
	public void prepareDialog(int id, Dialog dialog) {
		
	}

	/* (non-Javadoc)
	 * @see com.jalvivia.android.contracts.TaggedDialogs#presentDialog(int)
	 */
	@Override
	public void presentDialog(int id) {
		// Showing is delegated to DialogHelper with this activity and the id.
		DialogHelper.showDialog(this, id);	
	}
}
