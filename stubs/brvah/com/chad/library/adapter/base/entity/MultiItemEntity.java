// Replacement for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), written for this project: the item-type contract of multi-type lists.
package com.chad.library.adapter.base.entity;

/** A list item that tells a multi-type adapter which row layout it takes. */
public interface MultiItemEntity {
    int getItemType();
}
