// Stand-in for ShareSDK's WeChat callback activity (cn.sharesdk.wechat.utils.WechatHandlerActivity), written for this project: no WeChat here, so it reads no message and closes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's wxapi.WXEntryActivity, the screen WeChat returns to. With no WeChat to talk
 * to, it closes at once; the message hooks stay for subclasses.
 */
public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stub never calls the two hooks below; ShareSDK's activity hands WeChat's request to
        // them before it closes.
        finish();
    }

    /** A request from WeChat to open this app. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** A request from WeChat to show a message of this app. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
