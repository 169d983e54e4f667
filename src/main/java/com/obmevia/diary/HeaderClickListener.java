/*
 * Scrolls the list in the detail container back to its first row. It acts only when the
 * container's first child is a ListView, and does nothing for an empty container or for any other
 * child view.
 */
package com.obmevia.diary;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/** The task detail's title bar: back to the top of the picture list. */
public class HeaderClickListener implements View.OnClickListener {
    private final DetailPageActivity activity;

    public HeaderClickListener(DetailPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.detail_list_container);
        if (list.getChildCount() > 0 && list.getChildAt(0) instanceof ListView) {
            ((ListView) list.getChildAt(0)).setSelection(0);
        }
    }
}
