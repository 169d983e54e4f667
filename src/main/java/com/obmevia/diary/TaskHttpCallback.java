/*
 * Passes a fetched task reply into the application's task repository, then has DetailPageActivity
 * reload its task and, if it now has one, continue loading the detail.
 */
package com.obmevia.diary;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

/** A task not yet cached (tl.php): into the task cache, then its texts and cover, then its pictures. */
public class TaskHttpCallback extends AjaxCallBack<String> {
    private final DetailPageActivity activity;

    public TaskHttpCallback(DetailPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String t) {
        try {
            // A reply that addTasks cannot parse stops here, and the activity is not reloaded.
            activity.photoApp.getTaskRepository().addTasks(t);
        } catch (JSONException e) {
            return;
        }
        activity.reloadTask();
        // task can still be null after reloadTask, and loadDetail(2) is then skipped.
        if (activity.task != null) {
            activity.loadDetail(2);
        }
    }
}
