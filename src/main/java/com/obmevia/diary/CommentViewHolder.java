/*
 * Groups the views of one comment so they are looked up once. The View constructor finds the row
 * layout's children by id; the DetailPageActivity2 constructor leaves every field null for the
 * caller to assign.
 */
package com.obmevia.diary;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of one comment: a sliding tile of DetailPageActivity2, or a row of CommentListAvtivity. */
public class CommentViewHolder {
    /**
     * Neither constructor sets userHead.
     */
    public ImageView userHead;
    public ImageView photo;
    public View contentLayout;
    public View frame;
    public ImageView avatar;
    public TextView nameView;
    public TextView timeView;

    public CommentViewHolder(DetailPageActivity2 activity) {
    }

    /**
     * An id missing from the row leaves its field null, because findViewById returns null for it.
     */
    public CommentViewHolder(View row) {
        contentLayout = row.findViewById(R.id.comment_item_content);
        frame = row.findViewById(R.id.comment_item_frame);
        photo = (ImageView) row.findViewById(R.id.comment_item_photo);
        avatar = (ImageView) row.findViewById(R.id.comment_item_avatar);
        nameView = (TextView) row.findViewById(R.id.comment_item_name);
        timeView = (TextView) row.findViewById(R.id.comment_item_time);
    }
}
