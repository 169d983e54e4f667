package com.obmevia.diary;

import android.view.View;

import com.obmevia.weiget.MyIntent;

/** Row two of the personal page: feedback, after a login when nobody is logged in. */
public class MineItemTwoClickListener implements View.OnClickListener {
    private final MineActivity activity;

    public MineItemTwoClickListener(MineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.app.userId.equals("")) {
            activity.openLogin();
            return;
        }
        MyIntent intent = new MyIntent(activity, "minepage://feedback");
        if (intent.launchedActivity) {
            activity.startActivity(intent);
        }
    }
}
