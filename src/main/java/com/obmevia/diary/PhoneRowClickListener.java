package com.obmevia.diary;

import android.view.View;

import com.obmevia.weiget.MyIntent;

/** The phone row: the phone screen, whose OK shows the new number (request 4). */
public class PhoneRowClickListener implements View.OnClickListener {
    private final MineSettingAvtivity activity;

    public PhoneRowClickListener(MineSettingAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MyIntent intent = new MyIntent(activity, "minepagesetting://phone");
        if (intent.launchedActivity) {
            activity.startActivityForResult(intent, 4);
        }
    }
}
