/*
 * Handles the stage reply for DetailPageActivity2. It also owns showStaged, which
 * TaskStatusCallback reuses. Only saved "True" marks the task and invalidates the repository, but
 * every outcome ends in a toast.
 */
package com.obmevia.diary;

import android.widget.ImageView;
import android.widget.Toast;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/** The "stage" request (ts.php): once followed, the icon says so and the home list reloads on return. */
public class TaskReportCallback extends AjaxCallBack<String> {
    private final DetailPageActivity2 activity;

    public TaskReportCallback(DetailPageActivity2 activity) {
        this.activity = activity;
    }

    /** Shows the task as followed and takes the action off the icon. */
    static void showStaged(DetailPageActivity2 activity) {
        if (activity.task != null) {
            // Only the in-memory task is marked; a null task still gets the icon change.
            activity.task.setSaved("True");
        }
        ImageView stage = (ImageView) activity.findViewById(R.id.activity_photo_detail_stage);
        stage.setImageResource(R.drawable.stage_selected);
        // Removing the listener makes further taps on the icon do nothing.
        stage.setOnClickListener(null);
    }

    @Override
    public void onSuccess(String t) {
        try {
            JSONObject json = new JSONObject(t);
            // Any other saved value, including a missing key, leaves the icon and the repository
            // unchanged.
            if ("True".equals(json.optString("saved"))) {
                showStaged(activity);
                activity.app.getTaskRepository().invalidate();
            }
            // The server's msg is shown whatever saved said; a reply without msg shows an empty
            // toast.
            Toast.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            // Text that is not a JSON object gets the same network toast as a failed request.
            Toast.makeText(activity, "网络不给力！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        Toast.makeText(activity, "网络不给力！", Toast.LENGTH_SHORT).show();
    }
}
