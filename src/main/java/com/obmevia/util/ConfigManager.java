/*
 * Keeps one eagerly created instance. init must run before anything relies on the stored context.
 */
package com.obmevia.util;

import android.content.Context;

/** The application-wide configuration holder, initialised once by the application with its context. */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private Context context;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Prefers the application context, so no activity is held for the life of the process. If
        // getApplicationContext returns null, the given context is kept instead.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
