/*
 * Applies clock ticks to the web screen on the main thread; the clock thread only posts messages.
 */
package com.obmevia.diary.ui.web;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Shows the clock text ("HH:mm:ss", message 100) that the page's clock thread sends. */
public class TimeHandler extends Handler {
    private final WebShowActivity activity;

    public TimeHandler(WebShowActivity activity) {
        // Bound to the main looper, so setText runs on the UI thread even though the messages are
        // sent from another thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes are ignored.
        if (msg.what == 100) {
            activity.stitle.setText((String) msg.obj);
        }
    }
}
