package com.obmevia.diary;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.weiget.MyIntent;
import com.obmevia.weiget.UserApi;

/**
 * The settings' handler. 18: the new avatar file is written, so it is shown and uploaded. The
 * profile: nickname, phone and avatar are shown. The upload's result is told.
 */
public class MineSettingUserInfoHandler extends Handler {
    private final MineSettingAvtivity activity;

    public MineSettingUserInfoHandler(MineSettingAvtivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 18) {
            // The file is decoded before refreshAvatar runs, so the redraw uses the new bitmap.
            activity.avatarBitmap = BitmapFactory.decodeFile(activity.scaledPath);
            activity.refreshAvatar();
            new MyIntent(activity, "uploadhead://" + activity.scaledPath, activity.handler);
        } else if (msg.what == UserApi.GET_USER_INFO && msg.arg1 == 1) {
            PhotoApplication app = activity.application;
            ((TextView) activity.findViewById(R.id.nick_et)).setText(app.nickname);
            ((TextView) activity.findViewById(R.id.location_summary)).setText(app.phone);
            // An empty address means there is no remote avatar, so the local one is redrawn.
            if (app.getAddress().equals("")) {
                activity.refreshAvatar();
            } else {
                activity.imageLoader.display(activity.findViewById(R.id.mine_setting_avatar),
                        app.getAddress().contains("http://") || app.getAddress().contains("https://") ? app.getAddress() : "http://www.qie-zi.com/" + app.getAddress());
            }
        } else {
            // This branch also gets a GET_USER_INFO whose arg1 is not 1, as well as the upload's
            // reply, and their obj is used as the toast text.
            Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
        }
    }
}
