/*
 * Presets a PopupWindow to wrap its content, take focus and close on outside touches.
 * showAtLocation fades the activity window to bgAlpha, and the dismiss listener installed here
 * sets it back to 1, so the two must stay paired.
 */
package com.obmevia.diary.widget.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A focusable popup that closes on an outside touch or back. While it shows, the activity's
 * window behind it is dimmed to the background alpha (0.6 unless set; 1 means no dimming).
 */
public class BasePopupWindow extends PopupWindow {
    private final Context context;
    private float bgAlpha = 0.6f;

    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background lets outside touches and the back key dismiss the popup on older
        // platform versions; making it transparent keeps it unseen.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Calling setOnDismissListener later replaces this listener and leaves the activity faded.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                dimBehind(1f);
            }
        });
    }

    public void setWndWidth(int width) {
        setWidth(width);
    }

    public void setBgAlpha(float alpha) {
        bgAlpha = alpha;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        dimBehind(bgAlpha);
    }

    /**
     * This changes the opacity of the activity's own window; with a non-Activity context nothing
     * fades.
     */
    private void dimBehind(float alpha) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }
}
