/*
 * A main-looper Handler with one constructor per detail activity; it keeps neither activity and
 * handles no messages itself, so only runnables posted to it do any work.
 */
package com.obmevia.diary;

import android.os.Handler;
import android.os.Looper;

/** The task detail's UI-thread handler, to which the timer ticks are posted. */
public class DetailHandler extends Handler {
    public DetailHandler(DetailPageActivity activity) {
        super(Looper.getMainLooper());
    }

    public DetailHandler(DetailPageActivity2 activity) {
        super(Looper.getMainLooper());
    }
}
