/*
 * Fetches a task's comments over HTTP, stores each as a Map of string fields, and hands them to a
 * CommentListView that builds the list widget. onCreate binds the views and calls loadComments,
 * which shows a spinner and sends a GET whose reply goes to a CommentLoadCallback2. showLoading,
 * showError and showList each clear the shared container before adding their view.
 */
package com.obmevia.diary;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.obmevia.weiget.CommentListView;
import com.obmevia.weiget.CommentListWidget;

public class CommentListAvtivity2 extends Activity {
	private LinearLayout container;
	private int taskId;
	PhotoApplication app;
	private int begin;

	/**
	 * Built with this activity and passed to CommentListView in showList.
	 */
	private Handler handler = new CommentListHandler(this);
	
	private ArrayList comments = new ArrayList();

	/**
	 * Each entry becomes a map keyed by the JSON keys as they stand, "hegiht" included. Every
	 * entry is appended, with no duplicate check. Bad JSON or a non-object entry stops parsing
	 * silently, and earlier entries stay in the list.
	 */
	final void parseComments(String result) {
		try {
			JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
			begin = json.getInt("begin");
			JSONArray arrays = json.getJSONArray("list");
			for (int i = 0; i < arrays.length(); i++) {
				JSONObject o = (JSONObject) arrays.get(i);
				Map comment = new HashMap();
				if (o.has("cid"))
					comment.put("cid", o.getString("cid"));
				if (o.has("uid"))
					comment.put("uid", o.getString("uid"));
				if (o.has("username"))
					comment.put("username", o.getString("username"));
				if (o.has("userhead"))
					comment.put("userhead", o.getString("userhead"));
				if (o.has("time"))
					comment.put("time", o.getString("time"));
				if (o.has("image"))
					comment.put("image", o.getString("image"));
				if (o.has("message"))
					comment.put("message", o.getString("message"));
				if (o.has("local"))
					comment.put("local", o.getString("local"));
				if (o.has("width"))
					comment.put("width", o.getString("width"));
				if (o.has("hegiht"))
					comment.put("hegiht", o.getString("hegiht"));
				if (o.has("stat")) {
					if (o.isNull("stat"))
						comment.put("stat", "");
					else
						comment.put("stat", o.getString("stat"));
				}
				comments.add(comment);
			}
		} catch (JSONException ex) {
		} catch (ClassCastException ex) {
		}
	}

	private void bindViews() {
		ImageButton cancel_btn = (ImageButton) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new BackClickListener2(this));
		container = (LinearLayout) findViewById(R.id.container);
	}

	final void loadComments() {
		showLoading();
		// Only TASK_ID is replaced here. The other placeholders, STEP included, go to
		// app.buildRequestUrl unchanged.
		String url = "http://www.app-server.example/daily/commenttd.php?source=daily&t=TASK_ID&b=0&s=STEP&r=1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION&sort=2"
				.replaceAll("TASK_ID", String.valueOf(taskId));
		url = app.buildRequestUrl(url);

		FinalHttp fh = new FinalHttp();
		fh.addHeader("Cookie", app.getCookie());
		fh.get(url, new CommentLoadCallback2(this));
	}

	/**
	 * The widget gets the current comments, the last begin offset, the task id and the handler. It
	 * is built with two null arguments.
	 */
	final void showList() {
		container.removeAllViews();
		CommentListWidget commentListView = new CommentListView(this, handler, comments, begin, taskId)
				.build(null, null);
		container.addView(commentListView);
	}

	public void showLoading() {
		ProgressBar bar = new ProgressBar(this);
		container.removeAllViews();
		container.addView(bar);
		// The cast works only because the bar was just added to the LinearLayout container.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bar.getLayoutParams();
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		params.width = 100;
		params.gravity = Gravity.CENTER;
		bar.setLayoutParams(params);
	}

	/**
	 * The retry view fills the container. Its button gets a RetryClickListener2, and a long toast
	 * is shown.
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
		retryBtn.setOnClickListener(new RetryClickListener2(this));

		container.addView(layout);

		Toast.makeText(this, "网络不给力！", Toast.LENGTH_LONG).show();
	}

	/**
	 * The content view must be set before bindViews looks up its views. With no "taskid" extra the
	 * id is 0.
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
