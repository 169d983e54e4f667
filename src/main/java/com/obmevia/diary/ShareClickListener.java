/*
 * Serves the share icon of both detail screens, and whichever constructor ran picks the path,
 * since only one of detail and detail2 is ever set. DetailPageActivity2 hands off to its own
 * popup. DetailPageActivity gets an AlertDialog whose item index picks a platform name. Both
 * routes end in shareTask, which builds a text-only ShareSDK share and sends it.
 */
package com.obmevia.diary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.obmevia.model.NewTask;

/**
 * The task detail's share icon: DetailPageActivity2 opens its share popup, DetailPageActivity
 * offers the same three platforms in a list.
 */
public class ShareClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    /**
     * Indexed by the dialog's item position, so the order must match the three labels built in
     * onClick, and each label needs a name here at the same index.
     */
    private static final String[] PLATFORMS = {Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME};
    private DetailPageActivity detail;
    private DetailPageActivity2 detail2;

    public ShareClickListener(DetailPageActivity activity) {
        detail = activity;
    }

    public ShareClickListener(DetailPageActivity2 activity) {
        detail2 = activity;
    }

    /** Shares the task's subject and description to the named platform. */
    static void shareTask(NewTask task, String platform, PlatformActionListener listener) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_TEXT);
        // With a null task the share still goes out, carrying only the text share type.
        if (task != null) {
            params.setTitle(task.getSubject());
            // The subject is used twice, as the title and as the first line of the text; e.g.
            // subject "A" and description "B" give the text "A\nB".
            params.setText(task.getSubject() + "\n" + task.getDescription());
        }
        Platform p = ShareSDK.getPlatform(platform);
        p.setPlatformActionListener(listener);
        p.share(params);
    }

    @Override
    public void onClick(View v) {
        if (detail2 != null) {
            detail2.showSharePopup();
        } else {
            new AlertDialog.Builder(detail).setTitle("分享到").setItems(new String[]{"微信好友", "朋友圈", "新浪微博"}, this).show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reached only through the dialog built in onClick, which exists only when detail is set;
        // with a null listener nothing receives the share's outcome.
        shareTask(detail.task, PLATFORMS[which], null);
    }
}
