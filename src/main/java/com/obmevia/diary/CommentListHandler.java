/*
 * A Handler on the main looper with no message handling; the activity argument is not kept.
 */
package com.obmevia.diary;

import android.os.Handler;
import android.os.Looper;

/** CommentListAvtivity2's handler, given to its list; the list sends nothing to it. */
public class CommentListHandler extends Handler {
    public CommentListHandler(CommentListAvtivity2 activity) {
        super(Looper.getMainLooper());
    }
}
