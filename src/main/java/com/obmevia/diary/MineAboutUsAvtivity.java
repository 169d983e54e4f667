/*
 * A static about-us screen: the layout is set first, then the back button found in it gets a
 * listener holding this activity.
 */
package com.obmevia.diary;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;

public class MineAboutUsAvtivity extends Activity {
	
	private void initListeners(){
		android.widget.ImageButton back = (android.widget.ImageButton)MineAboutUsAvtivity.this.findViewById(R.id.back);
		back.setOnClickListener(new MineAboutUsBackClickListener(this));
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_about_us);
		this.initListeners();
	}
}
