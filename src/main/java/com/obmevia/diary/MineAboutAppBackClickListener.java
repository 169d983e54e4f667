/*
 * Finishes the about-the-app activity when its back button is clicked, which returns to the screen
 * that opened it.
 */
package com.obmevia.diary;

import android.view.View;

/** The about-the-app screen's back button. */
public class MineAboutAppBackClickListener implements View.OnClickListener {
    private final MineAboutAPPAvtivity activity;

    public MineAboutAppBackClickListener(MineAboutAPPAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
