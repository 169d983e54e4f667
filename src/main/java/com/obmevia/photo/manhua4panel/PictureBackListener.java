/*
 * Only finishes Manhua1PicActivity. No file is written or removed here.
 */
package com.obmevia.photo.manhua4panel;

import android.view.View;

/** The comic editor's back button. */
public class PictureBackListener implements View.OnClickListener {
    private final Manhua1PicActivity activity;

    public PictureBackListener(Manhua1PicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
