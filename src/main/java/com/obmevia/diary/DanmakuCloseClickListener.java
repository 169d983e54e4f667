/*
 * Delegates to DanmakuToggleClickListener.turnOff, so closing the tiles here leaves the activity
 * in the same state as turning them off with the toggle.
 */
package com.obmevia.diary;

import android.view.View;

/** The close icon over the sliding comment tiles: turns them off. */
public class DanmakuCloseClickListener implements View.OnClickListener {
    private final DetailPageActivity2 activity;

    public DanmakuCloseClickListener(DetailPageActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DanmakuToggleClickListener.turnOff(activity);
    }
}
