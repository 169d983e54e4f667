/*
 * Finishes the about-us activity when its back button is clicked, which returns to the screen that
 * opened it.
 */
package com.obmevia.diary;

import android.view.View;

/** The about-us screen's back button. */
public class MineAboutUsBackClickListener implements View.OnClickListener {
    private final MineAboutUsAvtivity activity;

    public MineAboutUsBackClickListener(MineAboutUsAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
