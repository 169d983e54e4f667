/*
 * A main-looper Handler for the home list that reacts only to what 1, showing a long toast with
 * the app's buildVersion; every other message is ignored.
 */
package com.obmevia.diary;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/** The home list's handler; message 1 (sent when the server names a newer version) tells the user. */
public class FirstPageHandler extends Handler {
    private final FirstPageActivity activity;

    public FirstPageHandler(FirstPageActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // The version is read from the app object when the message is handled, not taken from
            // the message.
            Toast.makeText(activity, "发现新版本 " + activity.app.buildVersion, Toast.LENGTH_LONG).show();
        }
    }
}
