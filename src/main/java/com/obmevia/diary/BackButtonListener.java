/*
 * Finishes the DetailPageActivity it was built with, so the screen below it in the back stack
 * shows again.
 */
package com.obmevia.diary;

import android.view.View;

/** The task detail's back button. */
public class BackButtonListener implements View.OnClickListener {
    private final DetailPageActivity activity;

    public BackButtonListener(DetailPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
