/*
 * Tells an ItemTouchHelper which drags a RecyclerView allows and hands each accepted move, and
 * each swipe, to an ItemTouchHelperAdapter that updates the data.
 */
package com.obmevia.diary.ui.pub.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private ItemTouchHelperAdapter mAdapter;
    private static final float ALPHA_NORMAL = 1.0f;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    //在拖动时判断拖动的方向不同走哪个方法
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The grid test must come first, because a GridLayoutManager is also a
        // LinearLayoutManager. Grids may drag in all four directions and lists only up and down,
        // with swipe flags zero in both. Any other layout manager gets no movement at all.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // 包含上下左右方向
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            // 不支持滑动删除
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // 包含上 下
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            // 不支持滑动删除
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
        return 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // 目前这里是第一个item不允许拖动
        if (source.getAdapterPosition() == 0 || target.getAdapterPosition() == 0) {
            return false;
        }
        // 通过回调 Adapter 数据交换
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        // 通过回调 Adapter 数据删除
        mAdapter.onItemDelete(viewHolder.getAdapterPosition());
    }
}
