package com.obmevia.diary;

import android.view.View;

import com.obmevia.weiget.MyIntent;

/** The personal page's settings icon: opens the settings, which report back with RESULT_OK. */
public class MineSettingsClickListener implements View.OnClickListener {
    private final MineActivity activity;

    public MineSettingsClickListener(MineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MyIntent intent = new MyIntent(activity, "minepage://setting");
        if (intent.launchedActivity) {
            activity.startActivityForResult(intent, 11);
        }
    }
}
