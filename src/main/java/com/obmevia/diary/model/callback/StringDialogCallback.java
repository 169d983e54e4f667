/*
 * Passes the activity and a fixed wait message to DialogCallback, so subclasses only handle the
 * text reply.
 */
package com.obmevia.diary.model.callback;

import android.app.Activity;

/**
 * A callback for a plain-text reply that shows a loading dialog while the request runs.
 */
public abstract class StringDialogCallback extends DialogCallback<String> {

    public StringDialogCallback(Activity activity) {
        super(activity, "请稍候...");
    }
}
