/*
 * Handles the reply to a feedback request on the main looper. It shows the String in msg.obj as a
 * short toast and closes the feedback screen only when arg1 is 1.
 */
package com.obmevia.diary;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/** The feedback's result; the screen closes once it is sent. */
public class MineFeedbackHandler extends Handler {
    private final MineFeedbackActivity activity;

    public MineFeedbackHandler(MineFeedbackActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
        // Any other arg1 keeps the screen and its typed text, so the user can send again.
        if (msg.arg1 == 1) {
            activity.finish();
        }
    }
}
