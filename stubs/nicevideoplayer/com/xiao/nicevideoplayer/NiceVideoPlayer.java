// Stand-in for the NiceVideoPlayer library (com.xiao.nicevideoplayer), written for this project: a device-like player that holds its url and plays nothing.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Holds the url it is set up with and shows its controller; start makes it the current player
 * (nothing is decoded or played), release lets go of it and resets the controller.
 */
public class NiceVideoPlayer extends FrameLayout {
    private String url;
    private NiceVideoPlayerController controller;

    public NiceVideoPlayer(Context context) {
        super(context);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 111 = IJK, 222 = the system player: the same to the stand-in. */
    public void setPlayerType(int playerType) {
    }

    public void setUp(String url, Map<String, String> headers) {
        // The headers are dropped here; NiceVideoPlayer keeps them and sends them with the request
        // for the video.
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setController(NiceVideoPlayerController controller) {
        removeAllViews();
        this.controller = controller;
        controller.player = this;
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void start() {
        if (url != null) {
            NiceVideoPlayerManager.instance().current = this;
        }
    }

    public void release() {
        if (NiceVideoPlayerManager.instance().current == this) {
            NiceVideoPlayerManager.instance().current = null;
        }
        if (controller != null) {
            controller.reset();
        }
    }
}
