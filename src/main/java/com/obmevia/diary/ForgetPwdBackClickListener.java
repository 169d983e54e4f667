/*
 * Finishes the forgotten-password screen when its back button is tapped, returning to the screen
 * below it.
 */
package com.obmevia.diary;

import android.view.View;

/** The forgotten-password screen's back button. */
public class ForgetPwdBackClickListener implements View.OnClickListener {
    private final ForgetPwdAvtivity activity;

    public ForgetPwdBackClickListener(ForgetPwdAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
