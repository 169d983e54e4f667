/*
 * Shows a short toast from any thread: it checks whether the caller runs on the main looper, and
 * otherwise posts the same call to that looper.
 */
package com.obmevia.diary.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Short toasts. Safe to call from any thread: off the main thread the toast is posted to it. */
public class TipsUtil {

    private TipsUtil() {
    }

    public static void showToast(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        // A thread without a looper has a null myLooper, which also fails this test and takes the
        // posting path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
