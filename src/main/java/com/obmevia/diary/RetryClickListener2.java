/*
 * Each tap on the retry button runs CommentListAvtivity2.loadComments again; the listener keeps no
 * state of its own beyond the activity it calls.
 */
package com.obmevia.diary;

import android.view.View;

/** The retry button after "网络不给力！": loads the comments again. */
public class RetryClickListener2 implements View.OnClickListener {
    private final CommentListAvtivity2 activity;

    public RetryClickListener2(CommentListAvtivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadComments();
    }
}
