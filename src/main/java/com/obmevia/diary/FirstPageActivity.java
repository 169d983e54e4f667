/*
 * Shows the home feed. On create it initializes ShareSDK and starts HeartService if no running
 * service has that class name, then requests the first page from the server. The one container
 * switches between a spinner, a network-error panel with a retry button, and the built list under
 * a dated header. The shared AppDataManager is reset before every request, and onResume repeats
 * the request whenever needsRefresh reports true. initViews must run before any show method, since
 * they all write into the container it looks up.
 */
package com.obmevia.diary;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.obmevia.diary.service.HeartService;
import com.obmevia.model.AppDataManager;
import com.obmevia.util.ScreenUtil;
import com.obmevia.weiget.CommentListWidget;
import com.obmevia.weiget.PageListBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;

public class FirstPageActivity extends Activity{
	PhotoApplication app;
	/**
	 * Handler bound to this activity; it is handed to PageListBuilder and receives the delayed
	 * message posted by scheduleRefresh.
	 */
	Handler uiHandler = new FirstPageHandler(this);
	private int pageNumber = 0;
	private LinearLayout container;
	private FinalBitmap bitmapLoader;
	/**
	 * Shared repository taken from the application in onCreate; requestFirstPage calls it, so it
	 * must be set before the first refresh.
	 */
	AppDataManager dataStore;
	
	private void initViews()
	{
		ImageView settingsIcon = (ImageView) this.findViewById(R.id.ivSettingsIcon);
		settingsIcon.setOnClickListener(new FirstPageSettingsClickListener(this));
		
		
		container = (LinearLayout)this.findViewById(R.id.FirstListContainer);
		container.removeAllViews();
	}
	
	private void refresh(){
		
		requestFirstPage();
		
	}
	
	/**
	 * Fires an asynchronous GET and returns at once; the spinner stays until the callback changes
	 * the container. The template with its uppercase tokens goes through buildRequestUrl, and the
	 * application's cookie is attached as the Cookie header.
	 */
	final void requestFirstPage()
	{
		dataStore.reset();
		this.showLoading();
		String url = app.buildRequestUrl("http://www.qie-zi.com/daily/tl.php?f=1&t=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=android&v=OS_VERSION&mycity=THECITY&appver=APPVERSION&source=daily");
		FinalHttp fh = new FinalHttp();
		fh.addHeader("Cookie", app.getCookie());
    	fh.get(url,new FirstPageLoadCallback(this)); 
	}
	
	private View buildHeaderView()
	{
		View result = this.getLayoutInflater().inflate(R.layout.pagelist_header, null);
		
		final ImageView bgImage = (ImageView)result.findViewById(R.id.head_bg);
		// The background is fetched only for a non-empty userId; userId must not be null here or
		// equals throws.
		if(!app.userId.equals("")){
			FinalBitmap fb = FinalBitmap.create(this);
			fb.display(bgImage, "http://www.qie-zi.com/"+app.userId);
		}
		ViewGroup.LayoutParams para = bgImage.getLayoutParams();
		// Multiplying before dividing keeps integer division from losing the ratio: a 1920 px tall
		// screen gives 1920*860/1850 = 892 px. The header container below uses the same ratio, so
		// the image fills it.
		para.height = ScreenUtil.getScreenHeight(this)*860/1850;		
		bgImage.setLayoutParams(para);
		
		final ImageView profileImage = (ImageView)result.findViewById(R.id.head_Profile);
		
		ViewGroup.LayoutParams paraPro = profileImage.getLayoutParams();
		// Scaled by screen width, not height: a 1080 px wide screen gives 1080*628/1828 = 371 px.
		paraPro.height = ScreenUtil.getScreenWidth(this)*628/1828;		
		profileImage.setLayoutParams(paraPro);
		
		final RelativeLayout headerContainer = (RelativeLayout)result.findViewById(R.id.header_container);
		ViewGroup.LayoutParams paraHeader = headerContainer.getLayoutParams();
		paraHeader.height = ScreenUtil.getScreenHeight(this)*860/1850;	
		headerContainer.setLayoutParams(paraHeader);
		
		
		
		Calendar c = Calendar.getInstance();
		// The month abbreviation is fixed to English whatever the device locale; the label is the
		// abbreviation, a comma and the year with no space.
		SimpleDateFormat format = new SimpleDateFormat("MMM", Locale.ENGLISH);
		
		final TextView dayTxt = (TextView)result.findViewById(R.id.head_date_day);
		dayTxt.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
		
		final TextView monthYear = (TextView)result.findViewById(R.id.head_date_month);
		String month = format.format(c.getTime());
		monthYear.setText(month + "," + c.get(Calendar.YEAR));
		
		return result;
	}
	
	public void showLoading(){
		ProgressBar pb = new ProgressBar(this);
		container.removeAllViews();
		container.addView(pb);
		// The cast works only after addView, which gave the bar the container's default
		// LinearLayout params; before that getLayoutParams returns null. The width of 100 is in
		// pixels.
		LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams)pb.getLayoutParams();
		pp.height = LinearLayout.LayoutParams.MATCH_PARENT;
		pp.width = 100;
		pp.gravity = Gravity.CENTER;
		pb.setLayoutParams(pp);
	}
	
	public void showNetworkError(){
		// Like the other show methods it clears the container first, so whichever is called last
		// decides what is on screen.
		container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		FrameLayout fl = (FrameLayout)inflater.inflate(R.layout.pagelist_network_error, null);
		// Inflated with a null parent, so the fill-parent params are set by hand.
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		fl.setLayoutParams(flp);
		ImageButton ib = (ImageButton)fl.findViewById(R.id.network_error_retry);
		ib.setOnClickListener(new NetworkRetryClickListener(this));
		container.addView(fl);	
		Toast.makeText(this, "网络不给力！", Toast.LENGTH_LONG).show();
	}
	
	public void showContent(){
		container.removeAllViews();
		// A new builder and header view are made on every call, so the date label reflects the
		// moment of the call.
		PageListBuilder listBuilder = new PageListBuilder(this,app,app.maxTaskCount, 0, null,pageNumber, uiHandler);
		CommentListWidget list = listBuilder.build(buildHeaderView(), null);
		container.addView(list);	
	}
	
	/**
	 * Matches exact fully qualified class names among the services ActivityManager reports; an
	 * empty list gives false.
	 */
	public boolean isServiceRunning(Context mContext,String className) {   
	     boolean isRunning = false;   
	         ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);    
	         List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);   
	     if (!(serviceList.size()>0)) {   
	         return false;   
	     }   
	     for (int i=0; i<serviceList.size(); i++) {  
	         if (serviceList.get(i).service.getClassName().equals(className) == true) {   
	             isRunning = true;   
	             break;   
	         }   
	     }   
	     return isRunning;   
	 }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_firstpage);
		ShareSDK.initSDK(this);
		this.app = (PhotoApplication)this.getApplication();
		
		// Skips sending another start command when HeartService is already running.
		if(!isServiceRunning(this, "com.obmevia.diary.service.HeartService")){
			Intent intent = new Intent(this, HeartService.class);
			this.startService(intent);
		}

		// Order matters: dataStore and the container must both exist before refresh, which resets
		// the store and shows the spinner.
		dataStore = app.getTaskRepository();
		bitmapLoader = FinalBitmap.create(this);
		this.initViews();
		this.refresh();
		this.scheduleRefresh();
	}
	
	public void scheduleRefresh(){
		
		// posts message 1 after ten seconds when the two version values differ
		if(!app.appVersion.equals(app.buildVersion))
		{
			uiHandler.sendEmptyMessageDelayed(1, 10000);
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with initSDK in onCreate.
		ShareSDK.stopSDK(this);
	}
	
	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so a second request follows the first only if
		// needsRefresh is true at that moment.
		super.onResume();
		
		if(dataStore.needsRefresh())
		{
			this.refresh();
		}
		
	}
	
}
