/*
 * Wraps a VideoView in a frame layout inflated from a fixed layout resource and exposes the player
 * through a final field and a getter. The layout must contain a view with the id mVideoView.
 */
package com.fentero.player.videolayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.fentero.player.videoplayer.player.VideoView;
import com.videocontroller.R;

public final class CircleVideoView extends FrameLayout {
    public final VideoView videoView;

    public CircleVideoView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_my_circle_videoview, this, true);
        videoView = findViewById(R.id.mVideoView);
    }


    public VideoView getVideoView() {
        return videoView;
    }

}
