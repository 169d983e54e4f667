/*
 * Holds finished CommentItemView rows in the order they were added and returns the stored view for
 * each position, so no row is recycled or rebound while scrolling.
 */
package com.obmevia.diary;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** CommentListAvtivity's rows, each already built and bound. */
public class CommentAdapter extends BaseAdapter {
    private final List<CommentItemView> rows = new ArrayList<CommentItemView>();

    /**
     * Both arguments are ignored; the adapter keeps no reference to them.
     */
    public CommentAdapter(Context context, CommentListAvtivity activity) {
    }

    public void add(CommentItemView row) {
        rows.add(row);
        // Every add refreshes the attached list at once, so adding n rows causes n refreshes.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored: each position always maps to the same stored view.
        return rows.get(position);
    }
}
