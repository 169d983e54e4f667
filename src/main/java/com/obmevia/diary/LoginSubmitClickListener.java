/*
 * Reads the account trimmed and the password as typed; if either is empty a toast appears and
 * nothing is sent. Otherwise both go into a loginbtn MyIntent built together with the screen's
 * handler.
 */
package com.obmevia.diary;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obmevia.weiget.MyIntent;

/** Logs in with the typed account and password; the result goes to the screen's handler. */
public class LoginSubmitClickListener implements View.OnClickListener {
    private final LoginAvtivity activity;

    public LoginSubmitClickListener(LoginAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String account = ((EditText) activity.findViewById(R.id.login_username)).getText().toString().trim();
        // Only the account is trimmed, so spaces in the password are kept.
        String password = ((EditText) activity.findViewById(R.id.login_password)).getText().toString();
        if (account.length() == 0 || password.length() == 0) {
            Toast.makeText(activity, "请输入账号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        new MyIntent(activity, "loginbtn://" + account + "/" + password, activity.handler);
    }
}
