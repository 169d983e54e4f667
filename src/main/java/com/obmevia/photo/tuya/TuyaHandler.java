/*
 * Runs on the main looper, and the activity argument is not kept.
 */
package com.obmevia.photo.tuya;

import android.os.Handler;
import android.os.Looper;

/** The doodle screen's handler; nothing is sent to it. */
public class TuyaHandler extends Handler {
    public TuyaHandler(TuyaActivity activity) {
        super(Looper.getMainLooper());
    }
}
