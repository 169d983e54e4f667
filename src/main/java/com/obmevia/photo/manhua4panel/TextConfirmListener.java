/*
 * Keeps the dialog's layout, the target text box and the dialog. The activity argument is not
 * kept.
 */
package com.obmevia.photo.manhua4panel;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obmevia.diary.R;

/** The text dialog's tick: puts the typed text into the text box. */
public class TextConfirmListener implements View.OnClickListener {
    private final View layout;
    private final TextView text;
    private final AlertDialog dialog;

    public TextConfirmListener(Manhua1PicActivity activity, View layout, TextView text, AlertDialog dialog) {
        this.layout = layout;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // et_text is read at click time, so the box gets what was typed last. An empty field
        // empties the box.
        text.setText(((EditText) layout.findViewById(R.id.et_text)).getText().toString());
        dialog.dismiss();
    }
}
