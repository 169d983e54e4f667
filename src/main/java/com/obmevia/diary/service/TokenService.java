/*
 * Single-shot service: each start sends its token once and stops with its own start id, so
 * overlapping starts finish independently.
 */
package com.obmevia.diary.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.obmevia.diary.model.HomeModel;

/**
 * Posts the push token that HuaweiPushRevicer hands over (extra "token") to the server, then stops.
 */
public class TokenService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A recreated or empty start carries no token and stops at once.
        String token = intent == null ? null : intent.getStringExtra("token");
        if (token == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The reply is ignored; onFinish stops the service whether the request succeeded or
        // failed.
        HomeModel.setToken(token, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            }

            @Override
            public void onFinish() {
                stopSelf(startId);
            }
        });
        // A send cut short by the system is not retried.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
