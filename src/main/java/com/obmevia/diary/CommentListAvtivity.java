/*
 * Fetches the comments of one task over HTTP, parses the JSON reply into CommentItem objects and
 * shows them in a pull-to-refresh list. onCreate reads the task id and binds the views, then
 * loadComments shows a spinner and sends a GET whose reply goes to a CommentLoadCallback built
 * with this activity. The container layout holds one view at a time: showLoading, showError and
 * showList each clear it first. The comments list builds up across parses, and begin keeps the
 * paging offset the server last returned.
 */
package com.obmevia.diary;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.obmevia.model.CommentItem;
import com.obmevia.util.ScreenUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class CommentListAvtivity extends Activity {
	private LinearLayout container;
	int taskId;
	int begin;

	PhotoApplication app;
	PullToRefreshListView refreshView;
	CommentAdapter adapter;

	private Handler handler = new CommentHandler(this);
	/**
	 * Raw list of CommentItem: parseComments appends to it and showList reads it, and nothing here
	 * clears it, so later parses add to earlier results.
	 */
	ArrayList comments = new ArrayList();

	/**
	 * Expects an object with an int "begin" and an array "list", and copies each present key of
	 * each entry as a string. It returns the entry count, not the number added: 3 entries with one
	 * already stored returns 3 and adds 2. On bad JSON or a non-object entry it returns 0, but
	 * entries appended before the failure stay.
	 */
	final int parseComments(String result) {
		int ret = 0;
		try {
			JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
			begin = json.getInt("begin");
			JSONArray arrays = json.getJSONArray("list");
			for (int i = 0; i < arrays.length(); i++) {
				JSONObject o = (JSONObject) arrays.get(i);
				CommentItem comment = new CommentItem();
				if (o.has("cid"))
					comment.setCid(o.getString("cid"));
				if (o.has("uid"))
					comment.setUid(o.getString("uid"));
				if (o.has("username"))
					comment.setUsername(o.getString("username"));
				if (o.has("userhead"))
					comment.setUserhead(o.getString("userhead"));
				if (o.has("time"))
					comment.setTime(o.getString("time"));
				if (o.has("image"))
					comment.setImage(o.getString("image"));
				if (o.has("message"))
					comment.setMessage(o.getString("message"));
				if (o.has("local"))
					comment.setLocal(o.getString("local"));
				if (o.has("width"))
					comment.setWidth(o.getString("width"));
				// The height is read from the key "hegiht"; bindItem later parses it as an
				// integer.
				if (o.has("hegiht"))
					comment.setHeight(o.getString("hegiht"));
				if (o.has("stat")) {
					// A JSON null "stat" is stored as an empty string, not as the text getString
					// would give.
					if (o.isNull("stat"))
						comment.setStat("");
					else
						comment.setStat(o.getString("stat"));
				}
				// Duplicates are judged by contains, so by CommentItem's equals.
				if (!comments.contains(comment))
					comments.add(comment);
			}
			ret = arrays.length();
		} catch (JSONException ex) {
		} catch (ClassCastException ex) {
		}

		return ret;
	}

	/**
	 * Sets the content layout, the frame and the photo to the screen width minus 20dp, and hides
	 * the frame.
	 */
	final void bindItem(CommentViewHolder holder, CommentItem record) {
		FinalBitmap fb = FinalBitmap.create(this);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.contentLayout
				.getLayoutParams();
		params.width = ScreenUtil.getScreenWidth(CommentListAvtivity.this)
				- ScreenUtil.dipToPx(CommentListAvtivity.this, 20f);
		holder.contentLayout.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) holder.frame.getLayoutParams();
		params.width = ScreenUtil.getScreenWidth(CommentListAvtivity.this)
				- ScreenUtil.dipToPx(CommentListAvtivity.this, 20f);
		holder.frame.setLayoutParams(params);
		holder.frame.setVisibility(View.GONE);

		// Scale the photo to the available width, keeping its aspect ratio
		ViewGroup.LayoutParams pParams = holder.photo.getLayoutParams();
		// Multiplying before dividing keeps integer precision. With a 1080px screen at density 3,
		// 20dp is 60px, so the width is 1020; a 500x750 record gives 1020*750/500 = 1530. A
		// missing or non-numeric size throws NumberFormatException, and a width of "0" throws
		// ArithmeticException.
		pParams.height = (ScreenUtil.getScreenWidth(CommentListAvtivity.this) - ScreenUtil
				.dipToPx(CommentListAvtivity.this, 20f))
				* Integer.parseInt(record.getHeight())
				/ Integer.parseInt(record.getWidth());
		pParams.width = ScreenUtil.getScreenWidth(CommentListAvtivity.this)
				- ScreenUtil.dipToPx(CommentListAvtivity.this, 20f);
		holder.photo.setLayoutParams(pParams);

		// Only non-local records get their image, avatar, name and time; for local records the
		// holder keeps whatever it showed before.
		if (!record.isLocal()) {
			fb.display(holder.photo, "http://oss.aliyuncs.com/sample-pic/" + record.getImage());
			fb.display(holder.avatar, record.getAvatar());
			holder.avatar.setOnClickListener(new ImageClickListener(this));
			holder.nameView.setText(record.getUsername());
			holder.timeView.setText(record.getTime());
			holder.timeView.setVisibility(View.GONE);
		}
	}

	private void bindViews() {
		ImageButton cancel_btn = (ImageButton) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new BackClickListener(this));
		container = (LinearLayout) findViewById(R.id.container);
	}

	/**
	 * The URL asks for the first page (b=0), with TASK_ID set to the task and STEP set to 5.
	 * app.buildRequestUrl then processes it, and the app cookie is sent as a header.
	 */
	final void loadComments() {
		showLoading();
		String url = "http://www.app-server.example/daily/commenttd.php?source=daily&t=TASK_ID&b=0&s=STEP&r=1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION&sort=2"
				.replaceAll("TASK_ID", String.valueOf(taskId)).replaceAll("STEP", "5");
		url = app.buildRequestUrl(url);

		FinalHttp fh = new FinalHttp();
		fh.addHeader("Cookie", app.getCookie());
		fh.get(url, new CommentLoadCallback(this));
	}

	/**
	 * Builds a new list view on each call, with both ends active: pulling down uses the refresh
	 * labels and pulling up uses the load-more labels, all in white. Each stored comment is
	 * wrapped in a CommentItemView in list order.
	 */
	final void showList() {
		container.removeAllViews();
		refreshView = new PullToRefreshListView(this);
		refreshView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		refreshView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshView.getLoadingLayoutProxy(true, true).setTextColor(ColorStateList.valueOf(Color.WHITE));
		refreshView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.refresh_down));
		refreshView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.refresh_down_ing));
		refreshView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.refresh_down_release));
		refreshView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.loadmore_up));
		refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loadmore_up_ing));
		refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.loadmore_up_release));
		refreshView.setOnRefreshListener(new RefreshListener(this));
		refreshView.setOnLastItemVisibleListener(new LastItemVisibleListener(this));
		ListView photoList = refreshView.getRefreshableView();

		adapter = new CommentAdapter(this, this);
		int pageItemSize = (int) Math.ceil(comments.size());
		for (int i = 0; i < pageItemSize; i++) {
			CommentItem record = new CommentItem();
			if (i < comments.size())
				record = (CommentItem) comments.get(i);
			adapter.add(new CommentItemView(this, record));
		}
		photoList.setAdapter(adapter);

		container.addView(refreshView);
	}

	public void showLoading() {
		ProgressBar bar = new ProgressBar(this);
		container.removeAllViews();
		// The bar is added before its layout params are read, because addView gives it the
		// LinearLayout params that the cast on the next line needs.
		container.addView(bar);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bar
				.getLayoutParams();
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		params.width = 100;
		params.gravity = Gravity.CENTER;
		bar.setLayoutParams(params);
	}

	/**
	 * The retry layout is inflated without a parent, so it gets match-parent params explicitly.
	 * Its button gets a RetryClickListener, and a long toast is shown.
	 */
	public void showError() {
		container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.retry, null);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);

		ImageButton retryBtn = (ImageButton) layout.findViewById(R.id.retry_btn);
		retryBtn.setOnClickListener(new RetryClickListener(this));

		container.addView(layout);

		Toast.makeText(this, "网络不给力！", Toast.LENGTH_LONG).show();
	}

	/**
	 * setContentView must come before bindViews so findViewById finds the views. app must be set
	 * before loadComments uses it. With no "taskid" extra the id is 0.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_layout);
		app = (PhotoApplication) getApplicationContext();
		taskId = getIntent().getIntExtra("taskid", 0);
		bindViews();
		loadComments();
	}
}
