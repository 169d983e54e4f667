// Stand-in for MobSDK (com.mob.MobSDK), written for this project: there is no SDK to set up here.
package com.mob;

import android.content.Context;

public class MobSDK {
    private MobSDK() {
    }

    public static void init(Context ctx) {
    }
}
