/*
 * Holds static helpers shared by the comic and doodle screens. saveBitmap writes a JPEG under a
 * time-based name, and toContentUri (alias insertImage) copies that file into a new media store
 * entry. deleteContentUri (alias deleteImage) removes such an entry again.
 */
package com.obmevia.photo.manhua4panel;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Image files of the comic and doodle screens: written to external storage, listed in the media store. */
public class ImageFileUtil {
    private ImageFileUtil() {
    }

    /** A new name from the current time, without extension. */
    public static String createFileName() {
        // Gives 17 digits, from year to milliseconds. Two calls in the same millisecond give the
        // same name.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    /** Writes the bitmap as a JPEG into the folder of that name on external storage; null if it cannot. */
    public static File saveBitmap(Bitmap bitmap, String folder) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // The result is ignored. If the folder cannot be made, opening the file fails below and
        // the method returns null.
        dir.mkdirs();
        // A name repeated within one millisecond overwrites the earlier file.
        File file = new File(dir, createFileName() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Writes at quality 100, the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            // Also covers FileNotFoundException, raised when the folder or file cannot be created.
            return null;
        }
        return file;
    }

    /** Puts a copy of the picture file into the media store's pictures; its content uri (null if it cannot). */
    public static Uri toContentUri(ContentResolver resolver, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The entry is created before any bytes are copied into it.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            OutputStream out = resolver.openOutputStream(uri);
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            // Stops when read returns -1 at end of file.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            // the entry stays, without the picture's bytes
        }
        return uri;
    }

    /** Same as {@link #toContentUri}. */
    public static Uri insertImage(ContentResolver resolver, File file) {
        return toContentUri(resolver, file);
    }

    /** Takes the entry out of the media store. */
    public static void deleteContentUri(ContentResolver resolver, Uri uri) {
        // A null uri is ignored.
        if (uri != null) {
            resolver.delete(uri, null, null);
        }
    }

    /** Same as {@link #deleteContentUri}. */
    public static void deleteImage(ContentResolver resolver, Uri uri) {
        deleteContentUri(resolver, uri);
    }
}
