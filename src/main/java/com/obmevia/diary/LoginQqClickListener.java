/*
 * Clears loginSource, then starts authorization on the activity with the QQ platform from
 * ShareSDK.
 */
package com.obmevia.diary;

import android.view.View;

import cn.sharesdk.framework.ShareSDK;

/** Signs in with QQ. */
public class LoginQqClickListener implements View.OnClickListener {
    private final LoginAvtivity activity;

    public LoginQqClickListener(LoginAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Reset before every attempt, so each authorization begins with an empty loginSource.
        activity.loginSource = "";
        activity.authorize(ShareSDK.getPlatform("QQ"));
    }
}
