/*
 * Moves DetailPageActivity2's comment carousel on by one step, reading and writing the activity's
 * scrollPosition.
 */
package com.obmevia.diary;

/** One tick of the sliding comments, on the UI thread: starts the next comment's tile. */
public class UiUpdater implements Runnable {
    private final DetailPageActivity2 activity;

    public UiUpdater(DetailPageActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // An empty list leaves scrollPosition unchanged.
        if (activity.commentList.isEmpty()) {
            return;
        }
        // Wraps to the start; e.g. with three comments and scrollPosition 3 it resets to 0, binds
        // item 0 and leaves 1. The >= also covers a list that has shrunk.
        if (activity.scrollPosition >= activity.commentList.size()) {
            activity.scrollPosition = 0;
        }
        activity.bindItem(activity.scrollPosition);
        activity.scrollPosition++;
    }
}
