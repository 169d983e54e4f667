/*
 * Finishes the login screen when its back button is tapped, returning to the screen below it
 * without a result.
 */
package com.obmevia.diary;

import android.view.View;

/** The login screen's back button. */
public class LoginBackClickListener implements View.OnClickListener {
    private final LoginAvtivity activity;

    public LoginBackClickListener(LoginAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
