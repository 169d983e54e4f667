/*
 * Waits while the splash is showing, then switches to the UI thread to choose and start the next
 * screen. The choice uses WelcomeActivity's firstFlag and savedVersionCode, and it is compared
 * with the running versionCode passed in at construction.
 */
package com.obmevia.diary;

import android.content.Intent;

/**
 * Keeps the splash up for a moment, then opens the guide (first run, or a version code other than
 * the one whose guide was seen) or the home list, and closes the splash.
 */
public class SysInfoRunnable implements Runnable {
    private final WelcomeActivity activity;
    private final int versionCode;

    public SysInfoRunnable(WelcomeActivity activity, int versionCode) {
        this.activity = activity;
        this.versionCode = versionCode;
    }

    @Override
    public void run() {
        try {
            // The sleep blocks the calling thread for 1500 ms, so this runnable belongs on a
            // worker thread; the screen switch is posted back with runOnUiThread.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            // An interrupt ends the wait without starting any screen or finishing the splash.
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent next;
                // E.g. savedVersionCode 3 with versionCode 4 opens the guide even when firstFlag
                // is not "1"; the running code travels on as the vscode extra.
                if (activity.firstFlag.equals("1") || activity.savedVersionCode != versionCode) {
                    next = new Intent(activity, GuideActivity.class);
                    next.putExtra("vscode", versionCode);
                } else {
                    next = new Intent(activity, FirstPageActivity.class);
                }
                activity.startActivity(next);
                // Finishing the splash keeps it off the back stack, so Back from the next screen
                // does not return to it.
                activity.finish();
            }
        });
    }
}
