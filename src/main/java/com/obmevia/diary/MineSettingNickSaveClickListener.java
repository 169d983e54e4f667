package com.obmevia.diary;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obmevia.weiget.MyIntent;

/** Saves the typed nickname. */
public class MineSettingNickSaveClickListener implements View.OnClickListener {
    private final MineSettingNickActivity activity;

    public MineSettingNickSaveClickListener(MineSettingNickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String nick = ((EditText) activity.findViewById(R.id.nick_et)).getText().toString().trim();
        if (nick.length() == 0) {
            Toast.makeText(activity, "请输入昵称", Toast.LENGTH_SHORT).show();
            return;
        }
        new MyIntent(activity, "uploadnick://" + nick, activity.handler);
    }
}
