/*
 * Holds one immutable template. All fields are final and package-private, so chooser code reads
 * them directly. The activity argument is accepted but not stored.
 */
package com.obmevia.photo.manhua4panel;

/** One comic template: its picture and the text box (in a 300x198 frame) with the text colour. */
public class EmojiEntry {
    final String imagePath;
    final int marginLeft;
    final int marginTop;
    final int width;
    final int height;
    final int textColor;

    EmojiEntry(ChoiceImageActivity activity, String imagePath, int marginLeft, int marginTop, int width, int height, int textColor) {
        this.imagePath = imagePath;
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.width = width;
        this.height = height;
        this.textColor = textColor;
    }
}
