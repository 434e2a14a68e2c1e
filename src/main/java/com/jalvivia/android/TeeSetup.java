/*
 * Activity that shows the chosen course name and segment names on the scoring_setup2 layout.
 * onCreate reads the course, segment, starting-hole and player values from the launching intent's
 * extras, then fills the two text views.
 */
package com.jalvivia.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class TeeSetup extends Activity {
	int teeScoreFrontId;
	int teeHoleScoreFrontId;
	int segIdFront;
	int teeHoleScoreBackId;
	int teeScoreBackId;
	int segIdBack;
	int courseId;	
	int startingHole;	
	int roundId;
	String segmentNameFront;
	String segmentNameBack;
	String courseName;
	String teeColorChoice;
	int player1Id;
	int scoringMethod;

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scoring_setup2);
        
        // getExtras returns null when the intent carries no extras, so this screen must be started
        // with them or the next line throws NullPointerException; a missing int extra reads as 0
        // and a missing string as null.
        Bundle extras = getIntent().getExtras();
		segIdFront = extras.getInt("com.jalvivia.android.segment_id1");
		segIdBack = extras.getInt("com.jalvivia.android.segment_id2");	
		courseId = extras.getInt("com.jalvivia.android.course_id");
        segmentNameFront = extras.getString("com.jalvivia.android.segment_name1");
        segmentNameBack = extras.getString("com.jalvivia.android.segment_name2");
        courseName = extras.getString("com.jalvivia.android.course_name");
        startingHole = extras.getInt("com.jalvivia.android.starting_hole");
        player1Id = extras.getInt("com.jalvivia.android.player1Id");
        
        TextView courseNameDisplay = (TextView) findViewById(R.id.courseName);
        courseNameDisplay.setText(courseName);
        
        TextView segNamesDisplay = (TextView) findViewById(R.id.segmentNames);
        
        // A null back name means a single segment: front "North" with back "South" shows
        // "North/South", and "North" alone shows "North".
        if (segmentNameBack != null) {
        	segNamesDisplay.setText(segmentNameFront + "/" + segmentNameBack);
        } else {
        	segNamesDisplay.setText(segmentNameFront);
        }
    }
}
