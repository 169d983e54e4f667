/*
 * Finishes the nickname screen when its back button is clicked, with no result set and the typed
 * nickname discarded.
 */
package com.obmevia.diary;

import android.view.View;

/** The nickname screen's back button. */
public class MineSettingNickBackClickListener implements View.OnClickListener {
    private final MineSettingNickActivity activity;

    public MineSettingNickBackClickListener(MineSettingNickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
