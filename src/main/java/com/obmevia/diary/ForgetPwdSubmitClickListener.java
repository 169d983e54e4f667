/*
 * Reads and trims the e-mail field; an empty entry shows a prompt and sends nothing. Otherwise a
 * MyIntent is built from the forgetbtn scheme and the e-mail, together with the screen's handler.
 */
package com.obmevia.diary;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obmevia.weiget.MyIntent;

/** Asks for a new password for the typed e-mail. */
public class ForgetPwdSubmitClickListener implements View.OnClickListener {
    private final ForgetPwdAvtivity activity;

    public ForgetPwdSubmitClickListener(ForgetPwdAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String email = ((EditText) activity.findViewById(R.id.forgetpwd_email)).getText().toString().trim();
        // Because the text is trimmed first, an entry of only spaces counts as empty.
        if (email.length() == 0) {
            Toast.makeText(activity, "请输入注册邮箱", Toast.LENGTH_SHORT).show();
            return;
        }
        // The MyIntent is built but never started; the screen's handler is passed along with it.
        new MyIntent(activity, "forgetbtn://" + email, activity.handler);
    }
}
