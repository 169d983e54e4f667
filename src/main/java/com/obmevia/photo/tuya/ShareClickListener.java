/*
 * Passes the click to TuyaActivity.shareImage. The listener keeps no state besides the activity.
 */
package com.obmevia.photo.tuya;

import android.view.View;

/** The "分享" tool: shares the drawing as a picture card. */
public class ShareClickListener implements View.OnClickListener {
    private final TuyaActivity activity;

    public ShareClickListener(TuyaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.shareImage();
    }
}
