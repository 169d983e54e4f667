/*
 * Copies the view's current paint, so its other settings carry over. It then sets this colour and
 * width 9 and passes the copy to setPaint, leaving the old Paint object unchanged.
 */
package com.obmevia.photo.tuya;

import android.graphics.Paint;
import android.view.View;

/** Colour swatch 4: draws on in green, with the normal pen width. */
public class ColorSixClickListener implements View.OnClickListener {
    private final TuyaActivity activity;

    public ColorSixClickListener(TuyaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Paint pen = new Paint(activity.tuyaView.paint);
        pen.setColor(0xff43a047);
        pen.setStrokeWidth(9f);
        activity.tuyaView.setPaint(pen);
    }
}
