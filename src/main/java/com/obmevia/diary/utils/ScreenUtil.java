/*
 * Helps screens draw edge to edge and measure the system bars. The two bar methods branch on API
 * level: from Lollipop they clear the translucent flags, ask for layout under the bars and paint
 * the bars transparent; on KitKat only the translucent flags exist; older versions are left alone.
 * Content then sits under the bars, so layouts offset it by the heights that systemDimen reads
 * from platform resources.
 */
package com.obmevia.diary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen helpers of the current app: status / navigation bar handling, bar heights, soft keyboard
 * and dp conversion.
 */
public class ScreenUtil {

    private ScreenUtil() {
    }

    /**
     * Makes the status bar transparent and lets the content draw under it; screens then push
     * their top bar down by {@link #getStatusBarHeight(Context)}. Safe before setContentView.
     */
    public static void hideStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag would keep the system scrim over the bar and hide the colour
            // set below, so it is cleared first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decor = window.getDecorView();
            // ORing into the current visibility keeps the flags already set on the decor view;
            // LAYOUT_STABLE keeps the insets steady when the bars show or hide.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Without this flag the window draws no bar background, and the transparent colour
            // would not take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Makes both the status bar and the navigation bar translucent, the content drawing under
     * both.
     */
    public static void transluteStateBarAndNavBar(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decor = window.getDecorView();
            // LAYOUT_HIDE_NAVIGATION lays the content out as if the navigation bar were absent;
            // the bar itself stays visible and is painted transparent below.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /** Height in px of the system status bar (android:dimen/status_bar_height), 0 if unknown. */
    public static int getStatusBarHeight(Context context) {
        return systemDimen(context, "status_bar_height");
    }

    /** Height in px of the system navigation bar (android:dimen/navigation_bar_height), 0 if unknown. */
    public static int getNavigationBarHeight(Context context) {
        return systemDimen(context, "navigation_bar_height");
    }

    /**
     * getIdentifier returns 0 for a name the device lacks, so a missing name, a failed lookup or a
     * null context all give 0; callers must accept a zero offset.
     */
    private static int systemDimen(Context context, String name) {
        if (context == null) {
            return 0;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        if (id <= 0) {
            return 0;
        }
        try {
            return res.getDimensionPixelSize(id);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    /** Hides the soft keyboard shown for the activity's focused view (or its window). */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With no focused view, the decor view's token still names the window; peekDecorView
            // returns null rather than creating a decor.
            focus = activity.getWindow().peekDecorView();
        }
        if (focus != null && focus.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** dp to px, rounded. */
    public static int dip2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 is 27.5 +
        // 0.5 = 28px.
        return (int) (dp * density + 0.5f);
    }
}
