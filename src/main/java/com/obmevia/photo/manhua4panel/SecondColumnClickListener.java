/*
 * Passes the row's leftEntry2 to ChoiceImageActivity.select, unchanged even when that slot is
 * null.
 */
package com.obmevia.photo.manhua4panel;

import android.view.View;

/** Picks the second template of a row. */
public class SecondColumnClickListener implements View.OnClickListener {
    private final ChoiceImageActivity activity;
    private final EmojiRow row;

    public SecondColumnClickListener(ChoiceImageActivity activity, EmojiRow row) {
        this.activity = activity;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        ChoiceImageActivity.select(activity, row.leftEntry2);
    }
}
