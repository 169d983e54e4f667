// Stand-in for the NiceVideoPlayer library (com.xiao.nicevideoplayer), written for this project: the view over a player.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class NiceVideoPlayerController extends FrameLayout {
    protected NiceVideoPlayer player;

    public NiceVideoPlayerController(Context context) {
        super(context);
    }

    /** The player was released: back to the cover. */
    protected abstract void reset();
}
