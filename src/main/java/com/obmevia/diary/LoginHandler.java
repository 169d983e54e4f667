/*
 * A main-looper Handler for login results: each message dismisses the progress dialog if there is
 * one, shows obj as a toast, and when arg1 is 1 ends the screen through finishWithResult.
 */
package com.obmevia.diary;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/** Results of the account and third-party logins: the server's word, then back as logged in. */
public class LoginHandler extends Handler {
    private final LoginAvtivity activity;

    public LoginHandler(LoginAvtivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The dialog is null-checked, so a message that arrives with no dialog created does not
        // throw.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        // obj must be a String, or the cast throws.
        Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
        if (msg.arg1 == 1) {
            activity.finishWithResult();
        }
    }
}
