/*
 * Each slot feeds one column listener: leftEntry1 the first, leftEntry2 the second, rightEntry1
 * the third and rightEntry2 the fourth. The activity argument is not stored.
 */
package com.obmevia.photo.manhua4panel;

/** Up to four templates shown in one row; a missing one is null. */
public class EmojiRow {
    final EmojiEntry leftEntry1;
    final EmojiEntry leftEntry2;
    final EmojiEntry rightEntry1;
    final EmojiEntry rightEntry2;

    EmojiRow(ChoiceImageActivity activity, EmojiEntry leftEntry1, EmojiEntry leftEntry2, EmojiEntry rightEntry1, EmojiEntry rightEntry2) {
        this.leftEntry1 = leftEntry1;
        this.leftEntry2 = leftEntry2;
        this.rightEntry1 = rightEntry1;
        this.rightEntry2 = rightEntry2;
    }
}
