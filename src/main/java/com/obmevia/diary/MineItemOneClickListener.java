package com.obmevia.diary;

import android.view.View;

import com.obmevia.weiget.MyIntent;

/** Row one of the personal page: the saved tasks, after a login when nobody is logged in. */
public class MineItemOneClickListener implements View.OnClickListener {
    private final MineActivity activity;

    public MineItemOneClickListener(MineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.app.userId.equals("")) {
            activity.openLogin();
            return;
        }
        MyIntent intent = new MyIntent(activity, "minepage://save");
        if (intent.launchedActivity) {
            activity.startActivity(intent);
        }
    }
}
