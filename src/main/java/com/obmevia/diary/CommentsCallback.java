/*
 * After the comments are parsed, starts the repeating tile refresh only when tiles are enabled and
 * no timer exists yet, so a second reply does not start a second timer.
 */
package com.obmevia.diary;

import java.util.Timer;

import net.tsz.afinal.http.AjaxCallBack;

/** The sliding comments: parsed (with the count), then the tiles start, one a second. */
public class CommentsCallback extends AjaxCallBack<String> {
    private final DetailPageActivity2 activity;

    public CommentsCallback(DetailPageActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String t) {
        activity.parseComments(t);
        if (activity.danmakuEnabled && activity.timer == null) {
            activity.timer = new Timer();
            activity.refreshTask = activity.createRefreshTask();
            // First tick after 1000 ms, then one every 1000 ms.
            activity.timer.schedule(activity.refreshTask, 1000L, 1000L);
        }
    }
}
