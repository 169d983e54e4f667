/*
 * Finishes the personal page activity when its close control is clicked, with no result set.
 */
package com.obmevia.diary;

import android.view.View;

/** Closes the personal page. */
public class MineCloseClickListener implements View.OnClickListener {
    private final MineActivity activity;

    public MineCloseClickListener(MineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
