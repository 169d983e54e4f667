/*
 * Holds one list entry: its row type, one of TITLE, TXT or IMG, fixed at construction, and its
 * changeable msg, the text or picture name.
 */
package com.obmevia.diary.ui.pub.adapter;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class AthletsMultipleItem implements MultiItemEntity {
    public static final int TITLE = 0;
    public static final int TXT = 1;
    public static final int IMG = 2;

    private int itemType;
    public String msg;

    public AthletsMultipleItem(int itemType, String msg) {
        this.itemType = itemType;
        this.msg = msg;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
