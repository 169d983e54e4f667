/*
 * Inflates emoji_row views and hands each one, with its EmojiRow, to ChoiceImageActivity.bindRow.
 */
package com.obmevia.photo.manhua4panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obmevia.diary.R;

/** The template rows of ChoiceImageActivity. */
public class EmojiRowAdapter extends ArrayAdapter<EmojiRow> {
    private final ChoiceImageActivity activity;

    public EmojiRowAdapter(ChoiceImageActivity activity, Context context) {
        // No layout resource is needed because getView inflates its own.
        super(context, 0);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Only a new view gets a holder, created once through createHolder and kept as its tag.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.emoji_row, parent, false);
            row.setTag(ChoiceImageActivity.createHolder(activity, row));
        }
        // Binding runs on every call, because a recycled view may still show another row's
        // templates.
        activity.bindRow((EmojiCellHolder) row.getTag(), getItem(position));
        return row;
    }
}
