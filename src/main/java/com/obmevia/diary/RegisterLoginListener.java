/*
 * Finishes the register activity without a result, which returns the user to the login screen that
 * opened it.
 */
package com.obmevia.diary;

import android.view.View;

/** "Already have an account": back to the login screen that opened the register screen. */
public class RegisterLoginListener implements View.OnClickListener {
    private final RegisterAvtivity activity;

    public RegisterLoginListener(RegisterAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
