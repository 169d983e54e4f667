/*
 * Opens the password screen from a settings row through MyIntent, as a request for a result, so
 * the settings activity gets the screen's outcome back under request code 5.
 */
package com.obmevia.diary;

import android.view.View;

import com.obmevia.weiget.MyIntent;

/** The password row: the password screen, whose OK logs out and closes the settings (request 5). */
public class ResetRowClickListener implements View.OnClickListener {
    private final MineSettingAvtivity activity;

    public ResetRowClickListener(MineSettingAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MyIntent intent = new MyIntent(activity, "minepagesetting://reset");
        // Nothing starts when MyIntent reports launchedActivity false.
        if (intent.launchedActivity) {
            activity.startActivityForResult(intent, 5);
        }
    }
}
