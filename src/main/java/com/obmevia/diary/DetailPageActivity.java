/*
 * Runs one task's detail page: a header with cover image and task text, a picture list, a map
 * surface, and animated items built from the task's comments. onCreate reads the task id from the
 * intent, looks the task up in the application's repository, builds the views, and then starts the
 * picture-list request, the cover, the task text and the user-task request. Every request goes
 * through FinalHttp with the application's cookie, and its result arrives in a callback object
 * that holds this activity. When the task is not in the repository, showCover and showTaskInfo
 * fetch it with loadTask. Comments are parsed into a shared list, and loadCommentImages starts one
 * image task per comment. addItem starts a repeating timer once the images have caught up, and
 * stopTimer in onDestroy cancels it.
 */
package com.obmevia.diary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.obmevia.model.NewPic;
import com.obmevia.model.NewTask;
import com.obmevia.model.PicItem;
import com.obmevia.util.ScreenUtil;
import com.obmevia.weiget.DetailPicListView;
import com.obmevia.weiget.MyIntent;
import com.obmevia.weiget.ThumbPicListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DetailPageActivity extends Activity {
	private ImageButton backButton;
	private TextView titleText, viewCountText, subjectText, authorText, descriptionText, infoText, pubnameText,
	pvText, coverTitle;
	private LinearLayout headerLayout;
	private RelativeLayout coverLayout, mapContainer;
	private FinalBitmap bitmapLoader;
	private View headerView;
	private ImageView coverImage;
	/**
	 * taskId stays 0 when the intent carries no "taskid" extra, and a 0 id skips the repository
	 * lookups. stopTimer sets pageIndex back to 0.
	 */
	int taskId, pageIndex;
	PhotoApplication photoApp;
	NewTask task;
	boolean firstLoad = true;
	public Handler handler = new DetailHandler(this);
	String pendingUrl;
	Timer timer;
	TimerTask timerTask;
	/**
	 * Each entry is a map of string fields from parseComments, keyed by their JSON names. A key is
	 * present only if the JSON object had it, so a lookup such as "userhead" can return null.
	 */
	private ArrayList comments = new ArrayList();
	/**
	 * Holds one PicItem per finished comment image. addItem compares its size against comments to
	 * decide when to start the timer.
	 */
	ArrayList drawItems = new ArrayList();
	ArrayList pendingItems = new ArrayList();
	
	// Starts the refresh timer once every loaded comment has an item
	final void addItem(Bitmap thumbBitmap, Bitmap dynamicBitmap) {
        // The item is sized to the screen width, and the other arguments are passed unchanged to
        // PicItem.
        PicItem aniItem = new PicItem(thumbBitmap, dynamicBitmap, ScreenUtil.getScreenWidth(this), 200f, 5.0f);
        drawItems.add(aniItem);
        // With 3 comments, the first two calls only append. The third makes both sizes 3 and
        // creates the timer. A later call finds timer non-null and schedules nothing more.
        if ((drawItems.size() == comments.size()) && (timer == null)) {
        	timer = new Timer();
        	if (timerTask == null) {
        		timerTask = createRefreshTask();
                // The first run comes 1000 ms after scheduling, and then it repeats every 2000 ms
                // until stopTimer cancels it.
                timer.schedule(timerTask, 1000, 2000);
        	}
        }
    }
	       
	/**
	 * Expects a top-level object with a "list" array and appends one map per element. The list is
	 * not cleared here, because loadComments clears it before the request. If parsing fails
	 * partway, the maps already added stay in the list.
	 */
	void parseComments(String result) {
		try {
			JSONObject jsonObject = (JSONObject) new JSONTokener(result)
				.nextValue();
			JSONArray books = jsonObject.getJSONArray("list");
			for (int i = 0; i < books.length(); i++) {
				JSONObject book = (JSONObject) books.get(i);
				Map map = new HashMap();
				if(book.has("cid")) map.put("cid",book.getString("cid"));
				if(book.has("uid")) map.put("uid", book.getString("uid"));
				if(book.has("username")) map.put("username", book.getString("username"));
				if(book.has("userhead")) map.put("userhead", book.getString("userhead"));
				if(book.has("time")) map.put("time", book.getString("time"));
				if(book.has("image")) map.put("image", book.getString("image"));
				if(book.has("message")) map.put("message", book.getString("message"));
				if(book.has("local")) map.put("local", book.getString("local"));
				if(book.has("width")) map.put("width", book.getString("width"));
				if(book.has("hegiht")) map.put("hegiht", book.getString("hegiht"));
				// A JSON null "stat" is stored as an empty string instead of being read through
				// getString. A missing "stat" leaves the key absent.
				if(book.has("stat")) if (book.isNull("stat")) map.put("stat", "");
					else map.put("stat", book.getString("stat"));
				comments.add(map);
			}
		} catch (JSONException e) {
		} catch (ClassCastException e) {
		}
		return;
    }
	
	/**
	 * The header views come from a layout inflated without a parent. They reach the screen only
	 * when showPicList passes headerView to a list view's buildView. This method reads task for
	 * the follow icon, so task must be looked up first.
	 */
	private void initViews() {
		backButton = (ImageButton)findViewById(R.id.button_back_2);
		titleText = (TextView)findViewById(R.id.text_busname_title);
		headerLayout = (LinearLayout)findViewById(R.id.linearLayout_header);
		headerLayout.setOnClickListener(new HeaderClickListener(this));
		headerView = getLayoutInflater().inflate(R.layout.pai_head_layout, null);
		coverImage = (ImageView)headerView.findViewById(R.id.imageview_business_cover_am);
		coverTitle = (TextView)headerView.findViewById(R.id.text_header_topic_title);
		viewCountText = (TextView)headerView.findViewById(R.id.text_header_topic_view_count);
		subjectText = (TextView)headerView.findViewById(R.id.text_detal_header_brief);
		authorText = (TextView)headerView.findViewById(R.id.text_header_topic_author);
		descriptionText = (TextView)headerView.findViewById(R.id.text_header_topic_description);
		infoText = (TextView)headerView.findViewById(R.id.text_header_biz_info);
		pubnameText = (TextView)headerView.findViewById(R.id.text_header_pub_name);
		pvText = (TextView)headerView.findViewById(R.id.text_header_pv);
		coverLayout = (RelativeLayout)headerView.findViewById(R.id.cover_layout);
		ViewGroup.LayoutParams params = coverLayout.getLayoutParams();
		// Sets the cover height to half the screen width, so a 1080 px wide screen gives a 540 px
		// high cover with a 2:1 shape. The title below gets the same height so it covers the
		// image.
		params.height = ScreenUtil.getScreenWidth(this) / 2;
		coverLayout.setLayoutParams(params);
		
		ViewGroup.LayoutParams titleParams = coverTitle.getLayoutParams();
		titleParams.height = ScreenUtil.getScreenWidth(this) / 2;
		coverTitle.setLayoutParams(titleParams);
		
		EditText editAudio = (EditText)findViewById(R.id.editText_voice);
		// Because the field cannot take focus, a tap reaches the click listener instead of opening
		// the keyboard.
		editAudio.setFocusable(false);
		editAudio.setOnClickListener(new EditClickListener(this));
		ImageView follow = (ImageView)findViewById(R.id.imageView_follow);
		// Only the exact string "True" counts as saved. A saved task shows the followed icon and
		// gets no click listener.
		if (task != null && task.getSaved().equals("True")) {
			follow.setImageResource(R.drawable.cell_followed_2);
		} else {
			follow.setImageResource(R.drawable.cell_follow_2);
			follow.setOnClickListener(new SaveClickListener(this));
		}
		ImageView share = (ImageView)findViewById(R.id.imageView_share);
		share.setOnClickListener(new ShareClickListener(this));
		RelativeLayout map = (RelativeLayout)findViewById(R.id.layout_pk_place_holder);
		map.setOnClickListener(new MapClickListener(this));
		mapContainer = (RelativeLayout)findViewById(R.id.layout_map);
		RelativeLayout.LayoutParams mapParams = (RelativeLayout.LayoutParams)mapContainer.getLayoutParams();
		// Makes the map area half the screen height.
		mapParams.height = ScreenUtil.getScreenHeight(this)/2;
		mapContainer.setLayoutParams(mapParams);
		MapSurfaceView mapSurfaceView = new MapSurfaceView(this,this);
		mapSurfaceView.setLayoutParams(
				new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 
					RelativeLayout.LayoutParams.MATCH_PARENT
				)
			);
		// Places the SurfaceView's surface above the window, so it is not drawn behind the rest of
		// the layout.
		mapSurfaceView.setZOrderOnTop(true);
		mapContainer.addView(mapSurfaceView);
		ImageView resetMap = (ImageView)findViewById(R.id.map_reset);
		// The reset listener gets the same surface view that was just added, so it acts on the
		// visible map.
		resetMap.setOnClickListener(new MapResetClickListener(this, mapSurfaceView));
	}

	final void requestTaskInfo() {
			// TASK_ID is replaced before buildRequestUrl fills in the other placeholders.
			String url = photoApp.buildRequestUrl("http://www.photo-daily.example/daily/ts.php?t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=android&v=OS_VERSION&mycity=THECITY&appver=APPVERSION&source=daily"
					.replaceAll("TASK_ID", new StringBuilder().append(taskId).toString()));
			FinalHttp fh = new FinalHttp();
			fh.addHeader("Cookie",photoApp.getCookie());
			fh.get(url, new DetailHttpCallback(this));
	}
		
	final void openUploadComment() {
		// The activity is started only if MyIntent reports launchedActivity. The transition
		// override runs in either case.
		MyIntent intent = new MyIntent(this, "upload4gcomment://" + taskId + "/0");
		if (intent.launchedActivity){
			startActivity(intent);
		}
		overridePendingTransition(R.anim.none, 0);
	}
	
	final void openUploadCartoon() {
		MyIntent intent = new MyIntent(this, "uploadcartoon://" + taskId + "/0");
		if (intent.launchedActivity){
			startActivity(intent);
		}
		overridePendingTransition(R.anim.none, R.anim.fade_out);
	}
	
	private void bindListeners() {
		
		backButton.setOnClickListener(new BackButtonListener(this));
	}
	
	/**
	 * Uses para2 first, then the logo, then the built-in placeholder. Each URL is also stored as
	 * the view's tag. With no task, it requests the task from the server.
	 */
	private void showCover() {
		if (task != null) {
			if (!task.getPara2().equals("")) {
				bitmapLoader.display(coverImage, "http://www.photo-daily.example/" + task.getPara2());
				coverImage.setTag("http://www.photo-daily.example/" + task.getPara2());
				coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else if (!task.getLogo().equals("")) {
				bitmapLoader.display(coverImage, "http://www.photo-daily.example/" + task.getLogo());
				coverImage.setTag("http://www.photo-daily.example/" + task.getLogo());
				coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				coverImage.setImageResource(R.drawable.nopic);
			}
		} else {
			loadTask(taskId);
		}
	}
	
	private void showTaskInfo() {
		if (task != null) {
			titleText.getPaint().setFakeBoldText(false);
			viewCountText.setText(task.getPortrait() + "次浏览");
			viewCountText.getPaint().setFakeBoldText(false);
			subjectText.setText(task.getSubject());
			subjectText.getPaint().setFakeBoldText(false);
			descriptionText.setText(task.getDescription());
			descriptionText.getPaint().setFakeBoldText(false);
			pubnameText.setText(Html.fromHtml(
					"<u>" +
					task.getPubname() +
					"</u>"));
			pubnameText.getPaint().setFakeBoldText(false);
			pvText.setText(task.getPv() + "次浏览");
			pvText.getPaint().setFakeBoldText(false);
			RelativeLayout pubLayout =(RelativeLayout)headerView.findViewById(R.id.pub_layout);
			pubLayout.setTag(task.getPubid());
			pubLayout.setOnClickListener(new PubClickListener(this));
			// Replace the description's URL spans with in-app click spans, dropping phone links
			CharSequence oldUrlString = descriptionText.getText();
			// If the text holds no spans, it stays as set above.
			if (oldUrlString instanceof Spannable) {
				int end = oldUrlString.length();
				Spannable spannable = (Spannable) descriptionText.getText();
				URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder ssb = new SpannableStringBuilder(oldUrlString);
				// Removes every span copied from the original, so only the new click spans remain
				// in the rebuilt text.
				ssb.clearSpans();
				for(URLSpan urlSpan : urlSpans) {
					// A URL that contains "tel:" anywhere gets no span and stays plain text. Every
					// other link keeps its original start and end offsets.
					if (urlSpan.getURL().indexOf("tel:") < 0) {
						UrlClickSpan cspan = new UrlClickSpan(this, urlSpan.getURL());
						ssb.setSpan(cspan, spannable.getSpanStart(urlSpan), 
								spannable.getSpanEnd(urlSpan), 
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
				}
				descriptionText.setText(ssb);
			}
		} else {
			loadTask(taskId);
		}
	}
	
	final void openLogin() {
		MyIntent intent = new MyIntent(this, "applogin://0");
		if (intent.launchedActivity){
			startActivity(intent);
		}
		overridePendingTransition(R.anim.none, R.anim.fade_out);
	}
	
	/**
	 * Wraps this activity in a RefreshTimerTask for addItem to schedule.
	 */
	final TimerTask createRefreshTask() {
		return new RefreshTimerTask(this); 
	}
	
	/**
	 * When nothing is scheduled, both null checks skip the cancel calls. Setting timer back to
	 * null lets addItem create a new timer later.
	 */
	final void stopTimer() {
        pendingItems.clear();
        pageIndex = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
	
	/**
	 * Clears the list before the request so that parseComments builds a fresh one. The page-size
	 * placeholder is fixed to 200.
	 */
	final void loadComments() {
		comments.clear();
		String commentUrl = "http://www.photo-daily.example/daily/commenttd.php?source=daily&t=TASK_ID&b=0&s=STEP&r=1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replaceAll("TASK_ID", 
				new StringBuilder().append(taskId).toString())
				.replaceAll("s=STEP", "s=200");
		commentUrl = photoApp.buildRequestUrl(commentUrl);
        FinalHttp fh = new FinalHttp();
        fh.addHeader("Cookie",photoApp.getCookie());
        fh.get(commentUrl, new CommentHttpCallback(this));
	}
	
	/**
	 * Clears drawItems so the count in addItem starts again. Each comment gets its own task, which
	 * is passed the avatar URL and the comment image URL.
	 */
	final void loadCommentImages() {
		drawItems.clear();
		for (int i = 0; i < comments.size(); i++) {
			CommentImageTask task = new CommentImageTask(this);
			task.execute(
				(String)((Map)comments.get(i)).get("userhead"),
				"http://oss.aliyuncs.com/photo-daily-pic/" + (String)((Map)comments.get(i)).get("image"));
		}
		
	}
	
	/**
	 * Shows a full-screen input panel. The background drawable and the outside-touchable setting
	 * let a tap outside the panel close the popup. Each button listener receives the popup so it
	 * can dismiss it.
	 */
	public void showPopup() {  
	    View view = LayoutInflater.from(this).inflate(R.layout.input_panel, null);  
	    PopupWindow popupWindow = new PopupWindow(this);  
	    popupWindow.setBackgroundDrawable(new BitmapDrawable());
	    popupWindow.setFocusable(true);  
	    popupWindow.setTouchable(true);  
	    popupWindow.setOutsideTouchable(true);  
	    popupWindow.setContentView(view);
	    popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	    popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	    popupWindow.setAnimationStyle(R.style.popu_style);
        Button confirm = (Button) view.findViewById(R.id.button_ok);
        confirm.setOnClickListener(new PopupConfirmListener(this,popupWindow));
        Button cancel = (Button) view.findViewById(R.id.button_cancel);
        cancel.setOnClickListener(new PopupCancelListener(this,popupWindow));
        Button later = (Button) view.findViewById(R.id.button_later);
        later.setOnClickListener(new PopupLaterListener(this,popupWindow));
        popupWindow.showAtLocation(later.getRootView(), Gravity.BOTTOM, 0, 0);
        popupWindow.update();  
	}
	
	/**
	 * Deletes the cached NewPic rows with sold>0 for this task and shows the spinner. It then
	 * requests the first 20 pictures (b=0, s=20), and the PicListHttpCallback handles the reply.
	 */
	public void loadDetail(int startPos) {
		FinalDb db = FinalDb.create(this);
		db.deleteByWhere(NewPic.class, "sold>0 and taskid=" + taskId);
		LinearLayout l = (LinearLayout)findViewById(R.id.detail_list_container);
		l.removeAllViews();
		showProgress();
		String picUrl = "http://www.photo-daily.example/daily/td.php?f=2&t=TASK_ID&b=0&s=20&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=android&v=OS_VERSION&mycity=THECITY&appver=APPVERSION&source=daily".replaceAll("TASK_ID", 
				new StringBuilder().append(taskId).toString());
		picUrl = photoApp.buildRequestUrl(picUrl);
		FinalHttp fh = new FinalHttp();
		fh.addHeader("Cookie",photoApp.getCookie());
		fh.get(picUrl, new PicListHttpCallback(this));
	}
	
	/**
	 * Replaces the list container's content with a spinner that is 100 px wide, fills the height
	 * and is centered. Its layout params are read after addView because addView assigns
	 * LinearLayout params.
	 */
	public void showProgress() {
		ProgressBar p = new ProgressBar(this);
		LinearLayout l = (LinearLayout)findViewById(R.id.detail_list_container);
		l.removeAllViews();
		l.addView(p);
		LinearLayout.LayoutParams paras = (LinearLayout.LayoutParams)p.getLayoutParams();
		paras.height = ViewGroup.LayoutParams.MATCH_PARENT;
		paras.width = 100;
		paras.gravity = Gravity.CENTER;
		p.setLayoutParams(paras);
	}

	/**
	 * The parameter hides the field of the same name. Unlike requestTaskInfo, this method replaces
	 * TASK_ID after buildRequestUrl.
	 */
	public void loadTask(int taskId) {
		LinearLayout l = (LinearLayout)findViewById(R.id.detail_list_container);
		l.removeAllViews();
		showProgress();
		String taskUrl = photoApp.buildRequestUrl("http://www.photo-daily.example/daily/tl.php?f=1&t=TASK_ID&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=android&v=OS_VERSION&mycity=THECITY&appver=APPVERSION&source=daily");
		taskUrl = taskUrl.replaceAll("TASK_ID", new StringBuilder().append(taskId).toString());
		FinalHttp fh = new FinalHttp();
		fh.addHeader("Cookie",photoApp.getCookie());
		fh.get(taskUrl, new TaskHttpCallback(this));
	}
	
	/**
	 * Reads the task again from the repository and deletes its cached NewPic rows with cover=0. It
	 * then refreshes the text and the cover. Nothing happens when taskId is 0 or the repository
	 * has no task.
	 */
	public void reloadTask() {
		if (taskId != 0) {
			task = photoApp.getTaskRepository().getTask(taskId);
			if (task != null) {
				FinalDb db = FinalDb.create(this);
				db.deleteByWhere(NewPic.class, "cover=0 and taskid=" + task.getTaskid());
				showTaskInfo();
				showCover();
			}
		}
	}
	
	/**
	 * Needs a non-null task. When para3 is "4", it builds the thumbnail list with mode 0.
	 * Otherwise it builds the detail list with mode 2. Both receive headerView, so the header is
	 * placed inside the list.
	 */
	public void showPicList(int fromtype) {
		LinearLayout l;
		try {
			l = (LinearLayout)findViewById(R.id.detail_list_container);
		} catch (NullPointerException e) {
			return;
		}
		l.removeAllViews();
		View v = null;
		if (task.getPara3().equals("4")) {
			v = new ThumbPicListView(this,photoApp,task.getTaskid(),0,fromtype).buildView(headerView);
		} else {
			v = new DetailPicListView(this,photoApp,task.getTaskid(),2,fromtype).buildView(headerView);
		}
		l.addView(v);
	}
	
	public void loadUserTask(int taskId) {
		String userTaskUrl = "http://www.photo-daily.example/ti.php?source=daily&u=USER_ID&f=1&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=android&v=OS_VERSION";
		userTaskUrl = photoApp.buildRequestUrl(userTaskUrl);
		// The task id is appended after buildRequestUrl has run, and the USER_ID placeholder is
		// left for buildRequestUrl to fill.
		userTaskUrl += "&t=" + taskId;
		FinalHttp fh = new FinalHttp();
		fh.addHeader("Cookie",photoApp.getCookie());
		fh.get(userTaskUrl, new UserTaskHttpCallback(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_page);
		// Initializes ShareSDK before the share button can be pressed.
		ShareSDK.initSDK(this);
		photoApp = (PhotoApplication)getApplication();
		taskId = getIntent().getIntExtra("taskid", 0);
		if (taskId != 0) {
			// If the repository has no entry, task stays null, and showCover and showTaskInfo then
			// fall back to loadTask.
			task = photoApp.getTaskRepository().getTask(taskId);
		}
		bitmapLoader = FinalBitmap.create(this);
		// initViews must run after the task lookup for the follow icon. bitmapLoader must exist
		// before showCover uses it.
		initViews();
		bindListeners();
		loadDetail(2);
		showCover();
		showTaskInfo();
		loadUserTask(taskId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the refresh timer so its thread stops running tasks against this activity after
		// it is destroyed.
		stopTimer();
	}
	
}
