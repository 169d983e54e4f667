/*
 * Handles a click on the settings back button. It calls finishWithOk instead of finish, so the
 * screen that opened the settings always receives a result.
 */
package com.obmevia.diary;

import android.view.View;

/** The settings' back button: returns OK so the personal page redraws what was changed. */
public class MineSettingBackClickListener implements View.OnClickListener {
    private final MineSettingAvtivity activity;

    public MineSettingBackClickListener(MineSettingAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishWithOk();
    }
}
