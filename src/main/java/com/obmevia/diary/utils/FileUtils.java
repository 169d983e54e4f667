/*
 * Builds the working folder paths, creating each folder on first request, and removes folder trees
 * depth first.
 */
package com.obmevia.diary.utils;

import android.os.Environment;

import java.io.File;

/**
 * File helpers. The app's working folder is "qzdialy" on external storage (recordings, saved and
 * converted images, camera files); publishing a comment deletes it as a whole.
 */
public class FileUtils {

    private FileUtils() {
    }

    /** Deletes a file, or a directory with everything in it. Missing or null files are ignored. */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles returns null on a read error; then only the directory itself is tried.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first because a directory that still has entries cannot be
                    // deleted.
                    deleteFile(child);
                }
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    /** "&lt;external storage&gt;/qzdialy/", created if missing; file names are appended directly. */
    public static String getRootPath() {
        // A failed mkdirs goes unnoticed; the path is returned all the same.
        File root = new File(Environment.getExternalStorageDirectory(), "qzdialy");
        if (!root.exists()) {
            //noinspection ResultOfMethodCallIgnored
            root.mkdirs();
        }
        // The trailing separator lets callers write getRootPath() + "name.jpg".
        return root.getAbsolutePath() + File.separator;
    }

    /** "&lt;external storage&gt;/qzdialy/temp/", created if missing; file names are appended directly. */
    public static String getTempPath() {
        // Goes through getRootPath, so the root folder exists before temp is made.
        File temp = new File(getRootPath(), "temp");
        if (!temp.exists()) {
            //noinspection ResultOfMethodCallIgnored
            temp.mkdirs();
        }
        return temp.getAbsolutePath() + File.separator;
    }
}
