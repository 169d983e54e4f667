/*
 * Sends a tap on the stage icon down one of two paths, chosen by the login state held in the
 * application's userId.
 */
package com.obmevia.diary;

import android.view.View;

/** The task detail's "stage" icon: saves the task for the user, or asks for a login first. */
public class StageClickListener implements View.OnClickListener {
    private final DetailPageActivity2 activity;

    public StageClickListener(DetailPageActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // An empty userId counts as logged out and opens login; otherwise sendTaskReport is called
        // straight away.
        if (activity.app.userId.equals("")) {
            activity.openLogin();
        } else {
            activity.sendTaskReport();
        }
    }
}
