/*
 * Closes whichever activity it was built with; the two constructors accept only
 * DetailPageActivity2 or CommentListAvtivity, while the field keeps the plain Activity type so one
 * onClick serves both.
 */
package com.obmevia.diary;

import android.app.Activity;
import android.view.View;

/** The back button of the task detail (DetailPageActivity2) and of the comment list. */
public class BackClickListener implements View.OnClickListener {
    private final Activity activity;

    public BackClickListener(DetailPageActivity2 activity) {
        this.activity = activity;
    }

    public BackClickListener(CommentListAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
