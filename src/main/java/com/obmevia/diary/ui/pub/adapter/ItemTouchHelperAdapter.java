/*
 * Lets a drag or swipe helper move and delete list entries.
 */
package com.obmevia.diary.ui.pub.adapter;

public interface ItemTouchHelperAdapter {
    //数据交换
    void onItemMove(int fromPosition, int toPosition);
    //数据删除
    void onItemDelete(int position);
}
