/*
 * Handles a click on the header. An empty userId means nobody is logged in, so the login is opened
 * instead. Otherwise the settings page starts with request code 11, so the result comes back to
 * this activity.
 */
package com.obmevia.diary;

import android.view.View;

import com.obmevia.weiget.MyIntent;

/** The personal page's header: logs in when nobody is, otherwise opens the settings. */
public class MineHeaderClickListener implements View.OnClickListener {
    private final MineActivity activity;

    public MineHeaderClickListener(MineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.app.userId.equals("")) {
            activity.openLogin();
            return;
        }
        MyIntent intent = new MyIntent(activity, "minepage://setting");
        // The settings start only when MyIntent's launchedActivity flag is true.
        if (intent.launchedActivity) {
            activity.startActivityForResult(intent, 11);
        }
    }
}
