package com.obmevia.diary;

import android.view.View;

import com.obmevia.weiget.MyIntent;

/** Row three of the personal page: about us. */
public class MineItemThreeClickListener implements View.OnClickListener {
    private final MineActivity activity;

    public MineItemThreeClickListener(MineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MyIntent intent = new MyIntent(activity, "minepage://aboutus");
        if (intent.launchedActivity) {
            activity.startActivity(intent);
        }
    }
}
