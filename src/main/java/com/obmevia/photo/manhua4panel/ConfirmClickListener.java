/*
 * Passes the click to Manhua1PicActivity.openPreview. The listener keeps no state besides that
 * activity.
 */
package com.obmevia.photo.manhua4panel;

import android.view.View;

/** The preview button: shows the finished panel with its caption. */
public class ConfirmClickListener implements View.OnClickListener {
    private final Manhua1PicActivity activity;

    public ConfirmClickListener(Manhua1PicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openPreview();
    }
}
