package com.obmevia.diary;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obmevia.weiget.MyIntent;

/** Saves the typed phone number. */
public class MineSettingPhoneSaveClickListener implements View.OnClickListener {
    private final MineSettingPhoneActivity activity;

    public MineSettingPhoneSaveClickListener(MineSettingPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The number is read from the field with id location_summary, and its content is not
        // checked beyond being non-empty.
        String phone = ((EditText) activity.findViewById(R.id.location_summary)).getText().toString().trim();
        if (phone.length() == 0) {
            Toast.makeText(activity, "请输入电话", Toast.LENGTH_SHORT).show();
            return;
        }
        new MyIntent(activity, "uploadphone://" + phone, activity.handler);
    }
}
