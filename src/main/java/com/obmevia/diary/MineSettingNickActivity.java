/*
 * Shows an editable nickname screen, prefilled from the shared application, and wires the back and
 * save buttons to listeners that receive this activity.
 */
package com.obmevia.diary;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * Edit screen prefilled from application.nickname when that value is non-empty.
 */
public class MineSettingNickActivity extends Activity {
	
	private PhotoApplication application;
	Handler handler = new MineSettingNickHandler(this);
	
	/**
	 * Sets RESULT_OK before closing, so a caller waiting in onActivityResult sees a successful
	 * return.
	 */
	final void finishWithOk(){
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	public MineSettingNickActivity(){
	}
	
	private void initViews(){
		ImageButton backBtn = (ImageButton) this
				.findViewById(R.id.back_btn);

		backBtn.setOnClickListener(new MineSettingNickBackClickListener(this));
		
		EditText nickEt = (EditText) this.findViewById(R.id.nick_et);
		// An empty nickname leaves the field untouched rather than writing an empty string into
		// it.
		if(!application.nickname.equals("")){
			nickEt.setText(application.nickname);
		}
		
		Button saveButton = (Button) this.findViewById(R.id.save_nick);
		// The save listener gets this activity, so it can reach finishWithOk and the handler,
		// which are package-private.
		saveButton.setOnClickListener(new MineSettingNickSaveClickListener(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mine_setting_nick);
		// This must be set before initViews, which reads application.nickname. It must not be
		// null.
		application = (PhotoApplication) getApplicationContext();

		initViews();
	}

}
