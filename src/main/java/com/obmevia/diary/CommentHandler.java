/*
 * A Handler bound to the main looper; the activity argument is not kept and no messages are
 * handled.
 */
package com.obmevia.diary;

import android.os.Handler;
import android.os.Looper;

/** CommentListAvtivity's handler; nothing is sent to it. */
public class CommentHandler extends Handler {
    public CommentHandler(CommentListAvtivity activity) {
        super(Looper.getMainLooper());
    }
}
