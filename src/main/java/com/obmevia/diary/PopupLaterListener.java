/*
 * Handles the popup's doodle button. It dismisses the popup first, then calls openUploadCartoon,
 * so the popup never stays over the next screen.
 */
package com.obmevia.diary;

import android.view.View;
import android.widget.PopupWindow;

/** The popup's doodle button: closes the popup and opens the doodle screen. */
public class PopupLaterListener implements View.OnClickListener {
    private final DetailPageActivity activity;
    private final PopupWindow popup;

    public PopupLaterListener(DetailPageActivity activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
        activity.openUploadCartoon();
    }
}
