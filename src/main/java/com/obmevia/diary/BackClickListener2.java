/*
 * Finishes the CommentListAvtivity2 it was built with when the back button is tapped; it keeps no
 * other state.
 */
package com.obmevia.diary;

import android.view.View;

/** The comment list's back button. */
public class BackClickListener2 implements View.OnClickListener {
    private final CommentListAvtivity2 activity;

    public BackClickListener2(CommentListAvtivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
