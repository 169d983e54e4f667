/*
 * Inflates the comment row layout into itself, stores a CommentViewHolder of its child views as
 * its tag, and has the list activity fill those views from the record.
 */
package com.obmevia.diary;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.obmevia.model.CommentItem;

/** One row of CommentListAvtivity: the row layout, bound to its comment by the activity. */
public class CommentItemView extends FrameLayout {
    public CommentItemView(CommentListAvtivity activity, CommentItem record) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.comment_list_item, this, true);
        CommentViewHolder holder = new CommentViewHolder(this);
        setTag(holder);
        // Binding happens inside the constructor, so the row is filled before the adapter ever
        // shows it.
        activity.bindItem(holder, record);
    }
}
