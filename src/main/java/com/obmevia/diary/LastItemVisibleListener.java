/*
 * Called by the pull-to-refresh list each time its last item comes into view; every call shows the
 * loadmore_up string as a short toast and loads nothing by itself.
 */
package com.obmevia.diary;

import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** At the end of the comment list: tells the user that pulling up loads more. */
public class LastItemVisibleListener implements PullToRefreshBase.OnLastItemVisibleListener {
    private final CommentListAvtivity activity;

    public LastItemVisibleListener(CommentListAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        Toast.makeText(activity, activity.getString(R.string.loadmore_up), Toast.LENGTH_SHORT).show();
    }
}
