/*
 * Copies the view's current paint, so its other settings carry over. It then sets this colour and
 * width 9 and passes the copy to setPaint, leaving the old Paint object unchanged.
 */
package com.obmevia.photo.tuya;

import android.graphics.Paint;
import android.view.View;

/** Colour swatch 5: draws on in yellow, with the normal pen width. */
public class ColorSevenClickListener implements View.OnClickListener {
    private final TuyaActivity activity;

    public ColorSevenClickListener(TuyaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Paint pen = new Paint(activity.tuyaView.paint);
        pen.setColor(0xfffdd835);
        pen.setStrokeWidth(9f);
        activity.tuyaView.setPaint(pen);
    }
}
