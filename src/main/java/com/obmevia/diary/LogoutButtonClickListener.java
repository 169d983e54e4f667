/*
 * Builds a logoutbtn MyIntent without starting it, then finishes the settings screen with an OK
 * result, so the caller sees that a logout took place.
 */
package com.obmevia.diary;

import android.view.View;

import com.obmevia.weiget.MyIntent;

/** Logs out and returns OK, so the personal page shows nobody. */
public class LogoutButtonClickListener implements View.OnClickListener {
    private final MineSettingAvtivity activity;

    public LogoutButtonClickListener(MineSettingAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new MyIntent(activity, "logoutbtn://0");
        activity.finishWithOk();
    }
}
