/*
 * Flips the map layout between VISIBLE and GONE; an INVISIBLE layout counts as not visible and
 * becomes VISIBLE.
 */
package com.obmevia.diary;

import android.view.View;

/** The "评论地图" label: shows or hides the comment map. */
public class MapClickListener implements View.OnClickListener {
    private final DetailPageActivity activity;

    public MapClickListener(DetailPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        View map = activity.findViewById(R.id.layout_map);
        map.setVisibility(map.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
