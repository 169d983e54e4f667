/*
 * A self-rescheduling poll: run() fires on the main-thread handler, sends its requests, and posts
 * itself again ten minutes later until onDestroy removes it. Every request goes through get(),
 * which adds the session cookie and the shared query tail, and hands a Reply only a successful
 * reply that parses as a JSON object. The settings reply also triggers the task-list request. The
 * followed-task request runs alongside it and fans out into one comment-count request per followed
 * task. Seen comment counts persist per task in the "heart" preferences, so unread counting
 * survives restarts.
 */
package com.obmevia.diary.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * server what is new and tells the user.
 * <ul>
 * <li>sys.php: whether nearby tasks notify; a version newer than the app's: a notification opens
 * the home list.</li>
 * <li>then tl.php: the newest tasks go into the task cache, and the cached tasks near the last
 * known place are checked.</li>
 * <li>signed in, the followed tasks (tl.php f=4) and their comment counts (commenttd.php): the
 * comments this device has not seen yet are unread; each such task gets a notification that opens
 * its comments (at most once per task in eight hours), and one more opens the personal page.</li>
 * </ul>
 */
public class HeartService extends Service implements Runnable {
    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
     */
    static final long BEAT_MS = 10 * 60 * 1000L;
    /**
     * Appended to every request url before app.buildRequestUrl receives it, so each url here
     * carries its own parameters and then this tail.
     */
    static final String COMMON = "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=android&v=OS_VERSION&mycity=THECITY&appver=APPVERSION&source=daily";

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first start command only; later start commands must not post run() again, or
     * several beat chains would run side by side.
     */
    private boolean beating;
    private PhotoApplication app;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!beating) {
            beating = true;
            app = (PhotoApplication) getApplication();
            // Posted rather than called, so the first beat runs on the main looper like the later
            // ones.
            handler.post(this);
        }
        // START_STICKY lets the system recreate the service after killing it; the intent is never
        // read, so a recreation with a null intent still starts the beat.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removes the pending beat; without it the handler would keep calling run() on the
        // destroyed service.
        handler.removeCallbacks(this);
        super.onDestroy();
    }

    /** GETs an older-style url with the session cookie; reply gets the body, or nothing on failure. */
    private void get(String url, final Reply reply) {
        FinalHttp fh = new FinalHttp();
        // The cookie is read per request, so a sign-in or sign-out between beats takes effect on
        // the next request.
        fh.addHeader("Cookie", app.getCookie());
        // Only onSuccess is overridden, so network failures end silently; a parse error or an
        // exception thrown by the Reply is swallowed by the catch below.
        fh.get(app.buildRequestUrl(url + COMMON), new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                try {
                    reply.on(new JSONObject(t));
                } catch (Exception e) {
                    // not the expected reply: nothing to tell
                }
            }
        });
    }

    private interface Reply {
        /**
         * May throw so that replies can use the throwing JSON getters; get() catches whatever they
         * throw.
         */
        void on(JSONObject json) throws Exception;
    }

    /** One beat. */
    @Override
    public void run() {
        get("http://www.diaryhost.example/daily/sys.php?x=0", new Reply() {
            @Override
            public void on(JSONObject json) {
                // A reply without "notify" keeps the current setting.
                app.notifyEnabled = json.optInt("notify", app.notifyEnabled);
                String version = json.optString("version", app.buildVersion);
                // Compared for equality, not order: any string that differs from both the running
                // version and the last reported one notifies. Example: the app is at "1.0" and the
                // server says "1.1". The first beat notifies and stores "1.1" below, and later
                // beats stay quiet until the server reports something else. A reply without
                // "version" falls back to buildVersion and never notifies.
                if (!version.equals(app.appVersion) && !version.equals(app.buildVersion)) {
                    app.showMainNotification("发现新版本 " + version, "打开茄子日报查看");
                }
                app.buildVersion = version;
                get("http://www.qie-zi.com/daily/tl.php?f=1&t=0&b=0&s=32", new Reply() {
                    @Override
                    public void on(JSONObject json) throws Exception {
                        // The task request is sent only after the settings reply arrived, and
                        // checkNearbyTasks runs after addTasks so it sees the fresh cache.
                        app.getTaskRepository().addTasks(json.toString());
                        app.checkNearbyTasks(1);
                    }
                });
            }
        });
        // Sent independently of the settings chain, so both requests are in flight together; with
        // an empty userId it is skipped.
        if (!app.userId.equals("")) {
            get("http://www.qie-zi.com/daily/tl.php?f=4&t=0&b=0&s=32", new Reply() {
                @Override
                public void on(JSONObject json) throws Exception {
                    // A reply without "list" throws here and is dropped by get(). Each entry needs
                    // "taskid" and "subject", and an entry lacking them ends the loop for the
                    // entries after it.
                    JSONArray followed = json.getJSONArray("list");
                    for (int i = 0; i < followed.length(); i++) {
                        countComments(followed.getJSONObject(i).getInt("taskid"), followed.getJSONObject(i).getString("subject"));
                    }
                }
            });
        }
        // Scheduled immediately rather than after the replies, so beats stay ten minutes apart
        // even when requests hang, and slow replies of one beat may arrive after the next beat has
        // begun.
        handler.postDelayed(this, BEAT_MS);
    }

    /** Tells about the comments of a followed task that this device has not seen yet. */
    private void countComments(final int taskId, final String subject) {
        get("http://www.qie-zi.com/daily/commenttd.php?t=" + taskId + "&b=0&s=1", new Reply() {
            @Override
            public void on(JSONObject json) {
                // Holds, under "comments" + taskId, the last comment count this device reported
                // for the task.
                SharedPreferences seen = getSharedPreferences("heart", MODE_PRIVATE);
                // A non-numeric "dcount" throws NumberFormatException, which get() catches, so
                // that task is skipped this beat.
                int count = Integer.parseInt(json.optString("dcount", "0"));
                // Example: stored 3 and server 5 give unseen 2, and 5 is stored. A count that
                // falls (stored 5, server 3) gives a negative value, so nothing happens and 5
                // stays; a later 6 then reports just 1.
                int unseen = count - seen.getInt("comments" + taskId, 0);
                if (unseen > 0) {
                    seen.edit().putInt("comments" + taskId, count).commit();
                    // The running total grows by this task's new comments only; nothing here
                    // resets it.
                    app.setUnreadCount(app.getUnreadCount() + unseen);
                    // The number passed is 10000 + taskId (10042 for task 42), and the link
                    // carries the task id.
                    app.showClassNotification(subject, "有 " + unseen + " 条新评论", 10000 + taskId, "showcomment://" + taskId);
                    // Shows the total after the addition: 2 new comments on one task and 3 on
                    // another in the same beat read 5, if the total started at 0.
                    app.showNotification(0, 999, "茄子日报", "你收藏的悬赏有 " + app.getUnreadCount() + " 条新评论");
                }
            }
        });
    }
}
