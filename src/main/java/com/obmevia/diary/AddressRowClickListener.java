/*
 * Opens the feedback screen from the settings page through a MyIntent for the minepagesetting
 * feedback scheme.
 */
package com.obmevia.diary;

import android.view.View;

import com.obmevia.weiget.MyIntent;

/** The last settings row: the feedback screen, the one settings page no other row opens. */
public class AddressRowClickListener implements View.OnClickListener {
    private final MineSettingAvtivity activity;

    public AddressRowClickListener(MineSettingAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MyIntent intent = new MyIntent(activity, "minepagesetting://feedback");
        // The intent is started only when launchedActivity is true after construction; otherwise
        // the tap does nothing.
        if (intent.launchedActivity) {
            activity.startActivity(intent);
        }
    }
}
