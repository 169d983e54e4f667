/*
 * Clears loginSource, then starts authorization on the activity with the Sina Weibo platform from
 * ShareSDK, using authorize.
 */
package com.obmevia.diary;

import android.view.View;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

/** Signs in with Sina Weibo. */
public class LoginWeiboClickListener implements View.OnClickListener {
    private final LoginAvtivity activity;

    public LoginWeiboClickListener(LoginAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loginSource = "";
        activity.authorize(ShareSDK.getPlatform(SinaWeibo.NAME));
    }
}
