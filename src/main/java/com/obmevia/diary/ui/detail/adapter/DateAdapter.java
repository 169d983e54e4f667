/*
 * Binds a grid view to a rows-of-seven array: position p maps to row p / 7 and column p % 7. Each
 * cell is a plain TextView built here and reused. setData swaps the signed-day list and redraws.
 */
package com.obmevia.diary.ui.detail.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmevia.diary.R;

import java.util.List;

/**
 * The sign-in calendar: the 42 cells of a 6x7 month grid (0 = outside the month, shown blank);
 * a cell whose day is in the signed list is activated (marked).
 */
public class DateAdapter extends BaseAdapter {
    private final Context context;
    private final int[][] days;
    /**
     * May be null; then no cell is marked.
     */
    private List<Integer> signed;

    public DateAdapter(Context context, int[][] days, int year, int month, List<Integer> signed) {
        this.context = context;
        this.days = days;
        this.signed = signed;
    }

    public void setData(List<Integer> signed) {
        this.signed = signed;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The array's row count sets the size: six rows give 42 cells.
        return days.length * 7;
    }

    @Override
    public Integer getItem(int position) {
        // Example: position 15 is row 2, column 1.
        return days[position / 7][position % 7];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are the TextViews this method made, so the cast holds.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            // 36dp, truncated to whole pixels, set once per new cell.
            cell.setMinHeight((int) (36 * context.getResources().getDisplayMetrics().density));
            cell.setBackgroundResource(R.drawable.sign_day_bg);
        }
        int day = getItem(position);
        cell.setText(day == 0 ? "" : String.valueOf(day));
        // Day 0 is excluded, so a 0 in the list never marks blank cells; contains boxes the day
        // and compares by value.
        cell.setActivated(day != 0 && signed != null && signed.contains(day));
        return cell;
    }
}
