/*
 * Runs on a timer thread for one of two activities, and the constructor used decides which. For
 * the second detail page it only posts uiUpdater to the UI thread. For the first, it picks the
 * next loaded item and places it on the map at a random height, holding the pendingItems lock that
 * the draw thread also uses.
 */
package com.obmevia.diary;

import com.obmevia.model.PicItem;

import java.util.Random;
import java.util.TimerTask;

/**
 * A tick of a task detail's timer. DetailPageActivity (every 2 s): lets the next loaded comment
 * picture onto the map at a random height, round and round. DetailPageActivity2 (every second):
 * starts the next sliding tile on the UI thread.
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
        // Only one of the two fields is ever set, so a non-null tiles means the map path never
        // runs.
        if (tiles != null) {
            tiles.handler.post(tiles.uiUpdater);
            return;
        }
        int height = map.findViewById(R.id.layout_map).getHeight();
        synchronized (map.pendingItems) {
            // An empty drawItems list means nothing has loaded yet, so the tick does nothing.
            if (map.drawItems.isEmpty()) {
                return;
            }
            // pageIndex grows every tick and wraps through the list by modulo. With 3 items, the
            // ticks pick 0, 1, 2, 0 and so on.
            PicItem item = (PicItem) map.drawItems.get(map.pageIndex++ % map.drawItems.size());
            // An item still on the map is skipped rather than restarted, and its tick is used up.
            if (!map.pendingItems.contains(item)) {
                // The start height is drawn from 0 to height - 200. max(1, …) keeps nextInt's
                // bound positive on a map of 200 px or less; a height of 150 gives nextInt(1),
                // which is always 0.
                item.reset(new Random().nextInt(Math.max(1, height - 200)));
                map.pendingItems.add(item);
            }
        }
    }
}
