/*
 * Shows a three-image guide in a ViewPager; only the last image carries the click listener that
 * enters the app. The adapter is built around the pageViews list before the list is filled, so
 * buildPages must add the images before setAdapter. Leaving the screen finishes it, so Back never
 * returns to the guide.
 */
package com.obmevia.diary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener,View.OnClickListener{

	/**
	 * Page order follows this array, and both goToPage and the last-page listener depend on its
	 * length.
	 */
	private static final int[] guideImages = new int[]{R.drawable.desc_1,R.drawable.desc_2,R.drawable.desc_3};
	private PhotoApplication app = null;
	int versionCode;
	private ViewPager pager;
	private ArrayList pageViews;
	private ViewPagerAdapter pagerAdapter;
	SharedPreferences prefs;
	
	private void initPager()
	{
		this.pageViews = new ArrayList();  
		pager = (ViewPager)this.findViewById(R.id.guide_viewpager); 
    	// The adapter is given the same list object that buildPages fills afterwards.
    	pagerAdapter = new ViewPagerAdapter(pageViews);
	}
	private void goToPage(int pageNumber)
	{
		// Out-of-range numbers are ignored, so only 0 to 2 move the pager for the three images.
		if(pageNumber>=0&&pageNumber<guideImages.length)
		{
			pager.setCurrentItem(pageNumber);
		}
	}
	
	
	private void buildPages()
	{
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		for(int i = 0; i < guideImages.length; i++){
            ImageView img = new ImageView(this);  
            img.setLayoutParams(layoutParam);  
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);  
            img.setImageResource(guideImages[i]);  
            pageViews.add(img);
            
            // Only the final image gets GuideEnterClickListener; earlier pages are left to
            // swiping.
            if(i==guideImages.length-1)
            {
            	img.setOnClickListener(new GuideEnterClickListener(this));            	
            }
           
        }
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		this.goToPage((Integer)v.getTag());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guide);

		// versionCode stays 0 when the starting intent has no vscode extra.
		if(this.getIntent().hasExtra("vscode")){
			this.versionCode = this.getIntent().getIntExtra("vscode", 0);
		}
		
		this.initPager();
		this.buildPages();
		
		prefs = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);  
    	prefs.getString("first", "1");
    	
		app = (PhotoApplication)this.getApplication();
	}

	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int arg0) {
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause means any move away, including starting the next screen, ends this
		// activity.
		this.finish();
	}

}
