/*
 * Calls only finish on the ChoiceImageActivity it holds. Nothing is set as a result here.
 */
package com.obmevia.photo.manhua4panel;

import android.view.View;

/** The template chooser's back button: returns without a choice. */
public class BackClickListener implements View.OnClickListener {
    private final ChoiceImageActivity activity;

    public BackClickListener(ChoiceImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
