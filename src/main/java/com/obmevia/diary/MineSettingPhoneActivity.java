package com.obmevia.diary;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * Edit screen prefilled from application.phone into location_summary when that value is
 * non-empty.
 */
public class MineSettingPhoneActivity extends Activity {
	
	private PhotoApplication application;
	Handler handler = new MineSettingPhoneHandler(this);
	
	/**
	 * Finishing with RESULT_OK is what makes MineSettingAvtivity's onActivityResult react. Other
	 * results are ignored there.
	 */
	final void finishWithOk(){
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	public MineSettingPhoneActivity(){
	}
	
	private void initViews(){
		ImageButton backBtn = (ImageButton) this
				.findViewById(R.id.back_btn);

		backBtn.setOnClickListener(new MineSettingPhoneBackClickListener(this));
		
		EditText phoneEt = (EditText) this.findViewById(R.id.location_summary);
		if(!application.phone.equals("")){
			phoneEt.setText(application.phone);
		}
		
		Button saveButton = (Button) this.findViewById(R.id.save_phone);
		saveButton.setOnClickListener(new MineSettingPhoneSaveClickListener(this));
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mine_setting_phone);
		// This must be set before initViews, which reads application.phone. It must not be
		// null.
		application = (PhotoApplication) getApplicationContext();	

		initViews();
	}

}
