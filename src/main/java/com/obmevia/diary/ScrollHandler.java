/*
 * Binds a Handler to the main looper, so anything posted to it runs on the UI thread.
 */
package com.obmevia.diary;

import android.os.Handler;
import android.os.Looper;

/** DetailPageActivity2's scroll handler; nothing is sent to it. */
public class ScrollHandler extends Handler {
    public ScrollHandler(DetailPageActivity2 activity) {
        super(Looper.getMainLooper());
    }
}
