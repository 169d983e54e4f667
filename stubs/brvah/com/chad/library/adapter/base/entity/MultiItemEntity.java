// Replacement for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), written for this project: an item that names its view type.
package com.chad.library.adapter.base.entity;

/** A list item of a {@link com.chad.library.adapter.base.BaseMultiItemQuickAdapter}. */
public interface MultiItemEntity {
    int getItemType();
}
