/*
 * Keeps the text box it was made for and passes it to Manhua1PicActivity.editText on every click.
 */
package com.obmevia.photo.manhua4panel;

import android.view.View;
import android.widget.TextView;

/** The panel's text box: edits its text. */
public class TextClickListener implements View.OnClickListener {
    private final Manhua1PicActivity activity;
    private final TextView text;

    public TextClickListener(Manhua1PicActivity activity, TextView text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        Manhua1PicActivity.editText(activity, text);
    }
}
