package com.obmevia.weiget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obmevia.diary.PhotoApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The older screens' account calls (made by MyIntent), against the server's /daily/u*.php paths.
 * Each call runs off the main thread; its result goes to the handler (which may be null) as one
 * message: what = the call's code below, arg1 = 1 on success and 0 on failure, obj = the text to
 * show. A login keeps the session cookie, the user's fields on PhotoApplication (userId; cityName the
 * nickname, district the phone, address the avatar path; appTag "app" for an own account, "third"
 * for a third-party one) and, for an own account, the username and password that the splash screen
 * logs in with next time; logout forgets them all.
 */
public class UserApi {
    public static final int LOGIN = 1;
    public static final int REGISTER = 2;
    public static final int FEEDBACK = 3;
    public static final int FORGET = 4;
    public static final int USER_INFO = 5;
    public static final int UPLOAD_HEAD = 6;
    public static final int NICK = 7;
    public static final int PHONE = 8;
    public static final int RESET = 9;

    static final String BASE = "http://www.qie-zi.com/daily/";

    private final PhotoApplication app;
    private final Handler handler;
    private final Handler main = new Handler(Looper.getMainLooper());

    public UserApi(Context context, Handler handler) {
        this.app = (PhotoApplication) context.getApplicationContext();
        this.handler = handler;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s);
    }

    /** What a reply says and its session cookie. */
    static final class Reply {
        JSONObject json;
        String cookie;

        boolean ok() {
            return json != null && json.optInt("result") == 1;
        }

        String msg(String fallback) {
            return json != null && json.optString("msg").length() > 0 ? json.optString("msg") : fallback;
        }
    }

    /** GETs (or, with a file, POSTs) path with the common query and the session cookie. */
    private Reply request(String path, File upload, String cookie) {
        Reply reply = new Reply();
        try {
            String url = app.buildRequestUrl(BASE + path + "&lo=LONGTITUDE&la=LATITUDE&i=IMEI&o=android&v=OS_VERSION&appver=APPVERSION&source=daily");
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(20000);
            c.setReadTimeout(20000);
            c.setRequestProperty("Cookie", cookie);
            if (upload != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "image/jpeg");
                OutputStream out = c.getOutputStream();
                InputStream in = new FileInputStream(upload);
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                out.close();
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            reply.cookie = c.getHeaderField("Set-Cookie");
            reply.json = new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            reply.json = null;
        }
        return reply;
    }

    /** Runs a call in the background and reports it; done runs first on the main thread when it succeeded. */
    private void call(final int what, final String path, final File upload, final String okText, final Done done) {
        final String cookie = app.getCookie();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Reply reply = request(path, upload, cookie);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reply.ok() && done != null) {
                            done.run(reply);
                        }
                        if (handler != null) {
                            Message msg = handler.obtainMessage(what, reply.ok() ? 1 : 0, 0,
                                    reply.json == null ? "网络不给力！" : reply.msg(reply.ok() ? okText : "操作失败"));
                            handler.sendMessage(msg);
                        }
                    }
                });
            }
        }).start();
    }

    private interface Done {
        void run(Reply reply);
    }

    /** Keeps the user the reply names (and its session cookie, when it sets one). */
    private void keepUser(Reply reply, String appTag) {
        if (reply.cookie != null) {
            app.setCookie(reply.cookie);
        }
        app.userId = reply.json.optString("uid");
        app.cityName = reply.json.optString("nick");
        app.district = reply.json.optString("phone");
        app.setAddress(reply.json.optString("head"));
        if (appTag != null) {
            app.appTag = appTag;
        }
    }

    private Done login(final String user, final String password) {
        return new Done() {
            @Override
            public void run(Reply reply) {
                keepUser(reply, "app");
                app.getSharedPreferences("userInfo", 0).edit().putString("username", user).putString("password", password).commit();
            }
        };
    }

    public void getUserHead() {
        getUserInfo();
    }

    public void getUserInfo() {
        call(USER_INFO, "ui.php?x=0", null, "", new Done() {
            @Override
            public void run(Reply reply) {
                keepUser(reply, null);
            }
        });
    }

    public void login(String user, String password) {
        call(LOGIN, "ul.php?e=" + enc(user) + "&p=" + enc(password), null, "登录成功", login(user, password));
    }

    public void register(String email, String password, String nick, String phone) {
        call(REGISTER, "ur.php?e=" + enc(email) + "&p=" + enc(password) + "&n=" + enc(nick) + "&ph=" + enc(phone),
                null, "注册成功", login(email, password));
    }

    public void thirdPartyLogin(String openid, String nick, String sex, String head) {
        String avatar = head.equals("none") ? "" : "http://" + head;
        call(LOGIN, "utl.php?openid=" + enc(openid) + "&n=" + enc(nick) + "&sex=" + enc(sex) + "&head=" + enc(avatar),
                null, "登录成功", new Done() {
                    @Override
                    public void run(Reply reply) {
                        keepUser(reply, "third");
                    }
                });
    }

    public void sendFeedback(String content, String contact) {
        call(FEEDBACK, "uf.php?c=" + enc(content) + "&ct=" + enc(contact), null, "感谢你的反馈", null);
    }

    public void forgetPassword(String email) {
        call(FORGET, "ufp.php?e=" + enc(email), null, "新密码已发送到你的邮箱", null);
    }

    /** Forgets the user here at once and tells the server. */
    public void logout() {
        call(0, "uo.php?x=0", null, "", null);
        app.setCookie("");
        app.userId = "";
        app.cityName = "";
        app.district = "";
        app.setAddress("");
        app.appTag = "app";
        app.clearUserData();
        app.getSharedPreferences("userInfo", 0).edit().remove("username").remove("password").commit();
    }

    /** No screen sets the sex; nothing to send. */
    public void setSex() {
    }

    /** The avatar is set through uploadHead; nothing to send. */
    public void setHead() {
    }

    public void uploadHead(String path) {
        call(UPLOAD_HEAD, "uh.php?x=0", new File(path), "头像已更新", new Done() {
            @Override
            public void run(Reply reply) {
                app.setAddress(reply.json.optString("head"));
            }
        });
    }

    public void uploadNick(final String nick) {
        call(NICK, "un.php?n=" + enc(nick), null, "昵称已保存", new Done() {
            @Override
            public void run(Reply reply) {
                app.cityName = nick;
            }
        });
    }

    public void uploadPhone(final String phone) {
        call(PHONE, "uph.php?ph=" + enc(phone), null, "电话已保存", new Done() {
            @Override
            public void run(Reply reply) {
                app.district = phone;
            }
        });
    }

    public void resetPassword(String old, String fresh) {
        call(RESET, "ups.php?o=" + enc(old) + "&p=" + enc(fresh), null, "密码已修改，请重新登录", null);
    }
}
