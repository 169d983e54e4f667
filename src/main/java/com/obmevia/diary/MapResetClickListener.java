package com.obmevia.diary;

import android.view.View;

/** Replays the comment map: stops it, clears the surface and loads the comments again. */
public class MapResetClickListener implements View.OnClickListener {
    /**
     * The activity and the surface are supplied separately, so the surface that gets cleared is
     * whichever one the caller passed in.
     */
    private final DetailPageActivity activity;
    private final MapSurfaceView surface;

    public MapResetClickListener(DetailPageActivity activity, MapSurfaceView surface) {
        this.activity = activity;
        this.surface = surface;
    }

    @Override
    public void onClick(View v) {
        // The timer is stopped before the surface is cleared, so the replay starts from an empty
        // surface with a fresh load.
        activity.stopTimer();
        surface.clear();
        activity.loadComments();
    }
}
