/*
 * Reads the follow-state reply for DetailPageActivity. When saved is exactly "True", it applies
 * DetailHttpCallback.showFollowed. Any other value, a missing key or unparsable text leaves the
 * icon as the cached task set it.
 */
package com.obmevia.diary;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/** Whether the user follows the task (ti.php): a followed task shows the followed icon. */
public class UserTaskHttpCallback extends AjaxCallBack<String> {
    private final DetailPageActivity activity;

    public UserTaskHttpCallback(DetailPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String t) {
        try {
            if ("True".equals(new JSONObject(t).optString("saved"))) {
                DetailHttpCallback.showFollowed(activity);
            }
        } catch (JSONException e) {
            // no answer: the icon stays as the cached task says
        }
    }
}
