/*
 * Reserves the divider's room in getItemOffsets and paints into that room in onDraw. Both use the
 * same orientation and skip test and must stay in step, since painting without the reserved offset
 * would draw over items.
 */
package com.obmevia.diary.ui.detail.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given colour and thickness (px) after each item of a linear list: below it when
 * vertical, to its right when horizontal. The first skipCount adapter positions (a header) get
 * none.
 */
public class DividerLinearItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int skipCount;
    private final int size;
    private final Paint paint = new Paint();

    public DividerLinearItemDecoration(int orientation, int color, int skipCount, int size) {
        this.orientation = orientation;
        this.skipCount = skipCount;
        this.size = size;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view being removed reports RecyclerView.NO_POSITION, -1, which is below any skipCount
        // of 0 or more, so it gets no room.
        if (parent.getChildAdapterPosition(view) < skipCount) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            // Only the bottom edge, or the right edge below, grows, so the gap follows the item.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so dividers are drawn just for the items on screen.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) < skipCount) {
                continue;
            }
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Fills the reserved gap: with size 2 and a child bottom at 100, the rect spans
                // 100 to 102 across the child's width.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
        }
    }
}
