/*
 * Builds the embedded page area: the FloatVideoLayout views, with one VideoView created here and
 * added to its player container. counterLayout exposes the inherited countdown row under a second
 * name.
 */
package com.fentero.player.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.fentero.player.videoplayer.player.VideoView;

/** The embedded player's page area: a FloatVideoLayout holding its own VideoView. */
public class VideoLayout extends FloatVideoLayout {
    public final LinearLayout counterLayout;
    private final VideoView videoView;

    public VideoLayout(Context context) {
        super(context);
        counterLayout = countDownLayout;
        // Each layout owns a new VideoView, and getVideoView always returns that same instance.
        videoView = new VideoView<>(context);
        getPlayerContainer().addView(videoView);
    }

    public VideoView getVideoView() {
        return videoView;
    }
}
