/*
 * An empty userId on the app object means nobody is logged in, so the login screen opens;
 * otherwise the comment upload screen opens. userId must not be null, since equals is called on
 * it.
 */
package com.obmevia.diary;

import android.view.View;

/** The task detail's comment field: the comic editor, or a login first. */
public class CommentInputClickListener implements View.OnClickListener {
    private final DetailPageActivity2 activity;

    public CommentInputClickListener(DetailPageActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.app.userId.equals("")) {
            activity.openLogin();
        } else {
            activity.openCommentUpload();
        }
    }
}
