/*
 * Holds one comment's position and bitmaps for the comment map. reset and step move it, and draw
 * paints it at the current x and y.
 */
package com.obmevia.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A comment flying across the detail screen's comment map: its picture (size px on its longer
 * side) with the author's avatar on its top-left corner. It enters at the right edge of a view
 * boundWidth px wide and moves left by speed px a step. Either bitmap may be null (not loaded).
 */
public class PicItem {
    private final Bitmap thumb;
    private final Bitmap image;
    private final int boundWidth;
    private final float size;
    private final float speed;
    private float x;
    private float y;

    public PicItem(Bitmap thumb, Bitmap image, int boundWidth, float size, float speed) {
        this.thumb = thumb;
        this.image = image;
        this.boundWidth = boundWidth;
        this.size = size;
        this.speed = speed;
        // Starts at the right edge, so a new item enters from off-screen.
        this.x = boundWidth;
    }

    /** Puts the item back at the right edge, at height y. */
    public void reset(float y) {
        this.x = boundWidth;
        this.y = y;
    }

    /** Moves one step left; false once the item has left the view on the left. */
    public boolean step() {
        x -= speed;
        // The item counts as visible while its right side (x + size) is past 0. With boundWidth
        // 400, size 100 and speed 5, x reaches -100 after 100 steps and step returns false.
        return x + size > 0;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void draw(Canvas canvas, Paint paint) {
        // The avatar square is a quarter of size, for example 20 px when size is 80.
        float avatar = size / 4;
        if (image != null && image.getWidth() > 0 && image.getHeight() > 0) {
            // Scales the picture's longer side to size. A 200x100 picture with size 80 gets scale
            // 0.4 and draws at 80x40.
            float scale = size / Math.max(image.getWidth(), image.getHeight());
            // The picture is shifted by half the avatar in both directions, so the avatar drawn
            // next overlaps its top-left corner.
            canvas.drawBitmap(image, null, new RectF(x + avatar / 2, y + avatar / 2,
                    x + avatar / 2 + image.getWidth() * scale, y + avatar / 2 + image.getHeight() * scale), paint);
        }
        if (thumb != null) {
            canvas.drawBitmap(thumb, null, new RectF(x, y, x + avatar, y + avatar), paint);
        }
    }
}
