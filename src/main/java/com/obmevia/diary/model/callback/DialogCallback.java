/*
 * Wraps the JsonCallback lifecycle in a progress dialog: onStart creates and shows it, and
 * onFinish dismisses and drops it. The dialog field is the only state the two share, and OkGo
 * calls onFinish after success or error.
 */
package com.obmevia.diary.model.callback;

import android.app.Activity;

import com.lzy.okgo.request.base.Request;
import com.obmevia.diary.widget.dialog.ProgressDialog;

/**
 * JsonCallback that shows a loading dialog with the given message while the request runs.
 */
public abstract class DialogCallback<T> extends JsonCallback<T> {
    private final Activity activity;
    private final String message;
    private ProgressDialog dialog;

    public DialogCallback(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
        // No dialog is made for a null or finishing activity; dialog then stays null and onFinish
        // skips the dismiss.
        if (activity != null && !activity.isFinishing()) {
            dialog = new ProgressDialog(activity, message);
            dialog.show();
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // the activity window is already gone
            }
        }
        // Cleared every time, so a later request on the same callback never sees a stale dialog.
        dialog = null;
    }
}
