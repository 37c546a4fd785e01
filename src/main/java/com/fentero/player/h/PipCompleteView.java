/*
 * Uses the shared overlay layout with the action text set to replay. Only the overlay part follows
 * the play state and shows in state 5; this view's own visibility is never changed. Replay and
 * close only call the listeners a page sets, so without them the buttons do nothing.
 */
package com.fentero.player.h;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fentero.player.component.BaseComponentView;
import com.videocontroller.R;

/** Shown in the floating window at the end of the media: replay and close. */
public class PipCompleteView extends BaseComponentView {
    public interface OnRePlayListener {
        void onRePlay();
    }

    public final View completeLayout, closeButton;
    private OnRePlayListener rePlayListener;
    private PipControlView.OnCloseListener closeListener;

    public PipCompleteView(Context context) {
        super(context, null, R.layout.layout_pip_overlay);
        completeLayout = findViewById(R.id.overlay);
        closeButton = findViewById(R.id.close);
        TextView replay = findViewById(R.id.action);
        replay.setText(R.string.dkplayer_replay);
        // Replay never touches the player itself; what replaying means is up to the listener.
        replay.setOnClickListener(v -> {
            if (rePlayListener != null) rePlayListener.onRePlay();
        });
        closeButton.setOnClickListener(v -> {
            if (closeListener != null) closeListener.onClose();
        });
    }

    public void setOnClickRePlayListener(OnRePlayListener listener) {
        rePlayListener = listener;
    }

    public void setOnCloseListener(PipControlView.OnCloseListener listener) {
        closeListener = listener;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Only completeLayout is toggled, and it is gone in every state except 5.
        showIn(completeLayout, playState, 5);
    }
}
