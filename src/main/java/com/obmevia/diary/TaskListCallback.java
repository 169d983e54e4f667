/*
 * Passes a fetched task reply into the application's task repository, then has DetailPageActivity2
 * reload its task and, if it now has one, continue loading the page.
 */
package com.obmevia.diary;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

/** A task not yet cached (tl.php): into the task cache, then its texts and cover, then its page. */
public class TaskListCallback extends AjaxCallBack<String> {
    private final DetailPageActivity2 activity;

    public TaskListCallback(DetailPageActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String t) {
        try {
            // A reply that addTasks cannot parse stops here, and the activity is not reloaded.
            activity.app.getTaskRepository().addTasks(t);
        } catch (JSONException e) {
            return;
        }
        activity.reloadTask();
        // task can still be null after reloadTask, and loadPage(2) is then skipped.
        if (activity.task != null) {
            activity.loadPage(2);
        }
    }
}
