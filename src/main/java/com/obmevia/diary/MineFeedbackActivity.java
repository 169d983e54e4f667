/*
 * A feedback screen: after the layout is set, the back and submit buttons get listeners that hold
 * this activity; the handler field is created with the activity.
 */
package com.obmevia.diary;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageButton;

public class MineFeedbackActivity extends Activity {
	
	Handler handler = new MineFeedbackHandler(this);
	
	/**
	 * Runs after setContentView, because both buttons are found in the inflated layout.
	 */
	private void initListeners(){
		ImageButton backButton = (ImageButton)MineFeedbackActivity.this.findViewById(R.id.back);
		backButton.setOnClickListener(new MineFeedbackBackClickListener(this));
		
		Button submitButton = (Button)MineFeedbackActivity.this.findViewById(R.id.feedback_submit);
		submitButton.setOnClickListener(new MineFeedbackSubmitClickListener(this));
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_feedback);
		this.initListeners();
	}
	
	
}
