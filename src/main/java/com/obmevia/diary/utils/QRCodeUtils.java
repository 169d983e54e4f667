/*
 * Turns a string into an Android bitmap of a QR code. zxing encodes the string into a BitMatrix of
 * the requested size, and each cell of the matrix is copied into an ARGB pixel array that becomes
 * the bitmap. The class only holds a static helper and cannot be instantiated.
 */
package com.obmevia.diary.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/** QR codes over zxing core. */
public class QRCodeUtils {

    private QRCodeUtils() {
    }

    /** A black-on-white QR code of content filling width x height pixels; null if it cannot be encoded. */
    public static Bitmap createQRCodeBitmap(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // MARGIN is the quiet zone around the code, counted in modules; a value of 1 keeps the
        // border thin so the code fills more of the bitmap.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are stored row by row: with width 200, the matrix cell at x 3, y 2 lands at
            // index 2*200+3 = 403.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            // Encoding errors end here, and so do arguments that the writer or createBitmap
            // rejects, such as a zero or negative size, so callers must check for null.
            return null;
        }
    }
}
