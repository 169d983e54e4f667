// Replacement for Android-PullToRefresh's ILoadingLayout (com.handmark.pulltorefresh.library), written for this project: the labels (and their colour) of the pull indicators.
package com.handmark.pulltorefresh.library;

import android.content.res.ColorStateList;

public interface ILoadingLayout {
    /** Shown while pulling, before the pull is far enough to refresh. */
    void setPullLabel(CharSequence label);

    /** Shown while refreshing. */
    void setRefreshingLabel(CharSequence label);

    /** Shown once the pull is far enough that letting go refreshes. */
    void setReleaseLabel(CharSequence label);

    void setTextColor(ColorStateList color);
}
