/*
 * Runs the login request off the UI thread and applies the reply on it. doInBackground reads the
 * whole body and the Set-Cookie header and returns null on any error; onPostExecute accepts only a
 * JSON reply whose stat is ok and that carries a user object, then stores the cookie and the
 * user's fields on the app object.
 */
package com.obmevia.diary;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The splash screen's automatic login with the saved username and password: the ul.php url, its
 * device and place filled in like every other request, is fetched; on success the session cookie
 * and the user's fields are kept as a login from the login screen keeps them.
 */
public class LoginTask extends AsyncTask<String, Void, String[]> {
    private final WelcomeActivity activity;

    public LoginTask(WelcomeActivity activity) {
        this.activity = activity;
    }

    /** {body, Set-Cookie}, or null when nothing came back. */
    @Override
    protected String[] doInBackground(String... urls) {
        try {
            // The url first goes through buildRequestUrl; connect and read timeouts are 20 seconds
            // each.
            HttpURLConnection c = (HttpURLConnection) new URL(activity.app.buildRequestUrl(urls[0])).openConnection();
            c.setConnectTimeout(20000);
            c.setReadTimeout(20000);
            InputStream in = c.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // The loop stops when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8; getHeaderField gives a single Set-Cookie value, or
            // null when the header is absent.
            return new String[]{body.toString("UTF-8"), c.getHeaderField("Set-Cookie")};
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String[] reply) {
        // A null reply makes reply[0] throw inside the try, so it ends in the catch like a body
        // that does not parse.
        try {
            JSONObject json = new JSONObject(reply[0]);
            JSONObject user = json.optJSONObject("user");
            // A stat other than ok, or a missing user object, returns with nothing stored.
            if (!"ok".equals(json.optString("stat")) || user == null) {
                return;
            }
            PhotoApplication app = activity.app;
            // A null cookie leaves any cookie set earlier in place.
            if (reply[1] != null) {
                app.setCookie(reply[1]);
            }
            app.userId = user.optString("uid");
            app.nickname = user.optString("nickname");
            app.phone = user.optString("phone");
            // appTag falls back to app when the source field is missing.
            app.appTag = user.optString("source", "app");
            app.setAddress(user.optString("userhead"));
        } catch (Exception e) {
            // no reply, or not a login: stay logged out
        }
    }
}
