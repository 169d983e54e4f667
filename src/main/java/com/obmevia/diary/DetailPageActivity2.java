/*
 * Shows one task's detail screen: a header with cover image and task text, a content page below
 * it, and a band of comment cards that slide across the top half of the screen. onCreate looks up
 * the task in the application's repository by the "taskid" extra, builds the views and a pool of
 * twelve reusable comment cards, and starts HTTP requests whose callback objects receive this
 * activity. When the task isn't cached yet, showTaskInfo and showCover request the task list
 * instead, and reloadTask re-reads the repository later and redraws the header. Comments are
 * collected into commentList by parseComments, and bindItem puts one entry onto a pooled card and
 * animates it. A one-second timer task is started by loadComments and cancelled by stopRefresh,
 * which onPause calls.
 */
package com.obmevia.diary;

import android.app.Activity;
import android.content.Context;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.obmevia.util.ImageLoader;
import com.obmevia.util.ScreenUtil;
import com.obmevia.model.NewPic;
import com.obmevia.model.NewTask;
import com.obmevia.weiget.MyIntent;
import com.obmevia.weiget.TaskListView;
import com.obmevia.weiget.TaskPagerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DetailPageActivity2 extends Activity implements PlatformActionListener {
	PhotoApplication app;
	NewTask task;
	int taskId;
	/**
	 * Reset to 0 by stopRefresh whenever the timer is torn down.
	 */
	int scrollPosition;
	/**
	 * timer and refreshTask are created together in loadComments and nulled together in
	 * stopRefresh; a null timer is what allows a new one to be scheduled.
	 */
	Timer timer;
	TimerTask refreshTask;
	/**
	 * Pool of comment cards built by addPlaceholders; bindItem picks one by comment index modulo
	 * 12.
	 */
	ArrayList<View> commentViews = new ArrayList<View>();
	boolean danmakuEnabled = true;
	public Handler handler = new DetailHandler(this);
	
	private ImageButton backButton;
	private TextView titleView;
	private LinearLayout commentBar;
	private View headerView;
	private ImageView coverImage;
	private TextView coverText;
	private TextView browseCountView;
	private TextView subjectView;
	private TextView infoView;
	private TextView descriptionView;
	private TextView extraView;
	private TextView publisherView;
	private TextView pvView;
	private RelativeLayout commentContainer;
	private RelativeLayout headerLayout;
	private BitmapDisplayConfig displayConfig;
	private FinalBitmap bitmapLoader;
	
	String commentCountText;
	/**
	 * Each entry is a Map of string fields for one comment, holding only the keys present in the
	 * JSON item.
	 */
	ArrayList commentList = new ArrayList();
	/**
	 * Time of the last loadComments call, used to tell a fresh fetch from a repeat call within 3
	 * seconds.
	 */
	private long lastClickTime;
	UiUpdater uiUpdater;
	/**
	 * Value of the "begin" field from the latest comment response.
	 */
	private int beginIndex;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_detailpage2);
		
		ShareSDK.initSDK(this);
		
		app = (PhotoApplication) getApplication();
		
		// 0 stands for a missing extra; the task is then left null and the header stays empty.
		taskId = getIntent().getIntExtra("taskid", 0);
		
		if (taskId!= 0) {
			task = app.getTaskRepository().getTask(taskId);
		}
		
		bitmapLoader = FinalBitmap.create(this);
		displayConfig =  new BitmapDisplayConfig();
		// The user-defined animation type makes FinalBitmap play the set below, a 300 ms fade from
		// half to full opacity, as each image appears.
		displayConfig.setAnimationType(BitmapDisplayConfig.AnimationType.userDefined);
		
		AnimationSet set = new AnimationSet(true);  
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f,1.0f);  
		alphaAnimation.setDuration(300);  
		set.addAnimation(alphaAnimation);  
		
		displayConfig.setAnimation(set);
		
		uiUpdater = new UiUpdater(this);
		
		// initViews must run first: addPlaceholders adds cards to commentContainer and
		// initBackButton uses backButton, and both are only assigned in initViews.
		initViews();
		addPlaceholders(12);
		initBackButton();
		loadPage(2);
		showCover();
		showTaskInfo();
		fetchTaskStatus(this.taskId);
	}
	
	
	
	private void initBackButton() {
		backButton.setOnClickListener(new BackClickListener(this));
	}
	private void initViews() {
		this.backButton = (ImageButton) findViewById(R.id.activity_photo_detail_back_button);
		this.titleView = (TextView) findViewById(R.id.activity_photo_detail_comment_title);
		
		this.commentBar = (LinearLayout) findViewById(R.id.activity_photo_detail_comment_bar);
		this.commentBar.setOnClickListener(new CommentBarClickListener(this));
				
		this.headerView = getLayoutInflater().inflate(
				R.layout.list_item_detailpage_header2, null);
		
		coverImage = (ImageView)this.headerView.findViewById(R.id.detailpageheader_cover);
		coverText = (TextView) this.headerView.findViewById(R.id.detailpageheader_coverText);
		browseCountView = (TextView) this.headerView.findViewById(R.id.detailpageheader_times2);
		subjectView = (TextView) this.headerView.findViewById(R.id.detailpageheader_subject);
		infoView = (TextView) this.headerView.findViewById(R.id.detailpageheader_info);
		descriptionView = (TextView) this.headerView.findViewById(R.id.detailpageheader_description);
		extraView = (TextView) this.headerView.findViewById(R.id.detailpageheader_extra);
		publisherView = (TextView) this.headerView.findViewById(R.id.detailpageheader_publisher);
		pvView = (TextView) this.headerView.findViewById(R.id.detailpageheader_times);
		headerLayout = (RelativeLayout) this.headerView.findViewById(R.id.detailpageheader_layout);
		
		// The header is made half as tall as the screen is wide, e.g. 540 px on a 1080 px wide
		// screen, giving the cover a 2:1 box.
		ViewGroup.LayoutParams headerLayoutParams = headerLayout.getLayoutParams();
		headerLayoutParams.height = ScreenUtil.getScreenWidth(this) / 2;
		this.headerLayout.setLayoutParams(headerLayoutParams);
		
		ViewGroup.LayoutParams coverTextLayoutParams = coverText.getLayoutParams();
		coverTextLayoutParams.height = ScreenUtil.getScreenWidth(this) / 2;
		this.coverText.setLayoutParams(coverTextLayoutParams);
		
		EditText commentEditText = (EditText)findViewById(R.id.activity_photo_detail_comment_edittext);
		// Not focusable, so a tap runs the click listener instead of raising the keyboard in
		// place.
		commentEditText.setFocusable(false);
		commentEditText.setOnClickListener(new CommentInputClickListener(this));
		
		ImageView stageButton = (ImageView)findViewById(R.id.activity_photo_detail_stage);
		// Saved state comes as the string "True". When saved, no listener is attached, so tapping
		// the button does nothing. A task not yet loaded counts as unsaved.
		if (this.task != null && this.task.getSaved().equals("True")){
			stageButton.setImageResource(R.drawable.stage_selected);
		} else {
			stageButton.setImageResource(R.drawable.stage);
			stageButton.setOnClickListener(new StageClickListener(this));
		}
				
		ImageView sharebutton = (ImageView)findViewById(R.id.activity_photo_detail_share);
		sharebutton.setOnClickListener(new ShareClickListener(this));
		
		ImageView danmakubutton = (ImageView)findViewById(R.id.activity_photo_detail_danmaku_toggle);
		danmakubutton.setOnClickListener(new DanmakuToggleClickListener(this));
		
		TextView commentCount = (TextView)findViewById(R.id.activity_photo_detail_danmaku_count);
		commentCount.setOnClickListener(new DanmakuCountClickListener(this));
		
		commentContainer = (RelativeLayout)findViewById(R.id.activity_photo_detail_unlim_comments_container);
		
		// The comment band takes the top half of the screen height; createSlideAnimation keeps
		// each card's y offset inside this height.
		RelativeLayout.LayoutParams commentContainerLayoutParams = (RelativeLayout.LayoutParams) commentContainer.getLayoutParams(); 
		commentContainerLayoutParams.height = ScreenUtil.getScreenHeight(this) / 2;
		commentContainer.setLayoutParams(commentContainerLayoutParams);
		
		ImageView closeButton = (ImageView)findViewById(R.id.activity_photo_detail_danmaku_close_button);
		closeButton.setOnClickListener(new DanmakuCloseClickListener(this));
	}
	
	private void showTaskInfo() {
		if (this.task != null) {
			titleView.getPaint().setFakeBoldText(false);
			// Text is reset on every call, so reloadTask can call this again after the task
			// arrives.
			browseCountView.setText(task.getPortrait() + "次浏览");
			browseCountView.getPaint().setFakeBoldText(false);
			subjectView.setText(task.getSubject());
			subjectView.getPaint().setFakeBoldText(false);
			descriptionView.setText(task.getDescription());
			descriptionView.getPaint().setFakeBoldText(false);
			publisherView.setText(Html.fromHtml("<u>" + task.getPubname() + "</u>"));
			publisherView.getPaint().setFakeBoldText(false);
			pvView.setText(task.getPv() + "次浏览");
			pvView.getPaint().setFakeBoldText(false);
			
			RelativeLayout publisherLayout = (RelativeLayout) this.headerView.findViewById(R.id.detailpageheader_publisher_layout);
			// The publisher id rides on the view's tag for the click listener to read.
			publisherLayout.setTag(task.getPubid());
			publisherLayout.setOnClickListener(new PublisherClickListener(this));
			
			CharSequence text = descriptionView.getText();
			// The rewrite runs only when the view returns Spannable text; otherwise the
			// description stays as set above.
			if (text instanceof Spannable) {
				int end= text.length(); 
				Spannable spannable = (Spannable)descriptionView.getText(); 
				URLSpan[] spans = spannable.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text); 
				style.clearSpans();//should clear old spans
				// Re-wrap every non-phone link in the description with the app's own span
				for (URLSpan urlspan : spans) {
					// clearSpans removed every span, so links containing "tel:" are not added back
					// and lose their link.
					if (urlspan.getURL().indexOf("tel:") < 0) {
						LinkSpan myurlspan = new LinkSpan(this, urlspan.getURL());
						style.setSpan(myurlspan, spannable.getSpanStart(urlspan), spannable.getSpanEnd(urlspan),Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
					}
				}
				descriptionView.setText(style);
			}
						
		} else {
			this.loadTaskList(this.taskId);
		}
	}
	
	private void showCover() {
		if (this.task != null) {
			// 显示封面
			if (!task.getPara2().equals("")){
				bitmapLoader.display(coverImage, "http://www.photoapp.example/" + task.getPara2());
				coverImage.setTag("http://www.photoapp.example/" + task.getPara2());
				coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				if (!task.getLogo().equals("")){
					bitmapLoader.display(coverImage, "http://www.photoapp.example/" + task.getLogo());
					coverImage.setTag("http://www.photoapp.example/" + task.getLogo());
					coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else {
					coverImage.setImageResource(R.drawable.app_logo_default_frame);
				}
			}
		
		} else {
			// Both this and showTaskInfo request the task list when the task is null, so one
			// missing task starts two identical requests.
			this.loadTaskList(this.taskId);
		}
	}
	
	private Handler scrollHandler = new ScrollHandler(this);
	
	void parseComments(String jsonString) {
		try {
			// A response whose top-level value isn't an object throws ClassCastException, which is
			// caught below like a JSON error.
			JSONObject json = (JSONObject) new JSONTokener(jsonString).nextValue();
			
			if (json.has("begin")) this.beginIndex = json.getInt("begin");
			// The count text shown on the danmaku count view comes from the server as is.
			if (json.has("dcount")){
				this.commentCountText = json.getString("dcount");
				TextView commentCount = (TextView)findViewById(R.id.activity_photo_detail_danmaku_count);
				commentCount.setText(this.commentCountText);
			}
			// Entries are appended, never cleared here; loadComments clears the list before each
			// fetch. A missing "list" key throws and ends parsing with nothing added.
			JSONArray jsonArray = json.getJSONArray("list");
			
			for (int i = 0; i < jsonArray.length();i ++) {
				JSONObject item = (JSONObject)jsonArray.get(i);
				Map map = new HashMap();
				if (item.has("cid")) map.put("cid", item.getString("cid"));
				if (item.has("uid")) map.put("uid", item.getString("uid"));
				if (item.has("username")) map.put("username",item.getString("username"));
				if (item.has("userhead")) map.put("userhead", item.getString("userhead"));
				if (item.has("time")) map.put("time", item.getString("time"));
				if (item.has("image")) map.put("image", item.getString("image"));
				if (item.has("message")) map.put("message", item.getString("message"));
				if (item.has("local")) map.put("local", item.getString("local"));
				if (item.has("width")) map.put("width", item.getString("width"));
				if (item.has("hegiht")) map.put("hegiht", item.getString("hegiht"));
				// A JSON null "stat" is stored as an empty string, not as the text of the null
				// value.
				if (item.has("stat")) 
					if (item.isNull("stat")) 
						map.put("stat", "");
					else
						map.put("stat", item.getString("stat"));
				commentList.add(map);
			}
		} catch (JSONException ex) {
			
		} catch (ClassCastException ex) {
		}
	}
	
	
	public void loadPage(int thisTaskId) {
		
		// Local NewPic rows for this task with sold above 0 are deleted before the page is fetched
		// again.
		FinalDb db = FinalDb.create(this);
		db.deleteByWhere(NewPic.class, "sold>0 and taskid=" + this.taskId);
		
		((LinearLayout) findViewById(R.id.loadpage_container)).removeAllViews();
		
		this.showLoading();
		// Only TASK_ID is replaced here; the other uppercase tokens are left for
		// app.buildRequestUrl.
		String requestUrl = "http://www.photoapp.example/daily/td.php?f=2&t=TASK_ID&b=0&s=20&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=android&v=OS_VERSION&mycity=THECITY&appver=APPVERSION&source=daily";
		requestUrl = requestUrl.replaceAll("TASK_ID", this.taskId + "");
		
		String url = app.buildRequestUrl(requestUrl);
		
		FinalHttp fh = new FinalHttp();
		fh.addHeader("Cookie", app.getCookie());
		// The session cookie from the application is sent with each request in this class.
		fh.get(url, new PageLoadCallback(this));
	}

	public void showLoading() {
		ProgressBar bar = new ProgressBar(this);
		LinearLayout container = (LinearLayout) findViewById(R.id.loadpage_container);
		container.removeAllViews();
		container.addView(bar);
		// Layout params are read after addView, since the container assigns default LinearLayout
		// params then; before that there are none to cast.
		LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) bar.getLayoutParams();
		// The width of 100 is in pixels.
		layout.height = LinearLayout.LayoutParams.MATCH_PARENT;
		layout.width = 100;
		layout.gravity = Gravity.CENTER;
		bar.setLayoutParams(layout);
	}
	
	

	public void loadTaskList(int task) {
		((LinearLayout)findViewById(R.id.loadpage_container)).removeAllViews();
		this.showLoading();
			
		// Unlike loadPage, the URL goes through buildRequestUrl before TASK_ID is replaced, and
		// asks for 32 items instead of 20.
		String tlUrl = app.buildRequestUrl("http://www.photoapp.example/daily/tl.php?f=1&t=TASK_ID&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=android&v=OS_VERSION&mycity=THECITY&appver=APPVERSION&source=daily");
		tlUrl = tlUrl.replaceAll("TASK_ID", task + "");
		FinalHttp fh = new FinalHttp();
		fh.addHeader("Cookie", app.getCookie());
		fh.get(tlUrl, new TaskListCallback(this));		
	}
	
	 
	public void reloadTask (){
		// Without an id there is nothing to look up. If the repository still has no task, nothing
		// on screen changes.
		if (this.taskId== 0) return;
		
		this.task = app.getTaskRepository().getTask(this.taskId);
		
		if (this.task != null) {
			FinalDb db = FinalDb.create(this);
			// Here rows with cover=0 are removed, a different set from the sold>0 rows cleared in
			// loadPage.
			db.deleteByWhere(NewPic.class, "cover=0 and taskid=" + task.getTaskid());
			
			this.showTaskInfo();
			this.showCover();
		}
	}
	

	public void showPageView(int pagetypeindex) {
		LinearLayout container;
		try {
			container = (LinearLayout) findViewById(R.id.loadpage_container);
		} catch (NullPointerException ex) {
			return;
		}
		
		View pager = null;
		container.removeAllViews();
		
		// Requires task to be non-null. para3 equal to "4" selects the pager view with type 0; any
		// other value selects the list view with type 2. Both get headerView so the header scrolls
		// with the content.
		if (this.task.getPara3().equals("4")) { 
			TaskPagerView taskPager = new TaskPagerView(this, this.app, this.task.getTaskid(), 0, pagetypeindex);
			pager = taskPager.createView(this.headerView);
		} else  { 
			TaskListView taskList = new TaskListView(this, this.app, this.task.getTaskid(), 2, pagetypeindex);
			pager = taskList.createView(this.headerView);
		}
		container.addView(pager);
		// Fetching comments is tied to the content view being shown.
		this.loadComments();
	}
	
	public void fetchTaskStatus(int taskId) {
		String baseUrl = app.buildRequestUrl("http://www.photoapp.example/ti.php?source=daily&u=USER_ID&f=1&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=android&v=OS_VERSION");
		// Here the task id is appended after buildRequestUrl instead of through a TASK_ID token.
		String url = baseUrl + "&t=" + taskId;
		FinalHttp fh = new FinalHttp();
		fh.addHeader("Cookie", app.getCookie());
		fh.get(url, new TaskStatusCallback(this));
	}

	final void sendTaskReport() {
		String requestUrl = "http://www.photoapp.example/daily/ts.php?t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=android&v=OS_VERSION&mycity=THECITY&appver=APPVERSION&source=daily";
		requestUrl = app.buildRequestUrl(requestUrl.replaceAll("TASK_ID", this.taskId + ""));
		FinalHttp fh = new FinalHttp();
		fh.addHeader("Cookie", app.getCookie());
		fh.get(requestUrl, new TaskReportCallback(this));
	}
	
	final void loadComments() {
		// A call within 3 seconds of the last one only starts the timer; otherwise the list is fetched again
		if (System.currentTimeMillis() - this.lastClickTime < 3000) {
			this.lastClickTime = System.currentTimeMillis();
			if (this.timer == null) {
				timer = new Timer();
				if (this.refreshTask == null) {
					this.refreshTask = this.createRefreshTask();
					timer.schedule(refreshTask, 1000L, 1000L);
				}
			}
		} else {
			this.lastClickTime = System.currentTimeMillis();
			// Cleared before the request so parseComments fills the list from scratch; up to 200
			// comments are requested.
			this.commentList.clear();
			String requestUrl = "http://www.photoapp.example/daily/commenttd.php?source=daily&t=TASK_ID&b=0&s=STEP&r=1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION&sort=1";
			requestUrl = requestUrl.replaceAll("TASK_ID", this.taskId + "");
			requestUrl = requestUrl.replaceAll("STEP", "200");

			String url = app.buildRequestUrl(requestUrl);
			FinalHttp fh = new FinalHttp();
			fh.addHeader("Cookie", app.getCookie());
			fh.get(url, new CommentsCallback(this));
		}
	}
	
	final TimerTask createRefreshTask() {
		return new RefreshTimerTask(this);
	}
	
	final void bindItem(int index) {
		
		Map map = (Map) this.commentList.get(index);
		String thumb = (String) map.get("userhead");
		String image = (String) map.get("image");
		// Cards are reused round-robin: with 12 cards, index 12 goes back onto card 0 and replaces
		// whatever it showed.
		View slidingview = this.commentViews.get(index % 12);
		CommentViewHolder holder = (CommentViewHolder) slidingview.getTag();
		
		// Empty strings mean no avatar or photo; the card keeps its previous images in that case.
		if (!thumb.equals("")) {
			ImageLoader.getInstance(this).display(holder.userHead, thumb,
					R.drawable.default_avatar, 100, 100);
		}
		if (!image.equals("")){
			bitmapLoader.display(holder.photo, "http://oss.aliyuncs.com/app-images/" + image);
		}
		
		// The card starts at the right screen edge and ends 112 dp left of x 0, its own width, so
		// it leaves the screen fully.
		Animation slide = this.createSlideAnimation(this, ScreenUtil.getScreenWidth(this), -ScreenUtil.dpToPx(this, 112));
		slide.setAnimationListener(new SlideAnimationListener(this, slidingview));
		// Cards start GONE from addPlaceholders and must be made visible before animating.
		slidingview.setVisibility(View.VISIBLE);
		slidingview.startAnimation(slide);
	}
	
	private void addPlaceholders(int count) {
		for (int i = 0; i < count; i++) {
			RelativeLayout commentView = new RelativeLayout(this);
			RelativeLayout.LayoutParams commentViewLayoutParams = new RelativeLayout.LayoutParams(
					ScreenUtil.dpToPx(this, 112), ScreenUtil.dpToPx(this, 75));
			commentView.setLayoutParams(commentViewLayoutParams);
			ImageView userHead = new ImageView(this);
			RelativeLayout.LayoutParams userHeadLayoutParams = new RelativeLayout.LayoutParams(
					ScreenUtil.dpToPx(this, 32), ScreenUtil.dpToPx(this, 32));
			userHeadLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			userHeadLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			userHead.setLayoutParams(userHeadLayoutParams);
			userHead.setBackgroundResource(R.drawable.needle_circle);
			userHead.setImageResource(R.drawable.default_userhead);
			
			ImageView photo = new ImageView(this);
			RelativeLayout.LayoutParams photoLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			// The photo is inset 16 dp from the top left so the 32 dp avatar overlaps its corner.
			photoLayoutParams.leftMargin = ScreenUtil.dpToPx(this, 16);
			photoLayoutParams.topMargin = ScreenUtil.dpToPx(this, 16);
			photo.setLayoutParams(photoLayoutParams);
			photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
			photo.setBackgroundColor(0xffffffff);
			
			ImageView photoFrame = new ImageView(this);
			photoFrame.setLayoutParams(photoLayoutParams);
			photoFrame.setBackgroundResource(R.drawable.timeline_resource_holder_frame);

			// Children draw in order of adding, so the avatar, added second, sits on top of the
			// photo.
			commentView.addView(photo);
			commentView.addView(userHead);
			CommentViewHolder holder = new CommentViewHolder(
					this);
			holder.userHead = userHead;
			holder.photo = photo;

			// The holder on the tag lets bindItem reach the two image views without searching the
			// card.
			commentView.setTag(holder);
			this.commentViews.add(commentView);
			commentView.setVisibility(View.GONE);
			this.commentContainer.addView(commentView);
		}
	}
	
	public Animation createSlideAnimation(Context context, int fromXValue,
			int toXValue) {
		long timesteps = System.currentTimeMillis();
		Random r = new Random(timesteps);

		// y is drawn from 0 up to half the screen height minus the card height, matching the band
		// height. Example: 1920 px tall and 75 dp = 225 px gives 960 - 225 = 735, so y is 0 to
		// 734.
		float yAxis = r.nextInt(ScreenUtil.getScreenHeight(this) / 2 - ScreenUtil.dpToPx(this, 75));
		
		TranslateAnimation trans = new TranslateAnimation(fromXValue, toXValue,
				yAxis, yAxis);
		
		// nextInt(4) gives 0 to 3, so each card takes 6, 7, 8 or 9 seconds to cross.
		int duration = (new Random(System.currentTimeMillis()).nextInt(4) + 6) * 1000;
		trans.setDuration(duration);
		trans.setInterpolator(new LinearInterpolator());
		// Fill-after keeps the card at its off-screen end position once the animation ends.
		trans.setFillAfter(true);

		return trans;
	}
	
	/**
	 * Both references are nulled so that the next loadComments call can schedule a fresh timer and
	 * task.
	 */
	final void stopRefresh() {
		this.scrollPosition = 0;
		
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
			
		if (this.refreshTask != null) {
			this.refreshTask.cancel();
			this.refreshTask = null;
		}
	}
	
	final void openLogin() {
		MyIntent i = new MyIntent(this, "applogin://0");
		// The transition override runs even when no activity was started.
		if (i.launchedActivity == true) startActivity(i);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_right);
	}
	
	final void openCartoonUpload() {
		MyIntent i = new MyIntent(this, "uploadcartoon://" + this.taskId + "/0");
		if (i.launchedActivity == true) startActivity(i);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_right);
	}

	final void openCommentUpload() {
		MyIntent i = new MyIntent(this, "upload4gcomment://" + this.taskId + "/0");
		if (i.launchedActivity == true) startActivity(i);
		overridePendingTransition(R.anim.slide_in_from_right, 0);
	}
	
	public void showSharePopup(){
		View view = ((LayoutInflater)  
                this.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.component_sharepopuplist, null);

		PopupWindow popupWindow = new PopupWindow(this);
		// A background drawable is set so that a touch outside the popup dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(view);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.AnimationPopupMenu);
		
		Button wxButton = (Button)view.findViewById(R.id.wxShareButton);
		Button wxquanButton = (Button)view.findViewById(R.id.wxquanShareButton);
		Button wbButton = (Button)view.findViewById(R.id.wbShareButton);
		
		wxButton.setOnClickListener(new ShareWechatClickListener(this, popupWindow));
		wxquanButton.setOnClickListener(new ShareMomentsClickListener(this, popupWindow));
		wbButton.setOnClickListener(new ShareWeiboClickListener(this, popupWindow));
		
		// The popup fills the window and is anchored at the bottom of the root view of the share
		// buttons.
		popupWindow.showAtLocation(wbButton.getRootView(), Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}



	/**
	 * Share results are ignored: all three PlatformActionListener callbacks are empty.
	 */
	@Override
	public void onCancel(Platform arg0, int arg1) {
		
	}



	@Override
	public void onComplete(Platform arg0, int arg1, HashMap arg2) {
		
	}



	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		// Every card's animation is stopped and the card hidden, so nothing is left mid-slide when
		// the screen comes back.
		for (int i = 0; i < this.commentViews.size(); i ++) {
			this.commentViews.get(i).clearAnimation();
			this.commentViews.get(i).setVisibility(View.GONE);
		}
		
		this.stopRefresh();
		
		// The toggle label is set to the text that onResume replaces when danmaku is enabled.
		TextView t = (TextView)this.findViewById(R.id.activity_photo_detail_danmaku_toggle_text);
		t.setText("开启弹幕");
	}
	@Override 
	protected void onResume() {
		super.onResume();
		// With danmaku disabled, resuming neither fetches comments nor starts the timer.
		if (this.danmakuEnabled){
			this.loadComments();
			TextView t = (TextView)this.findViewById(R.id.activity_photo_detail_danmaku_toggle_text);
			t.setText("关闭弹幕");
		}
	}
}
