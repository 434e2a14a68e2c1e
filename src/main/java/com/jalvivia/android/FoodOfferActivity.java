/*
 * Shows one text, passed in the launching intent's fooddescription extra, together with a close
 * button that finishes the activity.
 */
package com.jalvivia.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class FoodOfferActivity extends Activity implements View.OnClickListener{
	ImageButton IBFoodofferClose ;
    TextView   TvFoodspecialDescription ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activityfoodoffer);
		
		/** Images **/
		IBFoodofferClose=(ImageButton)findViewById(R.id.IBFoodofferClose);
		
		/***Listener***/
		IBFoodofferClose.setOnClickListener(this);
		
		/*** TextView ****/
		TvFoodspecialDescription=(TextView)findViewById(R.id.TvFoodspecialDescription);
		
		// A missing extra gives null, and the text view is then set to an empty string.
		String fooddescription=getIntent().getStringExtra("fooddescription");
		if(fooddescription!=null){
			TvFoodspecialDescription.setText(fooddescription);
		}
		else{
			TvFoodspecialDescription.setText("");
		}
		
		
	}

	@Override
	public void onClick(View v) {
		// Only the close button is registered with this listener; clicks from any other id are
		// ignored.
		switch (v.getId()) {
		case R.id.IBFoodofferClose:
			finish();
			break;
        default:
            break;
		}
		
	}

}
