/*
 * Builds ShareSDK image parameters from a file path, installs an outcome listener on the Wechat
 * platform and starts the share. The caller's listener takes precedence. The built-in one only
 * shows a toast for success, failure or cancel.
 */
package com.obmevia.share;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/** Shares the pictures the older drawing screens make, as the app shares its own pictures: to WeChat. */
public final class ShareHelper {
    private ShareHelper() {
    }

    /**
     * Shares the image file parts[1] (made for the task parts[0]) to WeChat through ShareSDK. The
     * outcome goes to listener; without one, a toast tells it.
     */
    public static void share(final Context context, String[] parts, PlatformActionListener listener) {
        Platform.ShareParams params = new Platform.ShareParams();
        // parts must have at least two entries. parts[0] is not read here.
        params.setImagePath(parts[1]);
        params.setShareType(Platform.SHARE_IMAGE);
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        // The listener is installed before share is called, so it is in place for this share's
        // outcome.
        wechat.setPlatformActionListener(listener != null ? listener : new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int action) {
                Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
            }
        });
        wechat.share(params);
    }
}
