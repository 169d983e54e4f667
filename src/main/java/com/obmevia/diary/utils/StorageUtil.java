/*
 * Reads and writes app settings in SharedPreferences. SPSave batches a map of typed values into
 * one editor and commits it, and getValue reads a single key back as a string. getValue always
 * reads the "userInfo" file, so values saved under another file name are not visible to it.
 */
package com.obmevia.diary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences helpers. The app keeps its stored settings and the signed-in user in the
 * "userInfo" file (MainActivity, SettingActivity and IndividuationActvity read it directly), so
 * getValue reads from that same file.
 */
public class StorageUtil {
    private static final String DEFAULT_PREFS = "userInfo";

    private StorageUtil() {
    }

    /**
     * Writes every entry into the named preferences file, each by its type: String, Integer,
     * Boolean, Long, Float; other values are stored as their string form; a null value removes the
     * key. Keys not in the map are left alone.
     */
    public static void SPSave(Context context, String prefsName, Map<String, Object> values) {
        // Every entry goes through this one editor, so the whole map is applied in a single
        // commit; an empty or null map still commits, with no changes.
        SharedPreferences.Editor editor =
                context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        if (values != null) {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                String key = e.getKey();
                Object v = e.getValue();
                if (key == null) {
                    continue;
                }
                if (v == null) {
                    editor.remove(key);
                } else if (v instanceof String) {
                    editor.putString(key, (String) v);
                } else if (v instanceof Integer) {
                    editor.putInt(key, (Integer) v);
                } else if (v instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) v);
                } else if (v instanceof Long) {
                    editor.putLong(key, (Long) v);
                } else if (v instanceof Float) {
                    editor.putFloat(key, (Float) v);
                } else {
                    // Types without a typed setter are stored as strings: a Double 1.5 is saved as
                    // "1.5" and reads back as a string.
                    editor.putString(key, String.valueOf(v));
                }
            }
        }
        // commit writes to disk synchronously on the calling thread before it returns; its success
        // flag is not checked.
        editor.commit();
    }

    /**
     * The value stored under key in the "userInfo" file, as a string (numbers and booleans in
     * their string form); def when nothing is stored.
     */
    public static String getValue(Context context, String key, String def) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_PREFS, Context.MODE_PRIVATE);
        // Reading through getAll avoids the ClassCastException a typed getter throws for a
        // non-string value, so an int 3 stored by SPSave comes back as "3".
        Object v = sp.getAll().get(key);
        return v == null ? def : String.valueOf(v);
    }
}
