/*
 * Each tap on the retry button runs CommentListAvtivity.loadComments again; the listener keeps no
 * state of its own beyond the activity it calls.
 */
package com.obmevia.diary;

import android.view.View;

/** The retry button after "网络不给力！": loads the comments again. */
public class RetryClickListener implements View.OnClickListener {
    private final CommentListAvtivity activity;

    public RetryClickListener(CommentListAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadComments();
    }
}
