/*
 * Clears loginSource and authorizes the WeChat platform through authorizeWithoutSso, whereas the
 * QQ and Weibo listeners call authorize.
 */
package com.obmevia.diary;

import android.view.View;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/** Signs in with WeChat, which goes through the WeChat app. */
public class LoginWechatClickListener implements View.OnClickListener {
    private final LoginAvtivity activity;

    public LoginWechatClickListener(LoginAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loginSource = "";
        activity.authorizeWithoutSso(ShareSDK.getPlatform(Wechat.NAME));
    }
}
