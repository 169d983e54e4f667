/*
 * Finishes the feedback activity when its back button is clicked and sends nothing, whatever has
 * been typed.
 */
package com.obmevia.diary;

import android.view.View;

/** The feedback screen's back button. */
public class MineFeedbackBackClickListener implements View.OnClickListener {
    private final MineFeedbackActivity activity;

    public MineFeedbackBackClickListener(MineFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
