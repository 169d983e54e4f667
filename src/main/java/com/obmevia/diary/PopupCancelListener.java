/*
 * Dismisses the popup when its cancel button is clicked. The activity argument is not used.
 */
package com.obmevia.diary;

import android.view.View;
import android.widget.PopupWindow;

/** The popup's cancel button. */
public class PopupCancelListener implements View.OnClickListener {
    private final PopupWindow popup;

    public PopupCancelListener(DetailPageActivity activity, PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
    }
}
