package com.fentero.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the seconds left of a countdown. countDownRunnable ticks once a second while counting and
 * at zero stops and calls the layout's listener.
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
            setText((remainTime + 999) / 1000 + "s");
            if (remainTime <= 0) {
                counting = false;
                if (listener != null) listener.onCountDownEnd();
                return;
            }
            remainTime -= 1000;
            postDelayed(this, 1000);
        }
    };

    public CountDownSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRemainTime(long remainTime) {
        this.remainTime = remainTime;
    }

    public void stopCountDown() {
        counting = false;
        removeCallbacks(countDownRunnable);
    }
}
