/*
 * Closes the share popup, then sends the task to WeChat friends through
 * ShareClickListener.shareTask, with the activity receiving the platform's callbacks.
 */
package com.obmevia.diary;

import android.view.View;
import android.widget.PopupWindow;

import cn.sharesdk.wechat.friends.Wechat;

/** The share popup's WeChat button. */
public class ShareWechatClickListener implements View.OnClickListener {
    private final DetailPageActivity2 activity;
    private final PopupWindow popup;

    public ShareWechatClickListener(DetailPageActivity2 activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
        // Passing the activity here requires DetailPageActivity2 to implement
        // PlatformActionListener.
        ShareClickListener.shareTask(activity.task, Wechat.NAME, activity);
    }
}
