/*
 * Visible in every play state except -1 and 5. The play button toggles the attached player, and
 * close goes to the page's listener. Progress is not drawn; it is forwarded to a position listener
 * instead.
 */
package com.fentero.player.h;

import android.content.Context;
import android.widget.TextView;

import com.fentero.player.component.BaseComponentView;
import com.fentero.player.videoplayer.player.VideoView;
import com.videocontroller.R;

/** The floating window's controls: play or pause, close, and the position while playing. */
public class PipControlView extends BaseComponentView {
    public interface OnCloseListener {
        void onClose();
    }

    private final TextView playButton;
    private OnCloseListener closeListener;
    private VideoView.OnPositionChangedListener positionChangedListener;

    public PipControlView(Context context) {
        super(context, null, R.layout.layout_pip_control_view);
        playButton = findViewById(R.id.start_play);
        playButton.setOnClickListener(v -> controlWrapper.playerControl.togglePlay());
        findViewById(R.id.close).setOnClickListener(v -> {
            if (closeListener != null) closeListener.onClose();
        });
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void setOnPositionChangedListener(VideoView.OnPositionChangedListener listener) {
        positionChangedListener = listener;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // States 3, 6 and 7 select the button and show the pause label.
        boolean playing = playState == 3 || playState == 6 || playState == 7;
        playButton.setSelected(playing);
        playButton.setText(playing ? R.string.dkplayer_pause : R.string.dkplayer_play);
        // The whole control view hides in states -1 and 5 and reappears in any other state.
        setVisibility(playState == -1 || playState == 5 ? GONE : VISIBLE);
    }

    @Override
    public void setProgress(int duration, int position) {
        // With no listener set, the progress update is dropped; duration and position are passed
        // on in the same order they arrive.
        if (positionChangedListener != null) positionChangedListener.onPositionChanged(duration, position);
    }
}
