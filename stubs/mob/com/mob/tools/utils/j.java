// Stand-in written for this project for com.mob.tools.utils.j, the short name the older login screen (LoginAvtivity) uses for the same main-thread message helper as UIHandler.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Message;

/** Same as {@link UIHandler}: a(what, cb) = sendEmptyMessage, a(msg, cb) = sendMessage. */
public class j {

    private j() {
    }

    public static boolean a(int what, Handler.Callback callback) {
        return UIHandler.sendEmptyMessage(what, callback);
    }

    public static boolean a(Message msg, Handler.Callback callback) {
        return UIHandler.sendMessage(msg, callback);
    }
}
