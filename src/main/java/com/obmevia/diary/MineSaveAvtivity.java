/*
 * A saved-items screen. On create it deletes locally stored NewTask rows marked saved='True',
 * shows a spinner, and requests the saved list from the server with the application's cookie.
 * showLoading and showList each empty the same container, so whichever runs last decides what is
 * shown.
 */
package com.obmevia.diary;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obmevia.model.AppDataManager;
import com.obmevia.model.NewTask;
import com.obmevia.weiget.SavedListBuilder;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

public class MineSaveAvtivity extends Activity {
	private PhotoApplication app;
	AppDataManager dataStore;
	
	private void initListeners(){
		android.widget.ImageButton back = (android.widget.ImageButton)MineSaveAvtivity.this.findViewById(R.id.back);
		back.setOnClickListener(new MineSaveBackClickListener(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mine_save);
		app = (PhotoApplication)this.getApplication();
		dataStore = app.getTaskRepository();
		FinalDb db = FinalDb.create(this);
		// Runs before the request, so matching rows in the local database are removed every time
		// the screen opens.
		db.deleteByWhere(NewTask.class,"saved='True'");
		this.initListeners();
		this.loadSavedList();
	}
	
	private void loadSavedList(){
		LinearLayout listContainer = (LinearLayout)MineSaveAvtivity.this.findViewById(R.id.saved_list_container);
		listContainer.removeAllViews();
		this.showLoading();
		// Same template as the home feed except f=4; the request is asynchronous and
		// MineSaveLoadCallback takes over from here.
		String url = app.buildRequestUrl("http://www.qie-zi.com/daily/tl.php?f=4&t=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=android&v=OS_VERSION&mycity=THECITY&appver=APPVERSION&source=daily");
		FinalHttp fh = new FinalHttp();
		fh.addHeader("Cookie", app.getCookie());
    	fh.get(url,new MineSaveLoadCallback(this));
    	
	}
	
	public void showLoading(){
		ProgressBar pb = new ProgressBar(this);
		LinearLayout listContainer = (LinearLayout)MineSaveAvtivity.this.findViewById(R.id.saved_list_container);
		listContainer.removeAllViews();
		listContainer.addView(pb);
		// The cast works only after addView has given the bar the container's default LinearLayout
		// params.
		LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams)pb.getLayoutParams();
		pp.height = LinearLayout.LayoutParams.MATCH_PARENT;
		pp.width = 100;
		pp.gravity = Gravity.CENTER;
		pb.setLayoutParams(pp);
	}
	
	public void showList(int width){
		LinearLayout listContainer = (LinearLayout)this.findViewById(R.id.saved_list_container);
		// Does nothing when the container is not found in the current layout.
		if(listContainer != null) {
			listContainer.removeAllViews();
			// The width argument is passed straight to the builder together with 3.
			SavedListBuilder slb = new SavedListBuilder(this,app,3,width);
			View sv = slb.build();
			listContainer.addView(sv);	
		}
	}
	
}
