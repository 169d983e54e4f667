/*
 * A profile screen. It sizes a header and five menu rows in proportion to screen height, shows the
 * avatar from the stored address or a default image, and attaches a click listener to each part.
 * Login is opened under request 10, and a successful return under 10 or 11 runs initViews again,
 * so the header reflects the current account. The close icon is hidden while the unread count is
 * non-zero.
 */
package com.obmevia.diary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obmevia.util.ScreenUtil;
import com.obmevia.weiget.CircleImageView;
import com.obmevia.weiget.MyIntent;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class MineActivity extends Activity{
	PhotoApplication app;
	/**
	 * Built anew on each initViews that has an address; it fades the loaded avatar from half to
	 * full opacity over 300 ms.
	 */
	private BitmapDisplayConfig displayConfig;
	Bitmap defaultAvatar;
	private FinalBitmap bitmapLoader;
	private Handler handler = new MineHandler(this);
	
	private void initViews(){
		RelativeLayout headView = (RelativeLayout)this.findViewById(R.id.mine_head);
		LinearLayout.LayoutParams headLP = (LinearLayout.LayoutParams)headView.getLayoutParams();
		// 450 of every 1920 pixels of screen height: a 1280 px screen gives 300 px. Multiplying
		// first keeps integer division from truncating the ratio to zero.
		headLP.height = ScreenUtil.getScreenHeight(this)*450/1920;
		headView.setLayoutParams(headLP);
		headView.setOnClickListener(new MineHeaderClickListener(this));
		
		
		if(!app.getAddress().equals("")){
			final CircleImageView headPic = (CircleImageView)this.findViewById(R.id.mine_head_pic);
			
			displayConfig = new BitmapDisplayConfig();
	        displayConfig.setAnimationType(BitmapDisplayConfig.AnimationType.userDefined);
	        AnimationSet as = new AnimationSet(true);
	        AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
	        aa.setDuration(300);
	        as.addAnimation(aa);
	        displayConfig.setAnimation(as);
	        
			// full addresses are loaded as they are, others relative to the site
			if(app.getAddress().contains("http://") || app.getAddress().contains("https://")){
				bitmapLoader.display(headPic, app.getAddress(),displayConfig);
			}else{
				bitmapLoader.display(headPic, "http://www.qie-zi.com/"+app.getAddress(),displayConfig);
			}
		}else{
			
			// With no address, any old default bitmap is recycled and cleared first, so
			// showDefaultAvatar falls back to the drawable resource.
			if(defaultAvatar!=null){
				defaultAvatar.recycle();
				defaultAvatar = null;
			}
			this.showDefaultAvatar();
			
		}
		
		ImageView ivSettings = (ImageView)this.findViewById(R.id.mine_setting);
		ivSettings.setOnClickListener(new MineSettingsClickListener(this));
		
		ImageView closeImage = (ImageView)this.findViewById(R.id.mine_close);
		closeImage.setOnClickListener(new MineCloseClickListener(this));
		// Hidden for any non-zero unread count, visible only at zero.
		if(app.getUnreadCount()!=0){
			closeImage.setVisibility(View.GONE);
		}else{
			closeImage.setVisibility(View.VISIBLE);
		}
		
		RelativeLayout one = (RelativeLayout)this.findViewById(R.id.mine_item_one);
		LinearLayout.LayoutParams onePara = (LinearLayout.LayoutParams)one.getLayoutParams();
		// Each row gets 168/1920 of screen height: 168 px on a 1920 px screen, 1280*168/1920 = 112
		// px on a 1280 px one.
		onePara.height = ScreenUtil.getScreenHeight(this)*168/1920;
		one.setLayoutParams(onePara);
		one.setOnClickListener(new MineItemOneClickListener(this));
		
		RelativeLayout two = (RelativeLayout)this.findViewById(R.id.mine_item_two);
		LinearLayout.LayoutParams twoPara = (LinearLayout.LayoutParams)two.getLayoutParams();
		twoPara.height = ScreenUtil.getScreenHeight(this)*168/1920;
		two.setLayoutParams(twoPara);
		two.setOnClickListener(new MineItemTwoClickListener(this));
		
		RelativeLayout three = (RelativeLayout)this.findViewById(R.id.mine_item_three);
		LinearLayout.LayoutParams threePara = (LinearLayout.LayoutParams)three.getLayoutParams();
		threePara.height = ScreenUtil.getScreenHeight(this)*168/1920;
		three.setLayoutParams(threePara);
		three.setOnClickListener(new MineItemThreeClickListener(this));
		
		RelativeLayout four = (RelativeLayout)this.findViewById(R.id.mine_item_four);
		LinearLayout.LayoutParams fourPara = (LinearLayout.LayoutParams)four.getLayoutParams();
		fourPara.height = ScreenUtil.getScreenHeight(this)*168/1920;
		four.setLayoutParams(fourPara);
		four.setOnClickListener(new MineItemFourClickListener(this));
		
		RelativeLayout five = (RelativeLayout)this.findViewById(R.id.mine_item_five);
		LinearLayout.LayoutParams fivePara = (LinearLayout.LayoutParams)five.getLayoutParams();
		fivePara.height = ScreenUtil.getScreenHeight(this)*168/1920;
		five.setLayoutParams(fivePara);
		five.setOnClickListener(new MineItemFiveClickListener(this));
		
		
	}
	
	/**
	 * Prefers the in-memory bitmap and uses the bundled drawable when it is null.
	 */
	final void showDefaultAvatar()
	{
		CircleImageView headPic = (CircleImageView)this.findViewById(R.id.mine_head_pic);
		if(defaultAvatar!=null){
			headPic.setImageBitmap(defaultAvatar);
		}else{
			headPic.setImageResource(R.drawable.head_image);
		}
	}
	
	/**
	 * The result arrives under request code 10. startActivityForResult is skipped when
	 * launchedActivity is false, but the slide transition is applied either way.
	 */
	final void openLogin()
	{
		MyIntent intent = new MyIntent(this, "applogin://0");
		if(intent.launchedActivity)
		{
			this.startActivityForResult(intent,10);
		}
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		if(resultCode == Activity.RESULT_OK)
		{
			switch(requestCode)
			{
				case 10:
					// Re-reads the address and unread count to redraw the header; the listeners
					// are simply set again on the same views.
					this.initViews();
					break;
				case 11:
					this.initViews();
					break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mine);
		// app and bitmapLoader must be set before initViews, which reads the address and unread
		// count and may load the avatar.
		app = (PhotoApplication)this.getApplicationContext();
		bitmapLoader = FinalBitmap.create(this);
		initViews();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
