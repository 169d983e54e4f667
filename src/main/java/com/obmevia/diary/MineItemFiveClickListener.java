package com.obmevia.diary;

import android.view.View;

import com.obmevia.weiget.MyIntent;

/** Row five of the personal page: about the app. */
public class MineItemFiveClickListener implements View.OnClickListener {
    private final MineActivity activity;

    public MineItemFiveClickListener(MineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MyIntent intent = new MyIntent(activity, "minepage://aboutapp");
        if (intent.launchedActivity) {
            activity.startActivity(intent);
        }
    }
}
