/*
 * Shows and edits one player's statistics for a single golf hole of a stored round, and saves them
 * back through RoundDAO. onCreate loads the round and player1's TeeHoleScore for the hole and
 * segment named in the launching intent, builds the stat controls, fills them from stored values
 * and hides rows the user has not enabled. Buttons, row taps, spinners and checkboxes all route to
 * this activity's listener methods, which change HoleStat values in place and redraw the affected
 * text. Paging between holes, pausing or leaving saves the current hole first, and the Play and
 * back actions return the hole number and segment to the caller with result 1 or 2. If setup
 * throws, a background task reports device and round details and an error dialog closes the
 * screen.
 */
package com.jalvivia.android;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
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

import com.jalvivia.dialogs.DialogHelper;
import com.jalvivia.android.contracts.TaggedDialogs;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implements every listener it registers, so one activity instance receives all control events and
 * tells them apart by view id; TaggedDialogs supplies the id-based dialog callbacks that
 * presentDialog and finishDialog pair with DialogHelper.
 */
public class Scorecard extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, 
AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, TaggedDialogs {
	
	/**
	 * Seeds the first stroke entry when the hole's par is 0 or below, so an unknown par still
	 * starts the score from 4.
	 */
	public static final int DEFAULT_PAR_VALUE = 4;
	/**
	 * Dialog id passed to presentDialog and matched in createDialog; it is the only id
	 * createDialog builds.
	 */
	private static final int ERR_MSG = 1;
	/**
	 * Set when setup in onCreate throws; onPause and onResume check it, so a half-built screen
	 * never saves or redraws.
	 */
	private boolean onCreateFail=false;
	
	/**
	 * Android calls this only for configuration changes the activity declares it handles;
	 * landscape is only logged, and the real handling is left to the superclass.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	     if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
	     {
	    	  Log.i("Scorecard","landscape detected");
	     }
	     super.onConfigurationChanged(newConfig);
	}


	/**
	 * Dialogs keyed by id, handed out through getDialogs for the TaggedDialogs contract.
	 */
	SparseArray<Dialog> dialogs = new SparseArray<Dialog>();
	/**
	 * holeNum and displaySegment identify the hole being shown and change as the user pages;
	 * origHoleNum keeps the hole the screen opened on, which advanceToHole compares against.
	 */
	int roundId, player1Id, player2Id,player3Id,
	player4Id, holeNum, displaySegment, origHoleNum;
	/**
	 * True when launched from the distance screen; it controls the Play button, the
	 * round-completed panel and whether advanceToHole can switch to Play Next Hole.
	 */
	boolean fromDistanceActivity;
	/**
	 * Static, so it is shared across instances and read by the Diagnostics task off the UI thread;
	 * loaded in onCreate.
	 */
	static Round round;
	RoundDAO roundDao;
	
	/**
	 * Player1's stats for the shown hole; replaced each time nextHole or previousHole moves, and
	 * written back by saveData.
	 */
	TeeHoleScore teeHoleScore;
	TextView statName;
	EditText teeDist;
	/**
	 * Strokes plus every stat enabled in preferences, rebuilt by setupStats each time setInfo
	 * runs.
	 */
	TeeHoleScore.HoleStat[] stats;
	/**
	 * Sand save and playable drive each use a yes box and a no box that onCheckedChanged keeps
	 * mutually exclusive; gir is a single box that girChange also sets.
	 */
	CheckBox sandSave, sandSaveOff,plyblDrive, plyblDriveOff,gir;
	View roundCompletedLayout;
	/**
	 * Index of the selected stat; set by onItemClick and reset to 0 on every hole change.
	 */
	int statPos;
	/**
	 * True once a stroke count is entered on the opening hole when launched from the distance
	 * screen; it selects result code 1 instead of 2 in nextHoleDistance.
	 */
	boolean advanceHoleNum=false;
	/**
	 * Distance unit for display and entry; stored distances stay in yards, converted on the way in
	 * and out.
	 */
	boolean isMetric = false;
	
	
	/**
	 * With true, switches the Play button to Play Next Hole only when the shown hole is the one
	 * the screen opened on and it came from the distance screen; on any other hole the call
	 * changes nothing. With false it restores the plain Play Hole label with the current number.
	 * advanceHoleNum follows the button state.
	 */
	private void advanceToHole(boolean advance)
	{
		
		if (advance)
		{
			if ((this.holeNum == this.origHoleNum)&&this.fromDistanceActivity)
			{
				
				this.advanceHoleNum = true;
				Button nextButton = (Button)this.findViewById(R.id.Next);
				nextButton.setText("Play Next Hole");
				nextButton.setBackgroundResource(R.drawable.custom_button_br_blue);
				nextButton.setTextColor(ContextCompat.getColor(this, R.color.white));
			}
		}
		else
		{
				this.advanceHoleNum = false;
				Button nextButton = (Button)this.findViewById(R.id.Next);
				nextButton.setText("Play Hole: " + this.holeNum);
				nextButton.setTextColor(ContextCompat.getColor(this, R.color.black));
				nextButton.setBackgroundResource(android.R.drawable.btn_default);
		}
	}
	
	/**
	 * Registers this activity as click listener for the plus and minus buttons of strokes, putts,
	 * chips, penalties, mulligans and sand shots; each lookup is null-checked, so a layout without
	 * a given row still loads.
	 */
	private void configureButtons()
	{
		ImageButton incButton = (ImageButton)this.findViewById(R.id.scoreInc);
		if (incButton != null)
		{
			incButton.setOnClickListener(this);
		}
		
		ImageButton decButton = (ImageButton)this.findViewById(R.id.scoreDec);
		if (decButton != null)
		{
			decButton.setOnClickListener(this);
		}
		
		incButton = (ImageButton)this.findViewById(R.id.puttsInc);
		if (incButton != null)
		{
			incButton.setOnClickListener(this);
		}
		
		decButton = (ImageButton)this.findViewById(R.id.puttsDec);
		if (decButton != null)
		{
			decButton.setOnClickListener(this);
		}
		
		incButton = (ImageButton)this.findViewById(R.id.chipsInc);
		if (incButton != null)
		{
			incButton.setOnClickListener(this);
		}
		
		decButton = (ImageButton)this.findViewById(R.id.chipsDec);
		if (decButton != null)
		{
			decButton.setOnClickListener(this);
		}
		
		incButton = (ImageButton)this.findViewById(R.id.penaltyInc);
		if (incButton != null)
		{
			incButton.setOnClickListener(this);
		}
		
		decButton = (ImageButton)this.findViewById(R.id.penaltyDec);
		if (decButton != null)
		{
			decButton.setOnClickListener(this);
		}

		incButton = (ImageButton)this.findViewById(R.id.mulligansInc);
		if (incButton != null)
		{
			incButton.setOnClickListener(this);
		}
		
		decButton = (ImageButton)this.findViewById(R.id.mulligansDec);
		if (decButton != null)
		{
			decButton.setOnClickListener(this);
		}
		
		incButton = (ImageButton)this.findViewById(R.id.sshotsInc);
		if (incButton != null)
		{
			incButton.setOnClickListener(this);
		}
		
		decButton = (ImageButton)this.findViewById(R.id.sshotsDec);
		if (decButton != null)
		{
			decButton.setOnClickListener(this);
		}
	}
	
	/**
	 * Binds the checkbox fields and listens for changes; it must run before setStatValues, which
	 * sets these boxes. These lookups are not null-checked, so every box must exist in the layout.
	 */
	private void configureChecks()
	{
		sandSave = (CheckBox)findViewById(R.id.sandSaveCheck);
		sandSave.setOnCheckedChangeListener(this);
		
		sandSaveOff = (CheckBox)findViewById(R.id.sandSaveCheckOff);
		sandSaveOff.setOnCheckedChangeListener(this);
		
		plyblDrive = (CheckBox)findViewById(R.id.playbleDriveCheck);
		plyblDrive.setOnCheckedChangeListener(this);
		
		plyblDriveOff = (CheckBox)findViewById(R.id.playbleDriveCheckOff);
		plyblDriveOff.setOnCheckedChangeListener(this);
		
		gir = (CheckBox)findViewById(R.id.girCheck);
		gir.setOnCheckedChangeListener(this);		
	}
	
	/**
	 * Fills each stat spinner with StatHelper items built from a string-array resource and listens
	 * for selections; the tee and approach club spinners share one resource but get separate
	 * adapters, so their selections stay independent.
	 */
	private void configureSpinners()
	{
		hitFwySpinner = (Spinner)findViewById(R.id.hitFwySpinner);
		StatHelper[] statArray = StatHelper.createStatHelpers(this, R.array.stat_hitFairway_options );
        hitFwyAdapter = new ArrayAdapter<StatHelper>(this,android.R.layout.simple_spinner_item,
        		statArray );
        hitFwyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hitFwySpinner.setAdapter(hitFwyAdapter);
        hitFwySpinner.setOnItemSelectedListener(this);
        
        appchClubSpinner = (Spinner)findViewById(R.id.appchClbSpinner);
        statArray = StatHelper.createStatHelpers(this,R.array.stat_club_options);
        appchClubAdapter = new ArrayAdapter<StatHelper>(this, android.R.layout.simple_spinner_item,
        		statArray);
        appchClubAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        appchClubSpinner.setAdapter(appchClubAdapter);
        appchClubSpinner.setOnItemSelectedListener(this);
        
        teeClubSpinner = (Spinner)findViewById(R.id.teeClubSpinner);
        statArray = StatHelper.createStatHelpers(this,R.array.stat_club_options);
        teeClubAdapter = new ArrayAdapter<StatHelper>(this, android.R.layout.simple_spinner_item,
        		statArray);
        teeClubAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        teeClubSpinner.setAdapter(teeClubAdapter);
        teeClubSpinner.setOnItemSelectedListener(this);

        appchResultSpinner = (Spinner)findViewById(R.id.appchRsltSpinner);
        statArray = StatHelper.createStatHelpers(this,R.array.stat_approach_result);
        appchResultAdapter = new ArrayAdapter<StatHelper>(this, android.R.layout.simple_spinner_item, statArray);
        appchResultAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        appchResultSpinner.setAdapter(appchResultAdapter);
        appchResultSpinner.setOnItemSelectedListener(this);
        
        shotShapeSpinner = (Spinner)findViewById(R.id.shotShapeSpinner);
        statArray = StatHelper.createStatHelpers(this,R.array.stat_shot_shape);
        shotShapeAdapter = new ArrayAdapter<StatHelper>(this, android.R.layout.simple_spinner_item, statArray);
        shotShapeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shotShapeSpinner.setAdapter(shotShapeAdapter);
        shotShapeSpinner.setOnItemSelectedListener(this);
	}
	
	/**
	 * Converts a stored yard value for display when metric is on; otherwise returns it unchanged.
	 */
	private int convertYards(int input)
	{
		if (this.isMetric)
		{
			return Util.convertYardsToMeters(input);
		}
		else
		{
			return input;
		}
	}
	
	/**
	 * Unit suffix shown after the hole distance in setInfo.
	 */
	private String getDistanceUnitLetter()
	{
		Log.d("getDistanceUnitLetter","isMetric="+this.isMetric);
		if (this.isMetric)
		{
			return "m";
		}
		else
		{
			return "y";
		}
	}

	/**
	 * Derives the green-in-regulation box from strokes and putts: strokes minus putts gives the
	 * shots taken to reach the green, and the box is checked when that is at least two under par.
	 * For example par 4 with 4 strokes and 2 putts gives 2, diff 2, checked; 5 strokes and 2 putts
	 * gives 3, diff 1, unchecked. A null strokes or putts value unchecks it. A change of state
	 * fires onCheckedChanged, which writes the gir stat.
	 */
	private void girChange()
	{
		Integer strokesInt = this.teeHoleScore.getStat("strokes");
		Integer puttsInt = this.teeHoleScore.getStat("putts");
		if ((strokesInt == null) || (puttsInt == null))
		{
			this.gir.setChecked(false);
		}
		else
		{
			int greensInReg = strokesInt.intValue() - puttsInt.intValue();
			int diff = this.teeHoleScore.par - greensInReg;
			if (diff >= 2)
			{
				CheckBox gir = (CheckBox)this.findViewById(R.id.girCheck);
				gir.setChecked(true);
			}
			else
			{
				this.gir.setChecked(false);
			}
		}
	}
	
	/**
	 * Hides each optional stat row, and its divider when one exists, only when its stat_
	 * preference is off and player1's total for that stat across the round is zero, so a stat
	 * already recorded stays visible after being turned off. It only hides rows and runs once,
	 * from onCreate.
	 */
	private void hideRows()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		if ((!prefs.getBoolean("stat_putts" , false)) && (round.getStatSum(player1Id, "putts") == 0))
		{
			View rw = this.findViewById(R.id.puttsRow);
			rw.setVisibility(View.GONE);
			rw = this.findViewById(R.id.puttsDivider);
			if (rw != null)
			{
				rw.setVisibility(View.GONE);
			}
		}
		
		if ((!prefs.getBoolean("stat_chips", false )) && (round.getStatSum(player1Id, "chips") == 0))
		{
			View rw= this.findViewById(R.id.chipsRow);
			rw.setVisibility(View.GONE);
			rw = this.findViewById(R.id.chipsDivider);
			if (rw != null)
			{
				rw.setVisibility(View.GONE);
			}
		}
		
		if ((!prefs.getBoolean("stat_penaltyStrokes", false)) && (round.getStatSum(player1Id, "penaltyStrokes") == 0))
		{
			View rw = this.findViewById(R.id.penaltyRow);
			rw.setVisibility(View.GONE);
			rw = this.findViewById(R.id.penaltyDivider);
			if (rw != null)
			{
				rw.setVisibility(View.GONE);
			}
		}
	
		if ((!prefs.getBoolean("stat_mulligans", false)) && (round.getStatSum(player1Id, "mulligans") == 0))
		{
			View rw = this.findViewById(R.id.mulligansRow);
			rw.setVisibility(View.GONE);
			rw = this.findViewById(R.id.mulligansDivider);
			if (rw != null)
			{
				rw.setVisibility(View.GONE);
			}
		}
		
		if ((!prefs.getBoolean("stat_sandShots", false)) && (round.getStatSum(player1Id,"sandShots") == 0))
		{
			View rw = this.findViewById(R.id.sshotRow);
			rw.setVisibility(View.GONE);
			rw = this.findViewById(R.id.sshotsDivider);
			if (rw != null)
			{
				rw.setVisibility(View.GONE);
			}
		}
		
		if ((!prefs.getBoolean("stat_sandSave", false)) && (round.getStatSum(player1Id,"sandSave") == 0))
		{
			View rw = this.findViewById(R.id.sandSaveRow);
			rw.setVisibility(View.GONE);
			rw = this.findViewById(R.id.ssaveDivider);
			if (rw != null)
			{
				rw.setVisibility(View.GONE);
			}
		}

		if ((!prefs.getBoolean("stat_approachClub", false)) && (round.getStatSum(player1Id,"approachClub") == 0))
		{
			View rw = this.findViewById(R.id.apprchClubRow);
			rw.setVisibility(View.GONE);
			rw = this.findViewById(R.id.appchClubDivider);
			if (rw != null)
			{
				rw.setVisibility(View.GONE);
			}
		}
		
		if ((!prefs.getBoolean("stat_approachShotResult", false)) && (round.getStatSum(player1Id,"approachShotResult") == 0))
		{
			View rw = this.findViewById(R.id.apprchRsltRow);
			rw.setVisibility(View.GONE);
			rw = this.findViewById(R.id.appchResultDivider);
			if (rw != null)
			{
				rw.setVisibility(View.GONE);
			}
		}
		
		if ((!prefs.getBoolean("stat_hitFairway", false)) && (round.getStatSum(player1Id,"hitFairway") == 0))
		{
			View rw = this.findViewById(R.id.hitFwyRow);
			rw.setVisibility(View.GONE);
			rw = this.findViewById(R.id.hitFwyDivider);
			if (rw != null)
			{
				rw.setVisibility(View.GONE);
			}
		}

		if ((!prefs.getBoolean("stat_clubOffTee", false)) && (round.getStatSum(player1Id,"clubOffTee") == 0))
		{
			View rw = this.findViewById(R.id.teeClubRow);
			rw.setVisibility(View.GONE);
			rw = this.findViewById(R.id.teeClubDivider);
			if (rw != null)
			{
				rw.setVisibility(View.GONE);
			}
		}
		
		if ((!prefs.getBoolean("stat_distanceOffTee", false)) && (round.getStatSum(player1Id,"distanceOffTee") == 0))
		{
			View rw = this.findViewById(R.id.teeDistRow);
			rw.setVisibility(View.GONE);
			rw = this.findViewById(R.id.teeDistDivider);
			if (rw != null)
			{
				rw.setVisibility(View.GONE);
			}
		}
		
		if ((!prefs.getBoolean("stat_playableDrive", false)) && (round.getStatSum(player1Id,"playableDrive") == 0))
		{
			View rw = this.findViewById(R.id.plyblDrvRow);
			rw.setVisibility(View.GONE);
			rw = this.findViewById(R.id.plybleDrvDivider);
			if (rw != null)
			{
				rw.setVisibility(View.GONE);
			}
		}

		if ((!prefs.getBoolean("stat_shotShape", false)) && (round.getStatSum(player1Id,"shotShape") == 0))
		{
			View rw = this.findViewById(R.id.shotShpRow);
			rw.setVisibility(View.GONE);
			rw = this.findViewById(R.id.shotShapeDivider);
			if (rw != null)
			{
				rw.setVisibility(View.GONE);
			}
		}		
	}
	// spinner objects
	ArrayAdapter<StatHelper> hitFwyAdapter;
	ArrayAdapter<StatHelper> appchClubAdapter;
	ArrayAdapter<StatHelper> teeClubAdapter;
	ArrayAdapter<StatHelper> shotShapeAdapter;
	ArrayAdapter<StatHelper> appchResultAdapter;
	Spinner hitFwySpinner;
	Spinner appchClubSpinner;
	Spinner teeClubSpinner;
	Spinner appchResultSpinner;
	Spinner shotShapeSpinner;
	
	/**
	 * Adds incValue to the named stat and redraws it padded to three characters; a result below
	 * zero clears the stat and shows a dash instead. A zero increment just redraws the stored
	 * value, which setStatValues relies on. A name missing from the stats map is ignored.
	 */
	private void incDecStatValue(String stat, TextView view, int incValue)
	{
			TeeHoleScore.HoleStat holeStat = this.teeHoleScore.stats.get(stat);
			if (holeStat != null)
			{
				if (((holeStat.getStatValue() + incValue) >= 0))
				{
						holeStat.setStatValue(holeStat.getStatValue() + incValue);
						
						view.setText(StatHelper.centerPadTo3(holeStat.getStatValue()));	
				}
				else
				{
					holeStat.setStatValue(0);
					holeStat.setStatIsSet(0);
					view.setText(" - ");
				}
				
				// statIsSet is read after the write, so the Play button follows whether strokes
				// are now entered: set moves toward Play Next Hole, cleared restores Play Hole.
				if ((holeStat.statIsSet == 1) && holeStat.getStatName().equals("strokes"))
				{
						this.advanceToHole(true);							
				}
				else if (holeStat.getStatName().equals("strokes"))
				{
						this.advanceToHole(false);
				}

				// Strokes and putts are the two inputs of girChange, so only their changes
				// recompute the gir box.
				if (holeStat.getStatName().equals("strokes") ||(holeStat.getStatName().equals("putts")))
				{
					girChange();
				}
			}	
	}	

	/**
	 * Returns to the calling screen with the hole number and current segment, using result code 1
	 * after a stroke count was entered on the opening hole (see advanceToHole) and 2 otherwise.
	 * finish also leads to onPause, which saves once more unless setup failed.
	 */
	private void nextHoleDistance(int currentHole)
	{
		Intent returnIntent = new Intent();
		returnIntent.putExtra("com.jalvivia.android.holeNumber", currentHole);
		returnIntent.putExtra("com.jalvivia.android.segmentId", this.displaySegment);
		
		if (this.advanceHoleNum)
		{
			this.setResult(1, returnIntent);
		}
		else
		{
			this.setResult(2, returnIntent);
		}
		this.finish();
	}
	
	/**
	 * Only the exact string meters selects metric; a missing preference reads as empty and falls
	 * back to yards.
	 */
	private void processPreferences()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if ("meters".equals(prefs.getString("distance_preference", "")))
		{
			this.isMetric = true;
		} 
		else
		{
			this.isMetric = false;
		}
	}
	
	
	/**
	 * Formats a positive number as text and anything 0 or below as a dash, so an unknown par or
	 * distance shows as -.
	 */
	private String replaceEmpty(int num)
	{
		if (num > 0)
		{
			return ""+num;
		}
		else
		{
			return "-";
		}
	}
	
	/**
	 * Copies the tee distance field into its stat first, because that EditText has no change
	 * listener; then writes player1's hole score through the DAO.
	 */
	private void saveData()
	{
		 setTeeDist();
		 roundDao.updateRound(round, this.player1Id, this.teeHoleScore);	
	}
	
	/**
	 * Runs the report on an AsyncTask so the network call stays off the UI thread; no result is
	 * read.
	 */
	private void sendDiagnostics()
	{
		Diagnostics diagnostics = new Diagnostics();
		diagnostics.execute(new Void[]{});
	}
	
	/**
	 * Redraws the hole header, Play button, tee and segment labels and the round-completed panel
	 * from teeHoleScore and round, then rebuilds the stat list. It resets the Play button to its
	 * plain look, so a caller that needs Play Next Hole must call advanceToHole afterward, as
	 * onResume does.
	 */
	private void setInfo()
	{
			TextView dis = (TextView)this.findViewById(R.id.distance);
			dis.setText(
					this.replaceEmpty(this.convertYards(teeHoleScore.yards)) +" "+this.getDistanceUnitLetter());

			TextView par = (TextView)this.findViewById(R.id.par);
			par.setText("Par " + this.replaceEmpty(teeHoleScore.par));
			
			TextView hole = (TextView)this.findViewById(R.id.holeNum);
			hole.setText("Hole " + this.teeHoleScore.holeNum);
			Log.i("Scorecard","from dist activity="+this.fromDistanceActivity);
			
			Button pb = (Button)this.findViewById(R.id.Next);
			if (fromDistanceActivity)
			{
				pb.setVisibility(View.VISIBLE);
				pb.setBackgroundResource(android.R.drawable.btn_default);
				pb.setTextColor(ContextCompat.getColor(this, R.color.black));
				pb.setText("Play Hole: "+this.holeNum);
			}
			else
			{
				pb.setVisibility(View.INVISIBLE);
			}
			
			// The front tee name wins; when both are null the label keeps whatever text it had.
			TextView colorText = (TextView)this.findViewById(R.id.teeColor);
			if (round.teeScoreFront.teeName != null)
			{
				colorText.setText(round.teeScoreFront.teeName+" Tees");
			}
			else if (round.teeScoreBack.teeName != null)
			{
				colorText.setText(round.teeScoreBack.teeName+" Tees");
			}
			
			TextView segmentNameText = (TextView)this.findViewById(R.id.segmentName);
			if (segmentNameText != null)
			{
				// A segment named standard is labelled by position: on the front segment holes 1
				// to 9 read Front 9 and higher holes Back 9, while the back segment always reads
				// Back 9. Other names get a Course suffix, and a segment matching neither id shows
				// a dash.
				if (this.displaySegment == round.localSegmentIdFront)
				{
					if (round.segmentNameFront.trim().toLowerCase().equals("standard"))
					{
						if (this.holeNum <=9)
						{
							segmentNameText.setText("Front 9");
						}
						else
						{
							segmentNameText.setText("Back 9");
						}
					}
					else
					{
						segmentNameText.setText(round.segmentNameFront+" Course");
					}
				}
				else if (this.displaySegment == round.localSegmentIdBack)
				{
					if (round.segmentNameBack.trim().toLowerCase().equals("standard"))
					{
						segmentNameText.setText("Back 9");
					}
					else
					{
						segmentNameText.setText(round.segmentNameBack+" Course");
					}
				}
				else
				{
					segmentNameText.setText("-");
				}
			}
			
			// The round-completed panel appears only on hole 9 or 18, and only when opened from
			// the distance screen.
			if (((this.holeNum == 9)||(this.holeNum == 18)) && (this.fromDistanceActivity))
			{
				this.roundCompletedLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				this.roundCompletedLayout.setVisibility(View.GONE);
			}

			this.setupStats();
 
	}

	/**
	 * Stores the selected StatHelper value in the stat; a value of 0 or below stores -1 and marks
	 * the stat unset, matching the -1 helper that setStatValues selects for unset stats.
	 */
	private void setSpinnerStatValue(AdapterView<?> spinner, String statName)
	{
		
		TeeHoleScore.HoleStat holeStat = this.teeHoleScore.stats.get(statName);
		if (holeStat != null)
		{
			StatHelper statHelper = (StatHelper)spinner.getSelectedItem();
			if (statHelper.value > 0)
			{
				holeStat.setStatValue(statHelper.value);
			}
			else
			{
				holeStat.setStatValue(-1);
				holeStat.setStatIsSet(0);
			}
		}
	}
	
	private void setStatPos(int newPos)
	{
		 this.statPos = newPos;
	}

	/**
	 * Pushes every stored stat of teeHoleScore into its control. Spinners are positioned with
	 * ArrayAdapter.getPosition, which matches through StatHelper.equals against a helper carrying
	 * only the value, and unset stats select the -1 entry. Each listed stat name is fetched
	 * without a null check, so every one must exist in teeHoleScore.stats.
	 */
	private void setStatValues()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		if (this.teeHoleScore.stats.get("hitFairway").getStatIsSet() == 1)
		{
			Integer statInt = this.teeHoleScore.stats.get("hitFairway").statValue;
			StatHelper helper = new StatHelper();
			helper.value=statInt;
			this.hitFwySpinner.setSelection(this.hitFwyAdapter.getPosition(helper));
		}
		else
		{
			StatHelper helper = new StatHelper();
			helper.value=-1;
			this.hitFwySpinner.setSelection(this.hitFwyAdapter.getPosition(helper));
		}
	
		
		if (teeHoleScore.stats.get("approachClub").getStatIsSet() == 1)
		{
			Integer statInt = teeHoleScore.stats.get("approachClub").statValue;
			StatHelper helper = new StatHelper();
			helper.value=statInt;
			appchClubSpinner.setSelection(this.appchClubAdapter.getPosition(helper));
		}
		else
		{
			StatHelper helper = new StatHelper();
			helper.value=-1;
			appchClubSpinner.setSelection(this.appchClubAdapter.getPosition(helper));
		}
		
		if (teeHoleScore.stats.get("approachShotResult").getStatIsSet() == 1)
		{
			Integer statInt = teeHoleScore.stats.get("approachShotResult").statValue;
			StatHelper helper = new StatHelper();
			helper.value=statInt;
			this.appchResultSpinner.setSelection(this.appchResultAdapter.getPosition(helper));
		}
		else
		{
			StatHelper helper = new StatHelper();
			helper.value=-1;
			this.appchResultSpinner.setSelection(this.appchResultAdapter.getPosition(helper));
		}
		
		if (teeHoleScore.stats.get("clubOffTee").getStatIsSet() == 1)
		{
			Integer statInt = teeHoleScore.stats.get("clubOffTee").statValue;
			StatHelper helper = new StatHelper();
			helper.value=statInt;
			teeClubSpinner.setSelection(this.teeClubAdapter.getPosition(helper));
		}
		else
		{
			StatHelper helper = new StatHelper();
			helper.value=-1;
			teeClubSpinner.setSelection(this.teeClubAdapter.getPosition(helper));
		}
		
		if (teeHoleScore.stats.get("shotShape").getStatIsSet() == 1)
		{
			Integer statInt = teeHoleScore.stats.get("shotShape").statValue;
			StatHelper helper = new StatHelper();
			helper.value=statInt;
			this.shotShapeSpinner.setSelection(this.shotShapeAdapter.getPosition(helper));
		}
		else
		{
			StatHelper helper = new StatHelper();
			helper.value=-1;
			this.shotShapeSpinner.setSelection(this.shotShapeAdapter.getPosition(helper));
		}
		
		// Only one box of the pair is checked here; its listener then unchecks the partner and
		// writes the stat.
		if (this.teeHoleScore.stats.get("sandSave").getStatIsSet() == 1)
		{
			if (this.teeHoleScore.stats.get("sandSave").getStatValue() > 0)
			{
				sandSave.setChecked(true);
			}
			else
			{
				this.sandSaveOff.setChecked(true);
			}
		}
		else
		{
			this.sandSave.setChecked(false);
			this.sandSaveOff.setChecked(false);
		}
		
		if (this.teeHoleScore.stats.get("playableDrive").getStatIsSet() == 1)
		{
			if (this.teeHoleScore.stats.get("playableDrive").getStatValue() > 0)
			{
				this.plyblDrive.setChecked(true);
			}
			else
			{
				this.plyblDriveOff.setChecked(true);
			}
		}
		else
		{
			Log.i("Scorecard","playbleDrive stat not set");
			this.plyblDrive.setChecked(false);
			this.plyblDriveOff.setChecked(false);
		}
		
		if (this.teeHoleScore.stats.get("gir").getStatIsSet() == 1)
		{
			if (this.teeHoleScore.stats.get("gir").getStatValue() > 0)
			{
				this.gir.setChecked(true);
			}
			else
			{
				this.gir.setChecked(false);
			}
		}
		else
		{
			Log.i("Scorecard","gir stat not set");
			this.gir.setChecked(false);
		}
		
		// The field shows meters when metric is on; setTeeDist converts back to yards when saving.
		if (this.teeHoleScore.stats.get("distanceOffTee").getStatIsSet() == 1)
		{
			this.teeDist = (EditText)this.findViewById(R.id.teeDistValue);
			int yds = this.teeHoleScore.stats.get("distanceOffTee").getStatValue();
			if (this.isMetric)
			{
				yds = Util.convertYardsToMeters(yds);
			}
			this.teeDist.setText(yds+"");
		}
		else
		{
			this.teeDist = (EditText)this.findViewById(R.id.teeDistValue);
			this.teeDist.setText("");
		}
		
		
		if (this.teeHoleScore.stats.get("strokes").getStatIsSet() == 1)
		{
			TextView stroke = (TextView)this.findViewById(R.id.scoreValue);
			stroke.setText(StatHelper.centerPadTo3(this.teeHoleScore.stats.get("strokes").getStatValue()));
		}
		else
		{
			TextView strokes = (TextView)this.findViewById(R.id.scoreValue);
			strokes.setText(" - ");
		}	
		
	
		if (this.teeHoleScore.stats.get("putts").getStatIsSet() == 1)
		{
			TextView putts = (TextView)this.findViewById(R.id.puttsValue);
			putts.setText(StatHelper.centerPadTo3(this.teeHoleScore.stats.get("putts").getStatValue()));
		}
		else
		{
			TextView putts = (TextView)this.findViewById(R.id.puttsValue);
			putts.setText(" - ");
		}
		
		
		// For an enabled count stat with nothing entered, a zero increment redraws the stored
		// value, or clears it and shows a dash if it is negative.
		if (this.teeHoleScore.stats.get("chips").getStatIsSet() == 1)
		{
			TextView chips = (TextView)this.findViewById(R.id.chipsValue);
			chips.setText(StatHelper.centerPadTo3(this.teeHoleScore.stats.get("chips").getStatValue()));
		}
		else
		{
			TextView chips = (TextView)this.findViewById(R.id.chipsValue);
			if (prefs.getBoolean("stat_chips",false))
			{
				this.incDecStatValue("chips", chips, 0);
			}
			else
			{
				chips.setText(" - ");
			}
		}
		
	
		if (this.teeHoleScore.stats.get("penaltyStrokes").getStatIsSet() == 1)
		{
			TextView penalty = (TextView)this.findViewById(R.id.penaltyValue);
			penalty.setText(StatHelper.centerPadTo3(this.teeHoleScore.stats.get("penaltyStrokes").getStatValue()));
		}
		else
		{
			TextView penalty = (TextView)this.findViewById(R.id.penaltyValue);
			if (prefs.getBoolean("stat_penaltyStrokes",false))
			{
				this.incDecStatValue("penaltyStrokes", penalty, 0);
			}
			
			else
			{
				penalty.setText(" - ");
			}
		}
		
		
		if (this.teeHoleScore.stats.get("mulligans").getStatIsSet() == 1)
		{
			TextView mulligans = (TextView)this.findViewById(R.id.mulligansValue);
			mulligans.setText(StatHelper.centerPadTo3(this.teeHoleScore.stats.get("mulligans").getStatValue()));
		}
		else
		{
			TextView mulligans = (TextView)this.findViewById(R.id.mulligansValue);
			if (prefs.getBoolean("stat_mulligans",false))
			{
				this.incDecStatValue("mulligans", mulligans, 0);
			}
			
			else
			{
				mulligans.setText(" - ");
			}
		}
	
		
		if (this.teeHoleScore.stats.get("sandShots").getStatIsSet() == 1)
		{
			TextView sandShots = (TextView)this.findViewById(R.id.sshotsValue);
			sandShots.setText(StatHelper.centerPadTo3(this.teeHoleScore.stats.get("sandShots").getStatValue()));
		}
		else
		{
			TextView sandShots = (TextView)this.findViewById(R.id.sshotsValue);
			if (prefs.getBoolean("stat_sandShots",false))
			{
				this.incDecStatValue("sandShots", sandShots, 0);
			}
			else
			{
				sandShots.setText(" - ");
			}
		}

	}


	/**
	 * Parses the tee distance field into the distanceOffTee stat in yards. Empty text, 0, or text
	 * that does not parse, including numbers beyond int range, clears the stat; a metric entry
	 * such as 200 passes through Util.convertMetersToYards before storing. A value of 0 or below
	 * after conversion, such as -5, leaves the stored stat unchanged.
	 */
	private void setTeeDist()
	{
		// teeDist stays null until setStatValues assigns it, so a save before then skips the
		// field.
		if (this.teeDist != null)
		{
			if ((this.teeDist.getText() == null) || ("".equals(this.teeDist.getText().toString()))
					|| ("0".equals(this.teeDist.getText().toString())))
			{
				this.teeHoleScore.stats.get("distanceOffTee").setStatValue(0);
				this.teeHoleScore.stats.get("distanceOffTee").setStatIsSet(0);
			}
			else
			{
				try
				{
					int enteredValue = Integer.parseInt(this.teeDist.getText().toString());
					if (this.isMetric)
					{
						enteredValue = Util.convertMetersToYards(enteredValue);
					}
					
					if (enteredValue > 0)
					{
						this.teeHoleScore.setStat("distanceOffTee", enteredValue);
					}
				}
				catch (NumberFormatException e)
				{
					this.teeHoleScore.stats.get("distanceOffTee").setStatValue(0);
					this.teeHoleScore.stats.get("distanceOffTee").setStatIsSet(0);
				}
			}	
		}
	}

	/**
	 * Builds the non-cancelable load error dialog for ERR_MSG, whose OK button closes the
	 * activity; any other id returns null.
	 */
	public Dialog createDialog(int id)
	{
			Dialog dialog = null;
			AlertDialog.Builder builder;
			
				switch(id)
				{
				case ERR_MSG:
					builder = new AlertDialog.Builder(this);
					builder.setTitle("Scorecard Error");
					builder.setCancelable(false);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
							finish();
						}
					});
					builder.setMessage("For some reason we can't load the" +
							" scoring screen. \n\nWe are sending diagnositc info now to help us" +
							" figure out the problem. \n\nHopefully a fix will be available soon." +
							"\n\nTry re-downloading the course to your device.");
					dialog = builder.create();
					break;
				default:
					break;
				}
			return dialog;
	}

	/**
	 * Dismisses the dialog with this id through DialogHelper.
	 */
	public void finishDialog(int id)
	{
		DialogHelper.dismissDialog(this, id);
	}

	/**
	 * Backs the TaggedDialogs contract with this activity's dialog map.
	 */
	public SparseArray<Dialog> getDialogs() {
		return dialogs;
	}
	
	/**
	 * Moves forward one hole; past the segment's last hole it switches segment and starts at hole
	 * 1. When there is no other segment, switchSegment leaves it unchanged, so a single-segment
	 * round wraps from its last hole to hole 1. Callers save first, since teeHoleScore is replaced
	 * here.
	 */
	public void nextHole()
	{
		if (this.holeNum < round.getNumHoles(this.displaySegment))
		{
			this.holeNum = this.holeNum + 1;
		}
		else
		{
			this.switchSegment();
			this.holeNum = 1;
		}
		
		// Leaving the hole drops any pending Play Next Hole state; setInfo below resets the button
		// to match.
		this.advanceHoleNum = false;
		 this.setStatPos(0);
		 this.teeHoleScore = round.getTeeHoleScore(
				 this.player1Id ,this.displaySegment, this.holeNum);
		 this.setInfo();
		 this.setStatValues();
		
	}
	
	/**
	 * Handles the three stat boxes by id. Each yes/no pair detaches its listeners while unchecking
	 * the partner box, so that forced change does not re-enter this method, and reattaches them at
	 * the end.
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		Log.i("Scorecard","Checkchanged");
		
		if ((button.getId() == R.id.sandSaveCheck) || (button.getId() == R.id.sandSaveCheckOff))
		{

			Log.i("Scorecard","SandSave checked test");
			this.sandSave.setOnCheckedChangeListener(null);
			this.sandSaveOff.setOnCheckedChangeListener(null);
			
			// Checking either box records its value, 1 for yes and 0 for no, and unchecks the
			// other.
			if (button.isChecked())
			{
				if (button.getId()==R.id.sandSaveCheck)
				{
					this.teeHoleScore.stats.get("sandSave").setStatValue(1);
					this.sandSaveOff.setChecked(false);
				}
				else
				{
					this.teeHoleScore.stats.get("sandSave").setStatValue(0);
					this.sandSave.setChecked(false);
				}

			}
			else
			{
				if ((this.sandSaveOff.isChecked())||(this.sandSaveOff.isChecked()))
				{

				}
				else
				{
					this.teeHoleScore.stats.get("sandSave").setStatValue(0);
					this.teeHoleScore.stats.get("sandSave").setStatIsSet(0);
				}
			}
			
			this.sandSaveOff.setOnCheckedChangeListener(this);
			this.sandSave.setOnCheckedChangeListener(this);
		}
		
		
		if ((button.getId() == R.id.playbleDriveCheck) ||
				(button.getId() == R.id.playbleDriveCheckOff))
		{
			Log.i("Scorecard","Playable Drive checked test");
			this.plyblDrive.setOnCheckedChangeListener(null);
			this.plyblDriveOff.setOnCheckedChangeListener(null);
			if (button.isChecked())
			{
				if (button.getId() == R.id.playbleDriveCheck)
				{
					Log.i("Scorecard","Playable Drive is checked");
					this.teeHoleScore.stats.get("playableDrive").setStatValue(1);
					this.plyblDriveOff.setChecked(false);
				}
				else
				{
					this.teeHoleScore.stats.get("playableDrive").setStatValue(0);
					this.plyblDrive.setChecked(false);
				}
			}
			else
			{
				// An uncheck that leaves neither playable drive box checked clears the stat; if
				// the other box is still on, the stat is kept.
				if ((this.plyblDrive.isChecked()) || (this.plyblDriveOff.isChecked()))
				{
					
				}
				else
				{
					this.teeHoleScore.stats.get("playableDrive").setStatValue(0);
					this.teeHoleScore.stats.get("playableDrive").setStatIsSet(0);
				}
			}
			
			this.plyblDrive.setOnCheckedChangeListener(this);
			this.plyblDriveOff.setOnCheckedChangeListener(this);
		}
		
		// gir has no partner box, so unchecking clears the stat rather than storing a no.
		if (button.getId() == R.id.girCheck)
		{
			Log.i("Scorecard","gir checked test");
			if (button.isChecked())
			{
				Log.i("Scorecard", "gir is checked");
				this.teeHoleScore.stats.get("gir").setStatValue(1);
				
			}
			else
			{
				this.teeHoleScore.stats.get("gir").setStatValue(0);
				this.teeHoleScore.stats.get("gir").setStatIsSet(0);
			}
		}

	}
	
	/**
	 * Dispatches by view id. Tapping the score or putts row acts only while that stat is unset,
	 * seeding strokes with par (or 4 when par is 0 or below) and putts with 2. The first plus or
	 * minus on an unset score steps from par rather than from the stored value: from a stored 0 on
	 * a par-5 hole, plus gives 6 and minus gives 4. Later presses step by one.
	 */
	public void onClick(View rowView)
	{
		if ((rowView.getId()==R.id.scoreRow) && 
				(this.teeHoleScore.stats.get("strokes") != null) &&
				(this.teeHoleScore.stats.get("strokes").statIsSet == 0))
		{
			if (this.teeHoleScore.par > 0)
			{
				this.incDecStatValue("strokes",(TextView)this.findViewById(R.id.scoreValue), 
						this.teeHoleScore.par);
			}
			else
			{
				this.incDecStatValue("strokes",(TextView)this.findViewById(R.id.scoreValue), 
						DEFAULT_PAR_VALUE);
			}
		}
		
		if (rowView.getId()==R.id.scoreInc)
		{
			if ((this.teeHoleScore.stats.get("strokes") != null) &&
					(this.teeHoleScore.stats.get("strokes").statIsSet == 0))
			{
				if (this.teeHoleScore.par > 0)
				{
					this.incDecStatValue("strokes",(TextView)this.findViewById(R.id.scoreValue), 
							this.teeHoleScore.par + 1);
				}
				else
				{
					this.incDecStatValue("strokes",(TextView)this.findViewById(R.id.scoreValue), 
							DEFAULT_PAR_VALUE + 1);
				}
			}
			else
			{
				this.incDecStatValue("strokes",(TextView)this.findViewById(R.id.scoreValue), 
						1);
			}
			rowView.requestFocusFromTouch();
		}
		
		if (rowView.getId()==R.id.scoreDec)
		{
			if ((this.teeHoleScore.stats.get("strokes") != null) &&
					(this.teeHoleScore.stats.get("strokes").statIsSet == 0))
			{
				if (this.teeHoleScore.par > 0)
				{
					this.incDecStatValue("strokes",(TextView)this.findViewById(R.id.scoreValue), 
							this.teeHoleScore.par - 1);
				}
				else
				{
					this.incDecStatValue("strokes",(TextView)this.findViewById(R.id.scoreValue), 
							DEFAULT_PAR_VALUE - 1);
				}
			}
			else
			{
				this.incDecStatValue("strokes",(TextView)this.findViewById(R.id.scoreValue), 
						-1);
			}
			rowView.requestFocusFromTouch();
		}
		
		if ((rowView.getId()==R.id.puttsRow) && 
				(this.teeHoleScore.stats.get("putts") != null) &&
				(this.teeHoleScore.stats.get("putts").statIsSet == 0))
		{
			this.incDecStatValue("putts",(TextView)this.findViewById(R.id.puttsValue), 2);
		}
		
		if (rowView.getId()==R.id.puttsInc)
		{
			this.incDecStatValue("putts",(TextView)this.findViewById(R.id.puttsValue), 1);
			rowView.requestFocusFromTouch();
		}
		
		if (rowView.getId()==R.id.puttsDec)
		{
			this.incDecStatValue("putts",(TextView)this.findViewById(R.id.puttsValue), -1);
			rowView.requestFocusFromTouch();
		}
		
		if (rowView.getId()==R.id.chipsInc)
		{
			this.incDecStatValue("chips",(TextView)this.findViewById(R.id.chipsValue), 1);
			rowView.requestFocusFromTouch();
		}
		
		if (rowView.getId()==R.id.chipsDec)
		{
			this.incDecStatValue("chips",(TextView)this.findViewById(R.id.chipsValue), -1);
			rowView.requestFocusFromTouch();
		}
		
		if (rowView.getId()==R.id.penaltyInc)
		{
			this.incDecStatValue("penaltyStrokes",(TextView)this.findViewById(R.id.penaltyValue), 1);
			rowView.requestFocusFromTouch();
		}
		if (rowView.getId()==R.id.penaltyDec)
		{
			this.incDecStatValue("penaltyStrokes",(TextView)this.findViewById(R.id.penaltyValue), -1);
			rowView.requestFocusFromTouch();
		}
		
		if (rowView.getId()==R.id.mulligansInc)
		{
			this.incDecStatValue("mulligans",(TextView)this.findViewById(R.id.mulligansValue), 1);
			rowView.requestFocusFromTouch();
		}
		
		if (rowView.getId()==R.id.mulligansDec)
		{
			this.incDecStatValue("mulligans",(TextView)this.findViewById(R.id.mulligansValue), -1);
			rowView.requestFocusFromTouch();
		}
		
		if (rowView.getId()==R.id.sshotsInc)
		{
			this.incDecStatValue("sandShots",(TextView)this.findViewById(R.id.sshotsValue), 1);
			rowView.requestFocusFromTouch();
		}
		
		if (rowView.getId()==R.id.sshotsDec)
		{
			this.incDecStatValue("sandShots",(TextView)this.findViewById(R.id.sshotsValue), -1);
			rowView.requestFocusFromTouch();
		}
		
		// Play saves and returns to the calling screen; next and previous save before paging, so
		// the old hole's values are written before teeHoleScore is replaced.
		if (rowView.getId()==R.id.Next)
		{
			this.saveData();
			nextHoleDistance(this.holeNum);
		}

		if (rowView.getId()==R.id.nextScore)
		{
			this.saveData();
			this.nextHole();
		}
		
		if (rowView.getId()==R.id.prevScore)
		{
			this.saveData();
			this.previousHole();
		}
		
		// Opens the round report with CLEAR_TOP, so if TabMain is already in the task the
		// activities above it, this one included, are closed.
		if (rowView.getId()==R.id.roundCompleted)
		{
			Intent reportView = new Intent(this, TabMain.class);
			reportView.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			reportView.putExtra("com.jalvivia.android.round_id", this.roundId);
			startActivity(reportView);
		}
	}

	/**
	 * Reads the round, player, hole and segment from the intent, loads the round and player1's
	 * hole score, then builds the screen. Inside the try, configureSpinners and configureChecks
	 * must run before setStatValues, which uses their fields. Any exception there sets
	 * onCreateFail, sends diagnostics and shows the error dialog.
	 */
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate( savedInstanceState);
		
		roundId = this.getIntent().getExtras().getInt("com.jalvivia.android.round_id");
		player1Id = this.getIntent().getExtras().getInt("com.jalvivia.android.player1Id");
		player2Id = this.getIntent().getExtras().getInt("com.jalvivia.android.player2Id");
		player3Id = this.getIntent().getExtras().getInt("com.jalvivia.android.player3Id");
		player4Id = this.getIntent().getExtras().getInt("com.jalvivia.android.player4Id");
		holeNum = this.getIntent().getExtras().getInt("com.jalvivia.android.holeNum");
		displaySegment = this.getIntent().getExtras().getInt("com.jalvivia.android.currentSegment");
	    fromDistanceActivity = this.getIntent().getExtras().getBoolean("com.jalvivia.com.from_dist_activity",false);
		roundDao = new RoundDAO(this);
		// Saved before any paging, so advanceToHole can recognise the opening hole.
		origHoleNum = holeNum;
        setContentView(R.layout.scorecard4);
        
        // round and teeHoleScore load before the try below, so exceptions here do not reach the
        // error dialog path.
        round = roundDao.getRoundDetails(roundId);
        Log.i("Scorecard","Open="+roundDao.isOpen());
        teeHoleScore = round.getTeeHoleScore(player1Id , displaySegment, holeNum);
        Log.i("Scorecard.onCreate", "RoundID from Intent="+roundId);
        Log.i("Scorecard.onCreate", "RoundID from db="+round.id);
        
		roundCompletedLayout = this.findViewById(R.id.roundCompletedLayout);
		this.processPreferences();
        
		try
		{
	        this.setInfo();
	        
			Button nextButton = (Button)this.findViewById(R.id.nextScore);
			nextButton.setOnClickListener(this);
			Button prevButton = (Button)this.findViewById(R.id.prevScore);
			prevButton.setOnClickListener(this);		
			Button playButton = (Button)this.findViewById(R.id.Next);
			playButton.setOnClickListener(this);
			Button roundCompletedButton = (Button)this.findViewById(R.id.roundCompleted);
			roundCompletedButton.setOnClickListener(this);
			statName = (TextView)this.findViewById(R.id.statLabel);
			
			View row = this.findViewById(R.id.scoreRow);
			if (row != null)
			{
				row.setOnClickListener(this);
			}
			row = this.findViewById(R.id.puttsRow);
			if (row != null)
			{
				row.setOnClickListener(this);
			}
			
			this.setStatPos(0);		
			this.configureSpinners();
			this.configureChecks();
			this.setStatValues();
			this.configureButtons();
			this.hideRows();
			
			TextView cn = (TextView)this.findViewById(R.id.courseName);
			if (cn != null)
			{
				cn.setText(round.courseName);
			}
			
			onCreateFail=false;
		}
		catch (Exception ex)
		{
			onCreateFail=true;
			this.sendDiagnostics();
			this.presentDialog(ERR_MSG);
		}

		 // Records the page view whether or not setup succeeded.
		 GPSApplication.getInstance().trackPageView("/HoleScore");	
	}

	
	/**
	 * Records which stat the user picked; hole changes reset it to 0.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		this.setStatPos(position);
	}
	
	/**
	 * Routes each spinner's selection to its stat by spinner id; it also runs when setStatValues
	 * changes a spinner's position, writing that value back.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
	
		if (parent.getId()==R.id.hitFwySpinner)
		{
			this.setSpinnerStatValue(parent, "hitFairway");
		}
		
		if (parent.getId()==R.id.appchClbSpinner)
		{
			this.setSpinnerStatValue(parent, "approachClub");
		}
		
		if (parent.getId()==R.id.appchRsltSpinner)
		{
			this.setSpinnerStatValue(parent, "approachShotResult");
		}
	
		if (parent.getId()==R.id.shotShapeSpinner)
		{
			this.setSpinnerStatValue(parent, "shotShape");
		}
		
		if (parent.getId()==R.id.teeClubSpinner)
		{
			this.setSpinnerStatValue(parent, "clubOffTee");
		}
	}
	
	/**
	 * Back saves and returns the hole result the same way the Play button does, in place of the
	 * default back behaviour; other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
    	boolean result = false;
		if (keyCode==KeyEvent.KEYCODE_BACK)
		{
			this.saveData();
			nextHoleDistance(this.holeNum);
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	/**
	 * No stat changes when a spinner reports no selection.
	 */
	public void onNothingSelected(AdapterView<?> parent) 
	{
		
	}
	
	/**
	 * Saves on every pause unless setup failed, so leaving the screen by any route keeps the
	 * current hole.
	 */
	public void onPause()
	{
		Log.i("Scorecard.onPause()","saving data");
		if (this.onCreateFail == false)
		{
			this.saveData();
		}
		super.onPause();
	}
	
	public void onResume()
	{
		// Read again on every resume, because the unit preference can change while this screen is
		// paused. The hole, which onPause saved in yards, is then shown again in the new unit.
		boolean wasMetric = this.isMetric;
		this.processPreferences();
		if ((wasMetric != this.isMetric) && (this.onCreateFail == false))
		{
			this.setInfo();
			this.setStatValues();
			// setInfo has just reset the Play button, so this restores the Play Next Hole look
			// when it was active.
			this.advanceToHole(this.advanceHoleNum);
		}
		Log.d("onResume()","Metric is="+this.isMetric);
		super.onResume();
	}
	
	/**
	 * Broadcasts a fixed action with no extras when the user chooses to leave, such as pressing
	 * Home; receivers are registered elsewhere.
	 */
	public void onUserLeaveHint()
	{
		Log.i("Scorecard", "onUserLeaveHint sending broadcast");
		
		Intent sendIntent = new Intent("com.jalvivia.android.onUserLeaveHint");
		this.sendBroadcast(sendIntent);
	}
	
	/**
	 * No dialog needs updating before it is shown.
	 */
	public void prepareDialog(int id, Dialog dialog) {
		
		
	}
	
	/**
	 * Shows the dialog with this id through DialogHelper.
	 */
	public void presentDialog(int id)
	{
		DialogHelper.showDialog(this, id);
	}

	/**
	 * Moves back one hole; from hole 1 it switches segment and jumps to that segment's last hole,
	 * or to the last hole of the same segment when there is no other. Like nextHole, it relies on
	 * the caller saving first.
	 */
	public void previousHole()
	{
		
		if (this.holeNum > 1)
		{
			this.holeNum = this.holeNum -1;
		}
		else
		{
			this.switchSegment();
			this.holeNum = round.getNumHoles(this.displaySegment);
		}
		
		this.advanceHoleNum = false;
		 this.setStatPos(0);
		 this.teeHoleScore = round.getTeeHoleScore(
				 this.player1Id ,this.displaySegment, this.holeNum);		 
		 this.setInfo();
		 this.setStatValues();
	}
	
	/**
	 * Builds stats from strokes followed by each stat_ preference that is true, stripping the
	 * five-character stat_ prefix to get the stat name. The added stats follow the preference
	 * map's iteration order, not the screen layout.
	 */
	void setupStats()
	{
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				
		Map<String,?> allPrefs = prefs.getAll();
		ArrayList<TeeHoleScore.HoleStat> statList = new ArrayList<TeeHoleScore.HoleStat>();
		
		statList.add(this.teeHoleScore.stats.get("strokes"));
		for (String key : allPrefs.keySet()) 
		{
			if (key.startsWith("stat_"))
			{
				if (prefs.getBoolean(key, false))
				{
					String statVal = key.substring(5);
					statList.add(this.teeHoleScore.stats.get(statVal));
				}
			}
		 }	
	
		this.stats = statList.toArray(new TeeHoleScore.HoleStat[0]);
		Log.i("Setup stats","Stats length="+this.stats.length);
	}
	
	/**
	 * Toggles between the round's front and back segment, taking the new id from the matching tee
	 * score; nothing changes when the other segment id is 0 or below, or when the shown segment
	 * matches neither.
	 */
	public void switchSegment()
	{
		if (round.localSegmentIdFront == this.displaySegment)
		{
			if (round.localSegmentIdBack > 0)
			{
				this.displaySegment = round.teeScoreBack.localSegmentId;
			}
		}
		else if (round.localSegmentIdBack == this.displaySegment)
		{
			if (round.localSegmentIdFront > 0)
			{
				this.displaySegment = round.teeScoreFront.localSegmentId;
			}
		}
	}
	
	/**
	 * Sends one GET report with the round id, whether round and teeHoleScore were loaded, course
	 * and segment details, tee names and the device manufacturer, model and SDK level. It reads
	 * the outer activity's fields from the background thread.
	 */
	class Diagnostics extends AsyncTask<Void,Void,Void>
	{
        protected Void doInBackground(Void... voids) {

        	try
        	{
        		HttpUrl.Builder httpBuilder = HttpUrl.parse("http://errors.example/reportError.php").newBuilder();
        		httpBuilder.addQueryParameter("round_id", Integer.toString(Scorecard.this.roundId));
        		
        		// These null checks matter because the task runs after a failed setup, when round
        		// or its tee scores may not have loaded.
        		if (Scorecard.round == null)
        		{
        			httpBuilder.addQueryParameter("round", "was_null");
        		}
        		else
        		{
        			httpBuilder.addQueryParameter("round", "not_null");
        			httpBuilder.addQueryParameter("remote_course",Integer.toString(Scorecard.round.remoteCourseId));
        			httpBuilder.addQueryParameter("segmentNameFront",Scorecard.round.segmentNameFront);
        			httpBuilder.addQueryParameter("segmentNameBack",Scorecard.round.segmentNameBack);
        			
        			if (Scorecard.round.teeScoreFront == null)
        			{
        				httpBuilder.addQueryParameter("teeScoreFront", "was_null");
        			}
        			else
        			{
        				httpBuilder.addQueryParameter("teeScoreFront_tee",Scorecard.round.teeScoreFront.teeName);
        			}
        			if (Scorecard.round.teeScoreBack == null)
        			{
        				httpBuilder.addQueryParameter("teeScoreBack", "was_null");
        			}
        			else
        			{
        				httpBuilder.addQueryParameter("teeScoreBack_tee",Scorecard.round.teeScoreBack.teeName);
        			}
        			
        		}
        		
        		if (Scorecard.this.teeHoleScore == null)
        		{
        			httpBuilder.addQueryParameter("teeHoleScore","was_null");
        		}
        		else
        		{
        			httpBuilder.addQueryParameter("teeHoleScore", "not_null");
        		}
        		
        		String manufac = Build.MANUFACTURER;
        		String model = Build.MODEL;
        		String version = Integer.toString(Build.VERSION.SDK_INT);
        		
        		httpBuilder.addQueryParameter("manufac", manufac);
        		httpBuilder.addQueryParameter("model", model);
        		httpBuilder.addQueryParameter("version",version);
        	
        		Request request = new Request.Builder().url(httpBuilder.build()).get().build();
        		OkHttpClient client = new OkHttpClient();

       			// execute blocks this background thread until the response arrives; the response
       			// itself is not read.
       			client.newCall(request).execute();

        	}
        	catch (Exception ex)
        	{
        		// diagnostics are best effort; failures are ignored
        	}
        	return null;
        }
	}
}
