/*
 * Visible only in play state -1 and gone otherwise. setMessage fills the text, and retry leaves
 * everything to the player's retryListener.
 */
package com.fentero.player.component;

import android.content.Context;
import android.widget.TextView;

import com.videocontroller.R;

/** Shown on an error: the message and a retry button that calls the player's retry listener. */
public class ErrorView extends BaseComponentView {
    private final TextView message;

    public ErrorView(Context context) {
        super(context, null, R.layout.dkplayer_layout_message_view);
        setVisibility(GONE);
        message = findViewById(R.id.message);
        TextView retry = findViewById(R.id.action);
        retry.setText(R.string.dkplayer_retry);
        retry.setOnClickListener(v -> {
            // When the player has no retry listener the click does nothing, so the retry behaviour
            // is whatever that listener does.
            if (controlWrapper.playerControl.retryListener != null) controlWrapper.playerControl.retryListener.onRetry();
        });
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        showIn(this, playState, -1);
    }
}
