package com.obmevia.diary.model.callback;

import android.app.Activity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.base.Request;
import com.obmevia.diary.widget.dialog.ProgressDialog;

/**
 * StringCallback that shows a loading dialog while the request runs.
 */
public abstract class StringDialogCallback extends StringCallback {
    private static final String LOADING_TEXT = "请稍候...";

    private final Activity activity;
    private ProgressDialog dialog;

    public StringDialogCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart(Request<String, ? extends Request> request) {
        super.onStart(request);
        if (activity != null && !activity.isFinishing()) {
            dialog = new ProgressDialog(activity, LOADING_TEXT);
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
        dialog = null;
    }
}
