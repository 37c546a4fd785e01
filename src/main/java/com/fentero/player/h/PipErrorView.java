/*
 * Shares the floating-window overlay layout, putting the error text where the action label would
 * go. Only the overlay part follows the play state and shows in state -1, and close only calls the
 * listener a page sets.
 */
package com.fentero.player.h;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fentero.player.component.BaseComponentView;
import com.videocontroller.R;

/** Shown in the floating window on an error: the message and close. */
public class PipErrorView extends BaseComponentView {
    public final View errorLayout, closeButton;
    private PipControlView.OnCloseListener closeListener;

    public PipErrorView(Context context) {
        super(context, null, R.layout.layout_pip_overlay);
        errorLayout = findViewById(R.id.overlay);
        closeButton = findViewById(R.id.close);
        ((TextView) findViewById(R.id.action)).setText(R.string.dkplayer_error_message);
        // The action view here shows text but gets no click handler, so close is the only button
        // that responds.
        closeButton.setOnClickListener(v -> {
            if (closeListener != null) closeListener.onClose();
        });
    }

    public void setOnCloseListener(PipControlView.OnCloseListener listener) {
        closeListener = listener;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        showIn(errorLayout, playState, -1);
    }
}
