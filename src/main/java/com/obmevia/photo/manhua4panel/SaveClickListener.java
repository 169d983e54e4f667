/*
 * Asks Manhua1PicActivity.captureBackground for the file and reports the outcome in a toast.
 */
package com.obmevia.photo.manhua4panel;

import android.view.View;
import android.widget.Toast;

import java.io.File;

/** The save button: writes the panel to a picture file and says where. */
public class SaveClickListener implements View.OnClickListener {
    private final Manhua1PicActivity activity;

    public SaveClickListener(Manhua1PicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        File file = activity.captureBackground();
        // A null file means the capture or write failed. Otherwise the toast shows the saved
        // file's full path.
        Toast.makeText(activity, file == null ? "保存失败" : "已保存到 " + file.getPath(), Toast.LENGTH_SHORT).show();
    }
}
