/*
 * Handles the task's picture list. The reply replaces the task's stored NewPic rows, and the page
 * view is built only when the task itself has already loaded.
 */
package com.obmevia.diary;

import com.obmevia.model.NewPic;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

/** The task's pictures (td.php): kept as the task's NewPic rows and shown (then the comments slide) once the task is known. */
public class PageLoadCallback extends AjaxCallBack<String> {
    private final DetailPageActivity2 activity;

    public PageLoadCallback(DetailPageActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String t) {
        try {
            NewPic.replaceRows(activity, activity.taskId, t);
        } catch (JSONException e) {
            // A reply that cannot be parsed ends the handling, and nothing is shown.
            return;
        }
        // When task is still null, the rows are stored but no view is built here.
        if (activity.task != null) {
            activity.showPageView(2);
        }
    }
}
