/*
 * Makes time-based file names from the device clock.
 */
package com.obmevia.diary.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Names for files the app writes. */
public class FileUtil {

    private FileUtil() {
    }

    /** The current time as a file-name-safe stamp, e.g. "20240131235959123". */
    public static String getDate() {
        // Builds a new formatter on each call, so threads share nothing; two calls in the same
        // millisecond return the same name.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }
}
