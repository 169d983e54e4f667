/*
 * Runs on the main looper, so any message would run on the UI thread. The activity argument is not
 * kept.
 */
package com.obmevia.photo.manhua4panel;

import android.os.Handler;
import android.os.Looper;

/** The comic editor's handler; nothing is sent to it. */
public class PictureHandler extends Handler {
    public PictureHandler(Manhua1PicActivity activity) {
        super(Looper.getMainLooper());
    }
}
