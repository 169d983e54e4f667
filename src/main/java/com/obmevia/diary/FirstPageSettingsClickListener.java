/*
 * Builds a MyIntent for the myinfor scheme and starts it only when launchedActivity is set;
 * otherwise the tap has no effect.
 */
package com.obmevia.diary;

import android.view.View;

import com.obmevia.weiget.MyIntent;

/** The home list's settings icon: opens the personal page. */
public class FirstPageSettingsClickListener implements View.OnClickListener {
    private final FirstPageActivity activity;

    public FirstPageSettingsClickListener(FirstPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MyIntent intent = new MyIntent(activity, "myinfor://0");
        if (intent.launchedActivity) {
            activity.startActivity(intent);
        }
    }
}
