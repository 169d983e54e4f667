/*
 * Reads everything once, in the constructor. getInstance then returns the same values for the life
 * of the process.
 */
package com.obmevia.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * What the older screens report about the device with every request (PhotoApplication's
 * buildRequestUrl): device id, brand and model names, Android version. A value the device does not
 * give is "" (never null).
 */
public final class DeviceInfo {
    private static DeviceInfo instance;

    /** The phone's IMEI when the app may read it, else "". */
    public final String imei;
    /**
     * BRAND and MANUFACTURER are separate Build fields and may differ on one device.
     */
    public final String modelBrand;
    public final String modelName;
    public final String deviceBrand;
    public final String deviceName;
    public final String osVersion;

    private DeviceInfo(Context context) {
        imei = readImei(context);
        modelBrand = orEmpty(Build.BRAND);
        modelName = orEmpty(Build.MODEL);
        deviceBrand = orEmpty(Build.MANUFACTURER);
        deviceName = orEmpty(Build.DEVICE);
        osVersion = orEmpty(Build.VERSION.RELEASE);
    }

    /**
     * Synchronized so concurrent first calls build only one instance. Only the first call's
     * context is used; later ones are ignored.
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /**
     * Suppresses the lint warnings for the deprecated getDeviceId and the unchecked permission.
     * Failures at run time are handled below.
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    private static String readImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Covers both a missing telephony service and a null device id.
            return tm == null ? "" : orEmpty(tm.getDeviceId());
        } catch (RuntimeException e) {
            return ""; // no READ_PHONE_STATE, or no telephony
        }
    }

    /**
     * Build fields and getDeviceId may return null, and this keeps every public field non-null.
     */
    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
