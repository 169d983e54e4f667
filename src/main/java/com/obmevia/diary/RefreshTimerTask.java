package com.obmevia.diary;

import java.util.TimerTask;

/**
 * A tick of a task detail's timer. DetailPageActivity (every 2 s): lets the next loaded comment
 * picture onto the map. DetailPageActivity2 (every second): starts the next sliding tile on the UI
 * thread.
 */
public class RefreshTimerTask extends TimerTask {
    private DetailPageActivity map;
    private DetailPageActivity2 tiles;

    public RefreshTimerTask(DetailPageActivity activity) {
        map = activity;
    }

    public RefreshTimerTask(DetailPageActivity2 activity) {
        tiles = activity;
    }

    @Override
    public void run() {
        if (tiles != null) {
            tiles.handler.post(tiles.uiUpdater);
            return;
        }
        synchronized (map.pendingItems) {
            if (map.pageIndex < map.drawItems.size()) {
                map.pendingItems.add(map.drawItems.get(map.pageIndex++));
            }
        }
    }
}
