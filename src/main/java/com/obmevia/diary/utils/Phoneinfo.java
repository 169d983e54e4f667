/*
 * A static factory fills a new object field by field. Build strings are copied directly, the CPU
 * name comes from /proc/cpuinfo with a Build fallback, and memory from ActivityManager with a
 * /proc/meminfo fallback. The device id is read only after a permission check. Each step turns
 * absence or failure into an empty string, so every field is a string and none is null.
 */
package com.obmevia.diary.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device description used to fill the placeholders of inner links (QzApplication.changeurl):
 * manufacturer, model, CPU, total memory, Android version and, only when READ_PHONE_STATE is
 * granted, the device id.
 */
public class Phoneinfo {
    /** Device id; "" when READ_PHONE_STATE is not granted or the system refuses it. */
    public String mIMEI = "";
    /**
     * Build.MANUFACTURER, or "" when missing; the other Build fields follow the same rule.
     */
    public String mManufacturerName = "";
    public String mModelName = "";
    /**
     * Processor name, as chosen by readCpuInfo.
     */
    public String mCupInfo = "";
    /** Total memory, in MB, with the unit ("1024MB"); "" when unknown. */
    public String mTotalMem = "";
    public String mSysVersion = "";

    public static Phoneinfo getPhoneInfo(Context context) {
        Phoneinfo info = new Phoneinfo();
        // nonNull turns a missing Build value into "".
        info.mManufacturerName = nonNull(Build.MANUFACTURER);
        info.mModelName = nonNull(Build.MODEL);
        info.mSysVersion = nonNull(Build.VERSION.RELEASE);
        info.mCupInfo = readCpuInfo();
        info.mTotalMem = readTotalMem(context);
        info.mIMEI = readDeviceId(context);
        return info;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    private static String readDeviceId(Context context) {
        // A null context gives "", as does a denied permission below.
        if (context == null) {
            return "";
        }
        // Checking with the app's own pid and uid asks whether this app holds the permission.
        if (context.checkPermission(Manifest.permission.READ_PHONE_STATE,
                android.os.Process.myPid(), android.os.Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            // The result may be null, for example on devices without telephony, and is mapped to
            // "".
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Throwable e) {
            // Newer systems refuse the id to ordinary apps even with the permission.
            return "";
        }
    }

    /** The processor line of /proc/cpuinfo, else the hardware name and first ABI from Build. */
    private static String readCpuInfo() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            String found = null;
            while ((line = reader.readLine()) != null) {
                // Lines without a colon, such as blank separators, are skipped.
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                // Keys with empty values are skipped, so a blank field can never be the answer.
                if (value.length() == 0) {
                    continue;
                }
                // A "Hardware" or "model name" line wins at once and ends the scan.
                if ("Hardware".equalsIgnoreCase(key) || "model name".equalsIgnoreCase(key)) {
                    found = value;
                    break;
                }
                // The first "Processor" line is kept only in case no better key follows:
                // "Processor : X" followed by "Hardware : Y" gives Y.
                if (found == null && "Processor".equalsIgnoreCase(key)) {
                    found = value;
                }
            }
            // If nothing was found or the read failed, the code falls through to the Build values.
            if (found != null) {
                return found;
            }
        } catch (IOException ignored) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        String abi = "";
        // SUPPORTED_ABIS exists from API 21, so older devices use the hardware name alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            abi = Build.SUPPORTED_ABIS[0];
        }
        String hw = nonNull(Build.HARDWARE);
        // Joins the parts that exist: hardware "H" and ABI "arm64-v8a" give "H arm64-v8a", one
        // empty part leaves the other, and both empty give "".
        return abi.length() == 0 ? hw : (hw.length() == 0 ? abi : hw + " " + abi);
    }

    private static String readTotalMem(Context context) {
        long bytes = 0;
        if (context != null) {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                    am.getMemoryInfo(mi);
                    // totalMem stays 0 when it is not filled in, which sends the code to the /proc
                    // fallback.
                    bytes = mi.totalMem;
                }
            } catch (Throwable ignored) {
            }
        }
        if (bytes <= 0) {
            bytes = readMemTotalFromProc();
        }
        // Integer division floors: 3987000000 bytes give 3802MB.
        return bytes <= 0 ? "" : (bytes / (1024L * 1024L)) + "MB";
    }

    private static long readMemTotalFromProc() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Keeps only the digits: "MemTotal:  3893568 kB" gives 3893568.
                    String digits = line.substring("MemTotal:".length()).replaceAll("[^0-9]", "");
                    // A digit run too long for a long throws NumberFormatException, which the
                    // catch below turns into 0.
                    if (digits.length() > 0) {
                        return Long.parseLong(digits) * 1024L; // the value is in kB
                    }
                }
            }
        } catch (IOException | NumberFormatException ignored) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // 0 means unknown; readTotalMem turns it into "".
        return 0;
    }
}
