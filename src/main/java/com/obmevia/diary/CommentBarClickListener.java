/*
 * An empty userId on the app object means nobody is logged in, so the login screen opens;
 * otherwise the cartoon upload screen opens. userId must not be null, since equals is called on
 * it.
 */
package com.obmevia.diary;

import android.view.View;

/** The task detail's comment bar around the field: the doodle screen, or a login first. */
public class CommentBarClickListener implements View.OnClickListener {
    private final DetailPageActivity2 activity;

    public CommentBarClickListener(DetailPageActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.app.userId.equals("")) {
            activity.openLogin();
        } else {
            activity.openCartoonUpload();
        }
    }
}
