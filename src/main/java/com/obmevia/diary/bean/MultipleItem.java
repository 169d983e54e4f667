package com.obmevia.diary.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Pairs a bean with a view type for multi-type list adapters; getItemType returns one of the
 * constants below.
 */
public class MultipleItem<B> implements MultiItemEntity {
    /**
     * 广告
     */
    public static final int AD = 1;

    /**
     * 图片
     */
    public static final int IMG = 2;

    /**
     * 视频
     */
    public static final int VIDEO = 3;

    /**
     * 多图
     */
    public static final int IMG_O = 4;

    /**
     * 音频
     */
    public static final int AUDIO = 5;

    private int itemType;
    public B bean;

    public MultipleItem(int itemType, B bean) {
        this.itemType = itemType;
        this.bean = bean;
    }
    /**
     * Leaves bean null, so the item carries only its type.
     */
    public MultipleItem(int itemType) {
        this.itemType = itemType;
    }
    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares only the wrapped beans and ignores itemType; an item without a bean
        // equals only itself.
        return obj == this || obj instanceof MultipleItem && bean != null && bean.equals(((MultipleItem) obj).bean);
    }
}
