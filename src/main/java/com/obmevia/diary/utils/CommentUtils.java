/*
 * Static helpers whose only shared state is the compiled pattern, built once and reused on every
 * call.
 */
package com.obmevia.diary.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;
import java.util.regex.Pattern;

/** Small shared helpers: current process name and mobile number check. */
public class CommentUtils {
    /** Mainland mobile number: 11 digits, a leading 1, second digit 3-9. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private CommentUtils() {
    }

    /**
     * Name of the process this code runs in, found among the running app processes by pid; the
     * context's package name (the main process's name) when it is not listed.
     */
    public static String getCurProcessName(Context context) {
        // The entry for this pid is the calling process.
        int pid = android.os.Process.myPid();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                // The list may be null; then the package name below is used.
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                if (processes != null) {
                    for (ActivityManager.RunningAppProcessInfo p : processes) {
                        if (p != null && p.pid == pid && p.processName != null) {
                            return p.processName;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // A process not found in the list is reported under the package name.
        return context.getPackageName();
    }

    public static boolean checkPhone(String phone) {
        // Null gives false. The whole string must match, so "15" followed by nine digits passes, a
        // second digit of 2 fails, and spaces or a leading "+86" fail.
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
