/*
 * Finishes the phone screen when its back button is clicked, with no result set and the typed
 * number discarded.
 */
package com.obmevia.diary;

import android.view.View;

/** The phone screen's back button. */
public class MineSettingPhoneBackClickListener implements View.OnClickListener {
    private final MineSettingPhoneActivity activity;

    public MineSettingPhoneBackClickListener(MineSettingPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
