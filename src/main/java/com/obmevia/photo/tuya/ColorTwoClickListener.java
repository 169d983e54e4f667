/*
 * Calls TuyaView.clearCanvas on the activity's view and keeps no state of its own besides the
 * activity.
 */
package com.obmevia.photo.tuya;

import android.view.View;

/** The "清空" tool: clears the drawing. */
public class ColorTwoClickListener implements View.OnClickListener {
    private final TuyaActivity activity;

    public ColorTwoClickListener(TuyaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.tuyaView.clearCanvas();
    }
}
