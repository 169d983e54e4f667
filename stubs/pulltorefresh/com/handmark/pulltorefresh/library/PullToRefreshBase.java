// Replacement for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library), written for this project: a view that refreshes when pulled past its start or end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the refreshable view between two indicators kept just outside its bounds. When the view is
 * at its start (end) and the mode allows it, a drag down (up) scrolls the indicator in with its
 * pull label; past the indicator's height the release label shows, and letting go there shows the
 * refreshing label and calls the refresh listener (OnRefreshListener2: onPullDownToRefresh or
 * onPullUpToRefresh; OnRefreshListener: onRefresh) until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean start() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean end() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final Indicator header;
    private final Indicator footer;
    private final int indicatorHeight;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private OnRefreshListener2<T> listener2;
    private float initialY;
    private float lastY;
    private boolean dragging;
    private boolean fromStart;
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicatorHeight = Math.round(64 * context.getResources().getDisplayMetrics().density);
        header = new Indicator(context);
        footer = new Indicator(context);
        refreshableView = createRefreshableView(context, attrs);
        LayoutParams hp = new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight);
        hp.topMargin = -indicatorHeight;
        addView(header, hp);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        LayoutParams fp = new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight);
        fp.bottomMargin = -indicatorHeight;
        addView(footer, fp);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode != null ? mode : Mode.DISABLED;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> l) {
        listener = l;
        listener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> l) {
        listener2 = l;
        listener = null;
    }

    /** The labels of the start indicator, the end one, or both. */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                each(i -> i.pullLabel = label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                each(i -> i.refreshingLabel = label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                each(i -> i.releaseLabel = label);
            }

            @Override
            public void setTextColor(ColorStateList color) {
                each(i -> i.setTextColor(color));
            }

            private void each(java.util.function.Consumer<Indicator> f) {
                if (includeStart) {
                    f.accept(header);
                }
                if (includeEnd) {
                    f.accept(footer);
                }
            }
        };
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Ends a refresh: the indicators go back out of sight. */
    public final void onRefreshComplete() {
        refreshing = false;
        // Jumps straight back with scrollTo, even when no refresh is running; the library's
        // onRefreshComplete acts only during a refresh and animates the indicator out with a
        // smooth scroll.
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    if (dy > 0 && mode.start() && isReadyForPullStart()) {
                        startDrag(ev, true);
                    } else if (dy < 0 && mode.end() && isReadyForPullEnd()) {
                        startDrag(ev, false);
                    }
                }
                break;
            default:
                dragging = false;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = ev.getY();
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    onInterceptTouchEvent(ev);
                    return true;
                }
                lastY = ev.getY();
                int offset = offset();
                scrollTo(0, fromStart ? -offset : offset);
                indicator().show(offset >= indicatorHeight ? indicator().releaseLabel : indicator().pullLabel);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (offset() >= indicatorHeight) {
                    refresh();
                } else {
                    scrollTo(0, 0);
                }
                return true;
            default:
                return false;
        }
    }

    private void startDrag(MotionEvent ev, boolean atStart) {
        dragging = true;
        fromStart = atStart;
        initialY = lastY = ev.getY();
    }

    private int offset() {
        float d = fromStart ? lastY - initialY : initialY - lastY;
        return Math.max(0, Math.round(d / FRICTION));
    }

    private Indicator indicator() {
        return fromStart ? header : footer;
    }

    private void refresh() {
        refreshing = true;
        // Jumps to the indicator at once, where the library smooth-scrolls it into place.
        scrollTo(0, fromStart ? -indicatorHeight : indicatorHeight);
        indicator().show(indicator().refreshingLabel);
        if (listener2 != null) {
            if (fromStart) {
                listener2.onPullDownToRefresh(this);
            } else {
                listener2.onPullUpToRefresh(this);
            }
        } else if (listener != null) {
            listener.onRefresh(this);
        }
    }

    /** A label shown outside the refreshable view's bounds until pulled in. */
    private static final class Indicator extends TextView {
        CharSequence pullLabel = "Pull to refresh…";
        CharSequence releaseLabel = "Release to refresh…";
        CharSequence refreshingLabel = "Loading…";

        /**
         * Only a centred text label here; the library's indicators also show an arrow or spinner
         * image.
         */
        Indicator(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
        }

        void show(CharSequence label) {
            setText(label);
        }
    }
}
