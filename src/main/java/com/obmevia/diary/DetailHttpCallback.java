/*
 * Handles the reply to the follow request. A reply whose saved field is the string True marks the
 * task as followed, swaps the follow icon and invalidates the task repository; every reply that
 * parses shows its msg as a toast, while a reply that does not parse and a failed request both
 * show the network error toast.
 */
package com.obmevia.diary;

import android.widget.ImageView;
import android.widget.Toast;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/** The follow request (ts.php): once followed, the icon says so and the home list reloads on return. */
public class DetailHttpCallback extends AjaxCallBack<String> {
    private final DetailPageActivity activity;

    public DetailHttpCallback(DetailPageActivity activity) {
        this.activity = activity;
    }

    /** Shows the task as followed and takes the follow action off the icon. */
    static void showFollowed(DetailPageActivity activity) {
        // A null task skips the model update, and only the icon changes.
        if (activity.task != null) {
            activity.task.setSaved("True");
        }
        ImageView follow = (ImageView) activity.findViewById(R.id.imageView_follow);
        follow.setImageResource(R.drawable.cell_followed_2);
        // With the listener cleared, further taps on the icon do nothing.
        follow.setOnClickListener(null);
    }

    @Override
    public void onSuccess(String t) {
        try {
            JSONObject json = new JSONObject(t);
            // The match is exact and case-sensitive; a missing saved field gives an empty string
            // and counts as not followed.
            if ("True".equals(json.optString("saved"))) {
                showFollowed(activity);
                activity.photoApp.getTaskRepository().invalidate();
            }
            // The msg is shown whether or not the task was saved; a missing msg shows an empty
            // toast.
            Toast.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            Toast.makeText(activity, "网络不给力！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        Toast.makeText(activity, "网络不给力！", Toast.LENGTH_SHORT).show();
    }
}
