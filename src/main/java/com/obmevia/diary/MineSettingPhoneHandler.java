/*
 * Handles the reply to a phone upload on the main looper. It toasts msg.obj as text, and when arg1
 * is 1 it leaves through finishWithOk so the caller can refresh.
 */
package com.obmevia.diary;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/** The phone number's result: the server's word, and back with OK once saved. */
public class MineSettingPhoneHandler extends Handler {
    private final MineSettingPhoneActivity activity;

    public MineSettingPhoneHandler(MineSettingPhoneActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
        // When arg1 is not 1, the screen stays open with the number still typed.
        if (msg.arg1 == 1) {
            activity.finishWithOk();
        }
    }
}
