/*
 * Follows the play state only: it is visible in state 5 and gone in every other state. The replay
 * button drives the attached player through the wrapper.
 */
package com.fentero.player.component;

import android.content.Context;
import android.widget.TextView;

import com.videocontroller.R;

/** Shown once the media has played to its end, with a button that plays it again from 0. */
public class CompleteView extends BaseComponentView {
    public CompleteView(Context context) {
        super(context, null, R.layout.dkplayer_layout_message_view);
        // Starts hidden; from then on onPlayStateChanged alone decides its visibility.
        setVisibility(GONE);
        findViewById(R.id.message).setVisibility(GONE);
        TextView replay = findViewById(R.id.action);
        replay.setText(R.string.dkplayer_replay);
        replay.setOnClickListener(v -> {
            // Seeks to 0 before calling start, so playback begins at the start and not at the
            // point where it ended.
            controlWrapper.playerControl.seekTo(0);
            controlWrapper.playerControl.start();
        });
    }

    @Override
    public void onPlayStateChanged(int playState) {
        showIn(this, playState, 5);
    }
}
