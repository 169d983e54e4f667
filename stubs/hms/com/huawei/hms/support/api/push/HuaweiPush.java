// Stand-in for the Huawei HMS push API, written for this project: getToken hands a token (the
// system property "hms.token", else one kept per installation) to the app's own push receiver by
// the registration broadcast, as the push service does.
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

public class HuaweiPush {
    public static final Object PUSH_API = new Object();

    public static class HuaweiPushApi {
        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            Context context = client.getContext();
            SharedPreferences prefs = context.getSharedPreferences("hms_push", Context.MODE_PRIVATE);
            String token = System.getProperty("hms.token", prefs.getString("token", ""));
            if (token.isEmpty()) {
                token = UUID.randomUUID().toString().replace("-", "");
            }
            prefs.edit().putString("token", token).apply();
            Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION).setPackage(context.getPackageName());
            intent.putExtra("device_token", token.getBytes());
            intent.putExtra("belongId", "1");
            context.sendBroadcast(intent);
            return new PendingResult<>(new TokenResult());
        }
    }
}
