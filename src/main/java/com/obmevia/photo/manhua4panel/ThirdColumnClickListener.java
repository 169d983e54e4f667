/*
 * Passes the row's rightEntry1 to ChoiceImageActivity.select, unchanged even when that slot is
 * null.
 */
package com.obmevia.photo.manhua4panel;

import android.view.View;

/** Picks the third template of a row. */
public class ThirdColumnClickListener implements View.OnClickListener {
    private final ChoiceImageActivity activity;
    private final EmojiRow row;

    public ThirdColumnClickListener(ChoiceImageActivity activity, EmojiRow row) {
        this.activity = activity;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        ChoiceImageActivity.select(activity, row.rightEntry1);
    }
}
