/*
 * Handles the reply to a registration on the main looper. It toasts msg.obj as text, and when arg1
 * is 1 it calls finishWithSuccess so the login screen learns of the new account.
 */
package com.obmevia.diary;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/** The registration's result: the server's word, and back to login as registered on success. */
public class RegisterHandler extends Handler {
    private final RegisterAvtivity activity;

    public RegisterHandler(RegisterAvtivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
        // When arg1 is not 1, the form stays open with its fields still typed.
        if (msg.arg1 == 1) {
            activity.finishWithSuccess();
        }
    }
}
