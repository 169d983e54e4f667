/*
 * Copies the view's current paint, keeping its other settings, and sets black at width 9. This
 * also brings the pen back from the eraser's width of 30.
 */
package com.obmevia.photo.tuya;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** Colour swatch 1: draws on in black, with the normal pen width. */
public class ColorThreeClickListener implements View.OnClickListener {
    private final TuyaActivity activity;

    public ColorThreeClickListener(TuyaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Paint pen = new Paint(activity.tuyaView.paint);
        pen.setColor(Color.BLACK);
        pen.setStrokeWidth(9f);
        activity.tuyaView.setPaint(pen);
    }
}
