package com.obmevia.diary;

import android.view.View;

import com.obmevia.weiget.MyIntent;

/** The nickname row: the nickname screen, whose OK shows the new name (request 3). */
public class NickRowClickListener implements View.OnClickListener {
    private final MineSettingAvtivity activity;

    public NickRowClickListener(MineSettingAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MyIntent intent = new MyIntent(activity, "minepagesetting://nick");
        if (intent.launchedActivity) {
            activity.startActivityForResult(intent, 3);
        }
    }
}
