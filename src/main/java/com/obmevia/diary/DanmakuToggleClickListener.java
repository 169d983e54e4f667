/*
 * The activity's danmakuEnabled flag decides each click's direction. Turning off clears the flag,
 * stops the refresh, and clears the animation of every tile and hides it; turning on sets the flag
 * and reloads the comments, and the comments callback checks that flag before it starts the timer.
 */
package com.obmevia.diary;

import android.view.View;
import android.widget.TextView;

/** Turns the sliding comment tiles off (stops and hides them) or on (loads and starts them). */
public class DanmakuToggleClickListener implements View.OnClickListener {
    private final DetailPageActivity2 activity;

    public DanmakuToggleClickListener(DetailPageActivity2 activity) {
        this.activity = activity;
    }

    /** Stops the tiles and hides them; the label offers to turn them on. */
    static void turnOff(DetailPageActivity2 activity) {
        // Clearing the flag first means a comments reply that arrives later does not start the
        // timer again, since CommentsCallback requires the flag.
        activity.danmakuEnabled = false;
        activity.stopRefresh();
        for (View tile : activity.commentViews) {
            // clearAnimation stops a tile mid-slide before it is hidden.
            tile.clearAnimation();
            tile.setVisibility(View.GONE);
        }
        ((TextView) activity.findViewById(R.id.activity_photo_detail_danmaku_toggle_text)).setText("开启弹幕");
    }

    @Override
    public void onClick(View v) {
        if (activity.danmakuEnabled) {
            turnOff(activity);
        } else {
            // Set before loadComments so the reply's callback sees the tiles as enabled and starts
            // the timer.
            activity.danmakuEnabled = true;
            activity.loadComments();
            ((TextView) activity.findViewById(R.id.activity_photo_detail_danmaku_toggle_text)).setText("关闭弹幕");
        }
    }
}
