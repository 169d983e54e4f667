/*
 * Adds the reply's tasks to the activity's dataStore, then shows the content. A JSONException
 * while adding shows the network error panel, and a failed request shows the same panel.
 */
package com.obmevia.diary;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

/** The home list's tasks: into the task cache and onto the screen; without them, the retry panel. */
public class FirstPageLoadCallback extends AjaxCallBack<String> {
    private final FirstPageActivity activity;

    public FirstPageLoadCallback(FirstPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String t) {
        try {
            activity.dataStore.addTasks(t);
        } catch (JSONException e) {
            activity.showNetworkError();
            // Returning here keeps showContent from running for a reply that did not parse.
            return;
        }
        activity.showContent();
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        activity.showNetworkError();
    }
}
