/*
 * A Dialog built from a layout id and an optional size. onCreate inflates the layout, applies the
 * size, then walks the whole view tree and registers the dialog as the click listener of every
 * clickable view that has an id. onClick forwards the clicked view to the single listener, which
 * can tell views apart by their id.
 */
package com.obmevia.diary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog that shows the given layout, sized to {width, height} when a size is given, and reports
 * clicks on its clickable views to one listener.
 */
public class BaseDialog extends Dialog implements View.OnClickListener {
    private final int layoutResId;
    private final int[] size;
    private OnBaseDialogItemClickListener listener;

    public interface OnBaseDialogItemClickListener {
        void OnItemClick(BaseDialog dialog, View view);
    }

    public BaseDialog(Context context, int layoutResId, int[] size) {
        super(context);
        this.layoutResId = layoutResId;
        this.size = size;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which Android enforces by
        // throwing an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        Window window = getWindow();
        // The size is applied only when exactly two values are given, width then height, in pixels
        // or as LayoutParams constants such as MATCH_PARENT; otherwise the window keeps its
        // default size.
        if (size != null && size.length == 2 && window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = size[0];
            params.height = size[1];
            window.setAttributes(params);
        }
        if (window != null) {
            listenToClickable(window.getDecorView());
        }
    }

    private void listenToClickable(View view) {
        // Only views that are clickable and have an id when onCreate runs are hooked. Views made
        // clickable or added later get no listener, and any listener a hooked view already had is
        // replaced.
        if (view.isClickable() && view.getId() != View.NO_ID) {
            view.setOnClickListener(this);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                listenToClickable(group.getChildAt(i));
            }
        }
    }

    public void setOnBaseDialogItemClickListener(OnBaseDialogItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The listener is read at click time, so it may be set before or after the dialog is
        // shown.
        if (listener != null) {
            listener.OnItemClick(this, view);
        }
    }
}
