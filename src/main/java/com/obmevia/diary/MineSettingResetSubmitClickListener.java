package com.obmevia.diary;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obmevia.weiget.MyIntent;

/** Changes the password from the typed old one to the typed new one. */
public class MineSettingResetSubmitClickListener implements View.OnClickListener {
    private final MineSettingResetActivity activity;

    public MineSettingResetSubmitClickListener(MineSettingResetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Unlike the other forms, the passwords are not trimmed, so leading and trailing spaces
        // count as characters.
        String old = ((EditText) activity.findViewById(R.id.reset_old)).getText().toString();
        String fresh = ((EditText) activity.findViewById(R.id.reset_new)).getText().toString();
        if (old.length() == 0 || fresh.length() == 0) {
            Toast.makeText(activity, "请输入原密码和新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        new MyIntent(activity, "resetpassword://" + old + "/" + fresh, activity.handler);
    }
}
