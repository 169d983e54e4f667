/*
 * Starts the register screen for a result with request code 0, and only when launchedActivity is
 * set.
 */
package com.obmevia.diary;

import android.view.View;

import com.obmevia.weiget.MyIntent;

/** Opens the register screen; a successful registration comes back with request code 0. */
public class LoginRegisterClickListener implements View.OnClickListener {
    private final LoginAvtivity activity;

    public LoginRegisterClickListener(LoginAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MyIntent intent = new MyIntent(activity, "appregister://0");
        if (intent.launchedActivity) {
            // startActivityForResult, unlike startActivity in the other listeners, lets the login
            // screen receive the registration's outcome.
            activity.startActivityForResult(intent, 0);
        }
    }
}
