package com.obmevia.diary;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obmevia.weiget.MyIntent;

/** Registers with the e-mail, password, nickname and phone typed in. */
public class RegisterSubmitListener implements View.OnClickListener {
    private final RegisterAvtivity activity;

    public RegisterSubmitListener(RegisterAvtivity activity) {
        this.activity = activity;
    }

    /**
     * Trims the text of the EditText with the given id. The view must exist and be an EditText, or
     * the cast fails.
     */
    private String text(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        String email = text(R.id.register_email);
        String password = text(R.id.register_password);
        String nick = text(R.id.register_nick);
        String phone = text(R.id.register_phone);
        // All four fields are required, and no format is checked beyond being non-empty.
        if (email.length() == 0 || password.length() == 0 || nick.length() == 0 || phone.length() == 0) {
            Toast.makeText(activity, "请填写完整", Toast.LENGTH_SHORT).show();
            return;
        }
        new MyIntent(activity, "registerbtn://" + email + "&/&" + password + "&/&" + nick + "&/&" + phone,
                activity.handler);
    }
}
