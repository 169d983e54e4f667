/*
 * A password-reset screen: once its layout is set, the back and submit buttons get listeners that
 * hold this activity.
 */
package com.obmevia.diary;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageButton;

public class ForgetPwdAvtivity extends Activity {
	Handler handler = new ForgetPwdHandler(this);
	
	private void initListeners(){
		
		ImageButton backButton = (ImageButton)ForgetPwdAvtivity.this.findViewById(R.id.back);
		backButton.setOnClickListener(new ForgetPwdBackClickListener(this));
		
		Button submitButton = (Button)ForgetPwdAvtivity.this.findViewById(R.id.forgetpwd_submit);
		submitButton.setOnClickListener(new ForgetPwdSubmitClickListener(this));
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_forget_pwd);
		
		// Must follow setContentView, because both buttons are looked up in the inflated layout.
		this.initListeners();
		
	}
}
