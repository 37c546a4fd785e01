/*
 * Loads the image with Glide once, at construction, and starts playback through the attached
 * wrapper. Visibility reacts only to play states 0 and 3.
 */
package com.fentero.player.component;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.videocontroller.R;

/**
 * A list item's poster with a play button: a click tells the play listener, then plays. It hides
 * while the video plays and shows again when the player is back to idle.
 */
public class PosterComponent extends BaseComponentView {
    public interface PlayListener {
        void onPlay();
    }

    private PlayListener playListener;

    public PosterComponent(Context context, String imageUrl) {
        super(context, null, R.layout.layout_thumb_play);
        Glide.with(context).load(imageUrl).into((ImageView) findViewById(R.id.thumb));
        // The listener runs before start, so whatever it sets up is already in place when the
        // player is started.
        setOnClickListener(v -> {
            if (playListener != null) playListener.onPlay();
            controlWrapper.playerControl.start();
        });
        // The play button forwards to this view's own click, so both paths notify the listener and
        // start playback in the same way.
        findViewById(R.id.start_play).setOnClickListener(v -> performClick());
    }

    public void setPlayListener(PlayListener listener) {
        playListener = listener;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Any state other than 0 or 3 leaves visibility as it was.
        if (playState == 0) setVisibility(VISIBLE);
        else if (playState == 3) setVisibility(GONE);
    }
}
