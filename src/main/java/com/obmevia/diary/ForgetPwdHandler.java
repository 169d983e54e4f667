/*
 * A main-looper Handler that shows each message's obj as a short toast; arg1 equal to 1 also
 * closes the screen, and any other value leaves it open for another try.
 */
package com.obmevia.diary;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/** The forgotten-password request's result; the screen closes once a new password is on its way. */
public class ForgetPwdHandler extends Handler {
    private final ForgetPwdAvtivity activity;

    public ForgetPwdHandler(ForgetPwdAvtivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // obj must be a String, or the cast throws.
        Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
        if (msg.arg1 == 1) {
            activity.finish();
        }
    }
}
