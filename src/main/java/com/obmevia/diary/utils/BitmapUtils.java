/*
 * Static-only helper; the private constructor blocks instances.
 */
package com.obmevia.diary.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Bitmap helpers. */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Saves the bitmap as a JPEG at path, creating its folder; returns false when there is no
     * bitmap or the file cannot be written.
     */
    public static boolean saveBitmap2SDCard(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        // The mkdirs result is not checked here; if the folder is still missing, the stream below
        // fails with an IOException and the method returns false.
        if (dir != null && !dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 of 100; a false result from compress is returned as is, and the stream is
            // closed either way.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
