/*
 * Kept as the row view's tag by EmojiRowAdapter, so a recycled row reuses its buttons.
 */
package com.obmevia.photo.manhua4panel;

import android.widget.ImageButton;

/** The four buttons of one template row. */
public class EmojiCellHolder {
    ImageButton leftIv1;
    ImageButton leftIv2;
    ImageButton rightIv1;
    ImageButton rightIv2;
}
