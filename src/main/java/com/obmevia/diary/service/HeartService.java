package com.obmevia.diary.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.obmevia.diary.PhotoApplication;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's heartbeat, started by the home list: at once and then every ten minutes it asks the
 * server's sys.php what is new and tells the user. Unread messages: the count is kept for the
 * personal page and a notification opens it. A newer version: a notification opens the home list.
 * Each notice (id, title, text, command): a notification that runs the command (at most once per id
 * in eight hours). Then the cached tasks near the last known place are checked for notifications.
 */
public class HeartService extends Service implements Runnable {
    static final long BEAT_MS = 10 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean beating;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!beating) {
            beating = true;
            handler.post(this);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(this);
        super.onDestroy();
    }

    /** One beat. */
    @Override
    public void run() {
        final PhotoApplication app = (PhotoApplication) getApplication();
        FinalHttp fh = new FinalHttp();
        fh.addHeader("Cookie", app.getCookie());
        fh.get(app.buildRequestUrl("http://www.diaryhost.example/daily/sys.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=android&v=OS_VERSION&mycity=THECITY&appver=APPVERSION&source=daily"),
                new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        tell(app, t);
                        app.checkNearbyTasks(1);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        app.checkNearbyTasks(1);
                    }
                });
        handler.postDelayed(this, BEAT_MS);
    }

    private static void tell(PhotoApplication app, String reply) {
        try {
            JSONObject json = new JSONObject(reply);
            app.notifyEnabled = json.optInt("notify", app.notifyEnabled);
            int unread = json.optInt("unread", 0);
            if (unread > 0 && unread != app.getUnreadCount()) {
                app.showNotification(1, 1, "茄子日报", "你有 " + unread + " 条新消息");
            }
            app.setUnreadCount(unread);
            String version = json.optString("version", app.buildVersion);
            if (!version.equals(app.buildVersion) && !version.equals(app.appVersion)) {
                app.showMainNotification("发现新版本 " + version, "打开茄子日报查看");
            }
            app.buildVersion = version;
            JSONArray notices = json.optJSONArray("notices");
            for (int i = 0; notices != null && i < notices.length(); i++) {
                JSONObject n = notices.getJSONObject(i);
                app.showClassNotification(n.optString("title"), n.optString("text"), n.optInt("id"), n.optString("command"));
            }
        } catch (Exception e) {
            // not the server's settings: nothing to tell
        }
    }
}
