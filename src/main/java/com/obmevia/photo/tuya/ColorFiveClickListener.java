/*
 * Copies the view's current paint, so its other settings carry over. It then sets this colour and
 * width 9 and passes the copy to setPaint, leaving the old Paint object unchanged.
 */
package com.obmevia.photo.tuya;

import android.graphics.Paint;
import android.view.View;

/** Colour swatch 3: draws on in blue, with the normal pen width. */
public class ColorFiveClickListener implements View.OnClickListener {
    private final TuyaActivity activity;

    public ColorFiveClickListener(TuyaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Paint pen = new Paint(activity.tuyaView.paint);
        pen.setColor(0xff1e88e5);
        pen.setStrokeWidth(9f);
        activity.tuyaView.setPaint(pen);
    }
}
