/*
 * Checks the editor's hasResult flag and then calls shareImage.
 */
package com.obmevia.photo.manhua4panel;

import android.view.View;
import android.widget.Toast;

/** The "分享" tool: shares the finished panel, once a template is chosen. */
public class ShareClickListener implements View.OnClickListener {
    private final Manhua1PicActivity activity;

    public ShareClickListener(Manhua1PicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // hasResult is read when the click happens, so a template chosen after this listener was
        // made still counts.
        if (!activity.hasResult) {
            Toast.makeText(activity, "请先选择模板", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.shareImage();
    }
}
