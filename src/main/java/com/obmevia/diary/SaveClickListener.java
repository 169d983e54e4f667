/*
 * Sends a tap on the follow icon down one of two paths, chosen by the login state held in the
 * application's userId.
 */
package com.obmevia.diary;

import android.view.View;

/** The task detail's follow icon: saves the task for the user, or asks for a login first. */
public class SaveClickListener implements View.OnClickListener {
    private final DetailPageActivity activity;

    public SaveClickListener(DetailPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // An empty userId counts as logged out and opens login; any other value goes straight to
        // requestTaskInfo.
        if (activity.photoApp.userId.equals("")) {
            activity.openLogin();
        } else {
            activity.requestTaskInfo();
        }
    }
}
