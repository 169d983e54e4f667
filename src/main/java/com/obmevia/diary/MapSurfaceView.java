/*
 * Keeps a transparent drawing surface over the detail page and runs its own thread while that
 * surface exists. Every 40 ms the thread clears the surface, calls step() on each item in the
 * activity's shared pendingItems list, draws the items that return true and removes the others.
 * The list is also changed from other threads, so every read or change of it here holds the list's
 * own monitor. The thread starts in surfaceCreated, and surfaceDestroyed clears the drawer field,
 * which ends the loop.
 */
package com.obmevia.diary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obmevia.model.PicItem;

import java.util.Iterator;

/**
 * The comment map of DetailPageActivity: while the surface exists, a drawing thread moves the
 * comment pictures let onto the map (the activity's pendingItems) from right to left, about 25
 * frames a second, and drops those that have left it.
 */
public class MapSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private final DetailPageActivity activity;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The current draw thread. It is volatile so the loop sees at once when the UI thread sets it
     * to null.
     */
    private volatile Thread drawer;

    public MapSurfaceView(Context context, DetailPageActivity activity) {
        super(context);
        this.activity = activity;
        // The transparent format lets the views under the map show through every cleared frame.
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        getHolder().addCallback(this);
    }

    /** Wipes the map; the pictures already on it are dropped. */
    public void clear() {
        synchronized (activity.pendingItems) {
            activity.pendingItems.clear();
        }
        // lockCanvas can return null when the surface is not ready; in that case only the list is
        // emptied.
        Canvas canvas = getHolder().lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        drawer = new Thread(this, "comment-map");
        drawer.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        drawer = null;
    }

    @Override
    public void run() {
        // The loop runs only while this thread is still the one recorded, so a null or a newer
        // thread makes it exit.
        while (drawer == Thread.currentThread()) {
            Canvas canvas = getHolder().lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                synchronized (activity.pendingItems) {
                    // Removing through the iterator lets finished items be dropped during the same
                    // pass without a ConcurrentModificationException.
                    for (Iterator it = activity.pendingItems.iterator(); it.hasNext(); ) {
                        PicItem item = (PicItem) it.next();
                        if (item.step()) {
                            item.draw(canvas, paint);
                        } else {
                            it.remove();
                        }
                    }
                }
                getHolder().unlockCanvasAndPost(canvas);
            }
            try {
                // The sleep is a fixed 40 ms and draw time is not subtracted, so the real rate
                // stays a little under 1000 / 40 = 25 frames.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
