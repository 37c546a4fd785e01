/*
 * Inflates layout_video_layout into this frame and keeps the countdown row, countdown view, player
 * container and thumb found in it by id. Subclasses put a player into getPlayerContainer(), and
 * setCountDownListener writes the listener straight into the countdown view's public field.
 */
package com.fentero.player.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.videocontroller.R;

/** A page's player area: the player container, a poster over it and a countdown. */
public class FloatVideoLayout extends FrameLayout {
    public final LinearLayout countDownLayout;
    public final CountDownSmallView countDownView;
    private final FrameLayout playerContainer;
    private final ImageView thumbView;

    public FloatVideoLayout(Context context) {
        super(context);
        // Passing true attaches the inflated views as children of this frame. The findViewById
        // calls below only find them because inflation happens first.
        LayoutInflater.from(context).inflate(R.layout.layout_video_layout, this, true);
        countDownLayout = findViewById(R.id.count_down_layout);
        countDownView = findViewById(R.id.count_down_view);
        playerContainer = findViewById(R.id.player_container);
        thumbView = findViewById(R.id.thumb);
    }

    public FrameLayout getPlayerContainer() {
        return playerContainer;
    }

    public ImageView getThumbView() {
        return thumbView;
    }

    public void setCountDownListener(CountDownSmallView.OnCountDownListener listener) {
        countDownView.listener = listener;
    }
}
