/*
 * paint and path start null, because the constructor sets neither. The view argument is not kept.
 */
package com.obmevia.photo.tuya;

import android.graphics.Paint;
import android.graphics.Path;

/** One finished line of the drawing, with the paint it was drawn with. */
public class Stroke {
    Paint paint;
    Path path;

    public Stroke(TuyaView view) {
    }
}
