/*
 * Shows a screen with a back button and a submit button, each wired to a listener that receives
 * this activity; finishWithOk closes it with RESULT_OK for the caller.
 */
package com.obmevia.diary;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageButton;

public class MineSettingResetActivity extends Activity {
	
	private PhotoApplication application;
	Handler handler = new MineSettingResetHandler(this);
	
	final void finishWithOk(){
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	public MineSettingResetActivity(){
	}
	
	private void initViews(){
		ImageButton backBtn = (ImageButton) this
				.findViewById(R.id.back_btn);

		backBtn.setOnClickListener(new MineSettingResetBackClickListener(this));
		
		Button saveButton = (Button) this.findViewById(R.id.save_reset);
		saveButton.setOnClickListener(new MineSettingResetSubmitClickListener(this));
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up back_btn and save_reset by id, or those
		// lookups return nothing to wire.
		this.setContentView(R.layout.activity_mine_setting_reset);
		application = (PhotoApplication) getApplicationContext();	

		initViews();
	}

}
