/*
 * Builds a showcomment intent carrying the activity's taskId and starts it only when
 * launchedActivity is set.
 */
package com.obmevia.diary;

import android.view.View;

import com.obmevia.weiget.MyIntent;

/** The comment count: opens the task's comment list. */
public class DanmakuCountClickListener implements View.OnClickListener {
    private final DetailPageActivity2 activity;

    public DanmakuCountClickListener(DetailPageActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MyIntent intent = new MyIntent(activity, "showcomment://" + activity.taskId);
        if (intent.launchedActivity) {
            activity.startActivity(intent);
        }
    }
}
