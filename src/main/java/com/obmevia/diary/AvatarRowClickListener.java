/*
 * One object serves as both the row's click listener and the dialog's item listener: a tap on the
 * row shows a two-item list, and the chosen index decides between camera capture and gallery
 * picking on the settings activity.
 */
package com.obmevia.diary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/** The avatar row: a new picture from the camera or from the gallery. */
public class AvatarRowClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    private final MineSettingAvtivity activity;

    public AvatarRowClickListener(MineSettingAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity).setTitle("更换头像").setItems(new String[]{"拍照", "相册"}, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0 is the first item; any other index, here only 1, goes to the gallery.
        if (which == 0) {
            activity.captureImage();
        } else {
            activity.pickImageFromGallery();
        }
    }
}
