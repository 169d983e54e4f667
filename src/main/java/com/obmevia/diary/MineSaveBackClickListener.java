/*
 * Finishes the saved-tasks activity when its back button is clicked, with no result set.
 */
package com.obmevia.diary;

import android.view.View;

/** The saved list's back button. */
public class MineSaveBackClickListener implements View.OnClickListener {
    private final MineSaveAvtivity activity;

    public MineSaveBackClickListener(MineSaveAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
