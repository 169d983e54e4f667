/*
 * Edit text that tells a short tap from a long press with a timer. When a single finger lifts and
 * the touch still counts as a tap, it reports the raw screen Y to a listener. Every event is still
 * passed to the normal edit text handling.
 */
package com.obmevia.diary.widget.textview;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * description：自定义的EdittText
 * 区分单击与长按，单击抬起时回调触点的屏幕Y坐标
 */

public class MyEdittext extends AppCompatEditText {
    /**
     * Replaced on every single-finger down, so only the latest press's timer is cancelled later.
     */
    Timer timer;
    TimerTask timerTask;
    private static final int LONGPRESSTIME = 300;
    /**
     * Set to false on the timer's background thread and read on the UI thread when the finger
     * lifts.
     */
    boolean isclick = true;
    MyTouchlistener myTouchlistener;

    public MyEdittext(Context context) {
        super(context);
    }

    public MyEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each single-finger press starts a timer. After 300 ms it marks the touch as a long
        // press. The one-day period is cancelled on lift or cancel, so in practice the task runs
        // at most once.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    isclick = false;
                }
            };
            isclick = true;
            timer.schedule(timerTask, LONGPRESSTIME, 1000 * 60 * 60 * 24);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && event.getPointerCount() == 1) {
            // Raw Y is the screen coordinate, not one relative to this view.
            float y = event.getRawY();
            // A lift after 200 ms finds isclick still true and calls the listener. A lift after
            // 450 ms comes after the task has set it to false, so no callback is made.
            if (isclick && myTouchlistener != null)
                myTouchlistener.onTouch(y);
            // Cancelling here stops a pending task from running and changing the flag after this
            // press has ended.
            timerTask.cancel();
            timer.cancel();
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            timer.cancel();
        }
        // Returns the base result so the normal edit text behaviour, such as the cursor and
        // selection, keeps working.
        return super.onTouchEvent(event);
    }

    /**
     * Callback that receives the raw screen Y of a tap.
     */
    public interface MyTouchlistener {
        void onTouch(float y);
    }

    public void setMyTouchListener(MyTouchlistener listener) {
        this.myTouchlistener = listener;
    }
}
