/*
 * Closes the share popup, then sends the task to WeChat Moments through
 * ShareClickListener.shareTask, with the activity receiving the platform's callbacks.
 */
package com.obmevia.diary;

import android.view.View;
import android.widget.PopupWindow;

import cn.sharesdk.wechat.moments.WechatMoments;

/** The share popup's Moments button. */
public class ShareMomentsClickListener implements View.OnClickListener {
    private final DetailPageActivity2 activity;
    private final PopupWindow popup;

    public ShareMomentsClickListener(DetailPageActivity2 activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
        // Passing the activity here requires DetailPageActivity2 to implement
        // PlatformActionListener.
        ShareClickListener.shareTask(activity.task, WechatMoments.NAME, activity);
    }
}
