/*
 * Handles the popup's comic button. It dismisses the popup first, then calls openUploadComment, so
 * the popup never stays over the next screen.
 */
package com.obmevia.diary;

import android.view.View;
import android.widget.PopupWindow;

/** The popup's comic button: closes the popup and opens the comic editor. */
public class PopupConfirmListener implements View.OnClickListener {
    private final DetailPageActivity activity;
    private final PopupWindow popup;

    public PopupConfirmListener(DetailPageActivity activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
        activity.openUploadComment();
    }
}
