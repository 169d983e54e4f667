/*
 * Passes the row's leftEntry1 to ChoiceImageActivity.select, unchanged even when that slot is
 * null.
 */
package com.obmevia.photo.manhua4panel;

import android.view.View;

/** Picks the first template of a row. */
public class FirstColumnClickListener implements View.OnClickListener {
    private final ChoiceImageActivity activity;
    private final EmojiRow row;

    public FirstColumnClickListener(ChoiceImageActivity activity, EmojiRow row) {
        this.activity = activity;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        ChoiceImageActivity.select(activity, row.leftEntry1);
    }
}
