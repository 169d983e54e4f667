/*
 * Builds a MyIntent for the appforgetpwd scheme and starts it only when launchedActivity is set;
 * otherwise the tap does nothing.
 */
package com.obmevia.diary;

import android.view.View;

import com.obmevia.weiget.MyIntent;

/** Opens the forgotten-password screen. */
public class LoginForgetClickListener implements View.OnClickListener {
    private final LoginAvtivity activity;

    public LoginForgetClickListener(LoginAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MyIntent intent = new MyIntent(activity, "appforgetpwd://0");
        if (intent.launchedActivity) {
            activity.startActivity(intent);
        }
    }
}
