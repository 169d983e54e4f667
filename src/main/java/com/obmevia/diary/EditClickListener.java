/*
 * An empty userId on the app object means nobody is logged in, so the login screen opens;
 * otherwise the popup opens. userId must not be null here.
 */
package com.obmevia.diary;

import android.view.View;

/** The task detail's comment field: the comic / doodle popup, or a login first. */
public class EditClickListener implements View.OnClickListener {
    private final DetailPageActivity activity;

    public EditClickListener(DetailPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.photoApp.userId.equals("")) {
            activity.openLogin();
        } else {
            activity.showPopup();
        }
    }
}
