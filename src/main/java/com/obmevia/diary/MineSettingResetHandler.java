/*
 * Handles the reply to a password change on the main looper. It toasts msg.obj as text, and when
 * arg1 is 1 it leaves through finishWithOk so the caller learns of the change.
 */
package com.obmevia.diary;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/** The password change's result: the server's word, and back with OK once changed. */
public class MineSettingResetHandler extends Handler {
    private final MineSettingResetActivity activity;

    public MineSettingResetHandler(MineSettingResetActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
        // When arg1 is not 1, the screen stays open so the user can correct and resend.
        if (msg.arg1 == 1) {
            activity.finishWithOk();
        }
    }
}
