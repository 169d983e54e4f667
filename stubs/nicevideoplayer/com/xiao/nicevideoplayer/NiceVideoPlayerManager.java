// Stand-in for the NiceVideoPlayer library (com.xiao.nicevideoplayer), written for this project: which player is the current one.
package com.xiao.nicevideoplayer;

public class NiceVideoPlayerManager {
    private static final NiceVideoPlayerManager INSTANCE = new NiceVideoPlayerManager();
    NiceVideoPlayer current;

    public static NiceVideoPlayerManager instance() {
        return INSTANCE;
    }

    public NiceVideoPlayer getCurrentNiceVideoPlayer() {
        return current;
    }

    public void releaseNiceVideoPlayer() {
        if (current != null) {
            current.release();
        }
    }

    /** No full-screen or tiny window to leave: back is never taken. */
    public boolean onBackPressd() {
        return false;
    }
}
