/*
 * Finishes the password screen when its back button is clicked, with no result set and both typed
 * passwords discarded.
 */
package com.obmevia.diary;

import android.view.View;

/** The password screen's back button. */
public class MineSettingResetBackClickListener implements View.OnClickListener {
    private final MineSettingResetActivity activity;

    public MineSettingResetBackClickListener(MineSettingResetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
