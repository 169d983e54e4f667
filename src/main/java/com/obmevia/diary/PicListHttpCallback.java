/*
 * Handles the task's picture list. The reply replaces the task's stored NewPic rows. Once the task
 * has loaded, the pictures are shown and then the comments are requested, so the comments always
 * come after the pictures.
 */
package com.obmevia.diary;

import com.obmevia.model.NewPic;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

/**
 * The task's pictures (td.php): kept as the task's NewPic rows, shown under the header once the
 * task is known, and then the comment map is loaded.
 */
public class PicListHttpCallback extends AjaxCallBack<String> {
    private final DetailPageActivity activity;

    public PicListHttpCallback(DetailPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String t) {
        try {
            NewPic.replaceRows(activity, activity.taskId, t);
        } catch (JSONException e) {
            // A reply that cannot be parsed stops here, so neither the pictures nor the comments
            // load.
            return;
        }
        if (activity.task != null) {
            activity.showPicList(2);
            // This runs only when task is non-null. If the task has not loaded yet, no comments
            // are requested on this path.
            activity.loadComments();
        }
    }
}
