/*
 * Handles the saved-tasks request. On success each task returned by the activity's
 * dataStore.addTasks is marked saved and written to the local FinalDb. After success or failure,
 * showList is called with the screen width, so the screen is drawn either way.
 */
package com.obmevia.diary;

import com.obmevia.model.NewTask;
import com.obmevia.util.ScreenUtil;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

/** The user's saved tasks: kept (saved 'True') in the local store and in the task cache, then shown. */
public class MineSaveLoadCallback extends AjaxCallBack<String> {
    private final MineSaveAvtivity activity;

    public MineSaveLoadCallback(MineSaveAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String t) {
        FinalDb db = FinalDb.create(activity);
        try {
            // Only addTasks can throw JSONException here, and it throws before the loop starts, so
            // a bad reply stores nothing.
            for (NewTask task : activity.dataStore.addTasks(t)) {
                task.setSaved("True");
                db.save(task);
            }
        } catch (JSONException e) {
            // not a list: nothing saved to show
        }
        activity.showList(ScreenUtil.getScreenWidth(activity));
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        // A failed request skips storing, but the list is still drawn at full screen width.
        activity.showList(ScreenUtil.getScreenWidth(activity));
    }
}
