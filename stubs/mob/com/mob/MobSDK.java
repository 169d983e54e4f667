// Stand-in for MobSDK (com.mob.MobSDK), written for this project: it only records that the SDK was initialised and with which context.
package com.mob;

import android.content.Context;

/** Records the context the app initialised the (stand-in) Mob SDK with. */
public class MobSDK {
    private static volatile Context context;

    private MobSDK() {
    }

    public static void init(Context ctx) {
        if (ctx == null) {
            return;
        }
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    /** The context given to the last {@link #init(Context)}, or null if it was never called. */
    public static Context getContext() {
        return context;
    }
}
