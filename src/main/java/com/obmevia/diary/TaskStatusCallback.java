/*
 * Reads the follow-state reply for DetailPageActivity2. When saved is exactly "True", it applies
 * TaskReportCallback.showStaged. Any other value or a missing key leaves the icon alone.
 */
package com.obmevia.diary;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/** Whether the user follows the task (ti.php): a followed task shows the selected "stage" icon. */
public class TaskStatusCallback extends AjaxCallBack<String> {
    private final DetailPageActivity2 activity;

    public TaskStatusCallback(DetailPageActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String t) {
        try {
            if ("True".equals(new JSONObject(t).optString("saved"))) {
                // showStaged also clears the icon's click listener, so a followed task cannot be
                // staged again from this screen.
                TaskReportCallback.showStaged(activity);
            }
        } catch (JSONException e) {
            // no answer: the icon stays as the cached task says
        }
    }
}
