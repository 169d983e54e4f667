// Working replacement for the banner 1.x library (com.youth.banner), written for this project: the slide click listener.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position = index of the tapped slide in the list given to setImages. */
    void OnBannerClick(int position);
}
