/*
 * Copies server settings from a JSON reply onto the PhotoApplication that WelcomeActivity holds,
 * changing only the keys the reply actually contains.
 */
package com.obmevia.diary;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/** The server's settings for the app: the newest version, whether nearby tasks notify, how many tasks the home list shows. */
public class SysInfoCallback extends AjaxCallBack<String> {
    private final WelcomeActivity activity;

    public SysInfoCallback(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String t) {
        try {
            JSONObject json = new JSONObject(t);
            PhotoApplication app = activity.app;
            // Each opt call falls back to the field's current value, so a missing key, or for
            // optInt a value that cannot be read as a number, leaves that setting as it was; e.g.
            // {"maxtask":20} changes only maxTaskCount.
            app.buildVersion = json.optString("version", app.buildVersion);
            app.notifyEnabled = json.optInt("notify", app.notifyEnabled);
            app.maxTaskCount = json.optInt("maxtask", app.maxTaskCount);
        } catch (JSONException e) {
            // not the settings: keep the defaults
        }
    }
}
