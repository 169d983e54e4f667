/*
 * Closes the share popup, then sends the task to Sina Weibo through ShareClickListener.shareTask,
 * with the activity receiving the platform's callbacks.
 */
package com.obmevia.diary;

import android.view.View;
import android.widget.PopupWindow;

import cn.sharesdk.sina.weibo.SinaWeibo;

/** The share popup's Weibo button. */
public class ShareWeiboClickListener implements View.OnClickListener {
    private final DetailPageActivity2 activity;
    private final PopupWindow popup;

    public ShareWeiboClickListener(DetailPageActivity2 activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
        // Passing the activity here requires DetailPageActivity2 to implement
        // PlatformActionListener.
        ShareClickListener.shareTask(activity.task, SinaWeibo.NAME, activity);
    }
}
