/*
 * Keeps only the dialog, because cancelling needs nothing from the activity. Dismissing leaves the
 * text box untouched.
 */
package com.obmevia.photo.manhua4panel;

import android.app.AlertDialog;
import android.view.View;

/** The text dialog's cross: leaves the text as it was. */
public class TextCancelListener implements View.OnClickListener {
    private final AlertDialog dialog;

    public TextCancelListener(Manhua1PicActivity activity, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
