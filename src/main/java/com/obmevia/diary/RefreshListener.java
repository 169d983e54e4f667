/*
 * Connects the comment list's pull gestures to loading. Pulling down calls the activity's
 * loadComments. Pulling up builds a paged commenttd.php request from the activity's taskId and
 * begin and sends it with the app's cookie, and the reply goes to a CommentLoadCallback.
 */
package com.obmevia.diary;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import net.tsz.afinal.FinalHttp;

/** Pulling the comment list: down loads the first comments again, up loads the next ones. */
public class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private final CommentListAvtivity activity;

    public RefreshListener(CommentListAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
        activity.loadComments();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
        // Only TASK_ID and BEGIN are filled here, so taskId 42 and begin 10 give t=42&b=10. s=5
        // fixes the page size. The other upper-case placeholders reach buildRequestUrl unchanged.
        String url = "http://www.app-server.example/daily/commenttd.php?source=daily&t=TASK_ID&b=BEGIN&s=5&r=1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION&sort=2"
                .replaceAll("TASK_ID", String.valueOf(activity.taskId)).replaceAll("BEGIN", String.valueOf(activity.begin));
        FinalHttp fh = new FinalHttp();
        // The session cookie goes with every page request, so the reply matches the logged-in
        // user.
        fh.addHeader("Cookie", activity.app.getCookie());
        fh.get(activity.app.buildRequestUrl(url), new CommentLoadCallback(activity));
    }
}
