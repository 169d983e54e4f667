/*
 * Copies the current paint and sets white at width 30, more than three times the pens' 9. The
 * result only hides lines on a white background.
 */
package com.obmevia.photo.tuya;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** The "橡皮" tool: a wide white pen that rubs lines out. */
public class ColorOneClickListener implements View.OnClickListener {
    private final TuyaActivity activity;

    public ColorOneClickListener(TuyaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Paint eraser = new Paint(activity.tuyaView.paint);
        eraser.setColor(Color.WHITE);
        eraser.setStrokeWidth(30f);
        activity.tuyaView.setPaint(eraser);
    }
}
