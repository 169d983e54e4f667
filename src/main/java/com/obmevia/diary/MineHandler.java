/*
 * Binds a handler to the main looper for the personal page. It ignores its activity argument and
 * overrides nothing.
 */
package com.obmevia.diary;

import android.os.Handler;
import android.os.Looper;

/** The personal page's handler; nothing is sent to it. */
public class MineHandler extends Handler {
    public MineHandler(MineActivity activity) {
        super(Looper.getMainLooper());
    }
}
