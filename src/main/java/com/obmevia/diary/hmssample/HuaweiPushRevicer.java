/*
 * Handles push-service callbacks. A non-empty registration token is handed to TokenService through
 * an Intent. Pass-through messages and connection-state changes are only logged. When a
 * notification is opened or one of its buttons is clicked, it shows a toast, cancels that
 * notification by id and logs any attached message, and then passes every event on to the
 * superclass.
 */
package com.obmevia.diary.hmssample;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obmevia.diary.service.TokenService;
import com.obmevia.diary.utils.TipsUtil;
import com.huawei.hms.support.api.push.PushReceiver;

public class HuaweiPushRevicer extends PushReceiver {
    private static final String TAG = "Huawei_PushReceiver";

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // belongId is used only in the log line; it is not forwarded to TokenService.
        String belongId = extras.getString("belongId");
        String content = "get token and belongId successful, token = " + token + ",belongId = " + belongId;

        // An empty or null token still reaches the log below, but it does not start the service.
        if (!TextUtils.isEmpty(token)) {
            Intent intent = new Intent(context, TokenService.class);
            intent.putExtra("token", token);
            context.startService(intent);
        }

        Log.e(TAG, content);
    }

    /**
     * 透传消息的回调
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // The payload bytes are decoded as UTF-8. Any exception is caught and printed, so this
            // callback does not throw.
            String content = new String(msg, "UTF-8");
            Log.e(TAG, "-------Receive a Push pass-by message： " + content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 通知栏事件的回调方法
     */
    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // The default of 0 stands for "no id", which is why the cancel below is skipped when
            // the value is 0.
            int notifyId = extras.getInt("pushNotifyId", 0);
            TipsUtil.showToast(context, "收到通知栏消息点击事件,notifyId:" + notifyId);

            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content ="--------receive extented notification message: " + extras.getString("pushMsg");
            // The message is logged only when the pushMsg extra is non-empty, even though the
            // string is built in every case.
            if (!TextUtils.isEmpty(extras.getString("pushMsg"))) {
                Log.e(TAG, content);
            }
        }
        // The superclass runs for every event type, including the two handled above.
        super.onEvent(context, event, extras);
    }

    /**
     * 连接状态变化通知
     */
    @Override
    public void onPushState(Context context, boolean state) {
        try {
            String pushState = "---------The current push status： " + (state ? "Connected" : "Disconnected");
            Log.e(TAG, pushState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
