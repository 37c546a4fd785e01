/*
 * Reuses the VOD control bar with its current time, seek bar and total time hidden, and ignores
 * every progress update.
 */
package com.fentero.player.widget;

import android.content.Context;

import com.fentero.player.component.VodControlView;

/** The live control bar: play, float button and full screen, with no times or seek bar. */
public class LiveControlView extends VodControlView {
    public LiveControlView(Context context) {
        super(context);
        currTime.setVisibility(GONE);
        seekBar.setVisibility(GONE);
        totalTime.setVisibility(GONE);
    }

    /**
     * Left empty so that nothing is written to the hidden time and seek bar views.
     */
    @Override
    public void setProgress(int duration, int position) {
    }
}
