/*
 * A TextView countdown driven by posting countDownRunnable on its own handler. Callers set
 * remainTime, set counting to true and post the runnable. Because the runnable does nothing unless
 * counting is true, the flag has to be set before posting. stopCountDown removes pending ticks.
 */
package com.fentero.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the seconds left of a countdown, rounded up. countDownRunnable ticks at each whole second
 * left while counting and at zero stops and calls the layout's listener.
 */
public class CountDownSmallView extends TextView {
    public interface OnCountDownListener {
        void onCountDownEnd();
    }

    public boolean counting;
    public OnCountDownListener listener;
    private long remainTime;
    public final Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (!counting) return;
            // Rounded up: 2500 ms shows 3s, and 0 shows 0s.
            setText((remainTime + 999) / 1000 + "s");
            if (remainTime <= 0) {
                counting = false;
                if (listener != null) listener.onCountDownEnd();
                return;
            }
            // Steps to the next whole second. From 2500 the step is 500, then from 2000 it is
            // 1000, so the text changes exactly on each boundary.
            long step = (remainTime - 1) % 1000 + 1;
            remainTime -= step;
            postDelayed(this, step);
        }
    };

    public CountDownSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRemainTime(long remainTime) {
        this.remainTime = remainTime;
    }

    public void stopCountDown() {
        // Clearing the flag makes any tick that still runs return without updating the text.
        counting = false;
        removeCallbacks(countDownRunnable);
    }
}
