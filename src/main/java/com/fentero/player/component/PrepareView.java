/*
 * Visible in play states 0 and 1 and gone otherwise, while its play button shows only in state 0.
 * Play and back act on the attached player, and getmThumb exposes the thumb image so a page can
 * fill it.
 */
package com.fentero.player.component;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.videocontroller.R;

/** Covers the player until it has prepared: the thumb, a play button and a back button. */
public class PrepareView extends BaseComponentView {
    private final ImageView thumb;
    private final View startPlay;
    public final View backView;

    public PrepareView(Context context) {
        super(context, null, R.layout.dkplayer_layout_prepare_view);
        thumb = findViewById(R.id.thumb);
        startPlay = findViewById(R.id.start_play);
        backView = findViewById(R.id.back);
        startPlay.setOnClickListener(v -> controlWrapper.playerControl.start());
        backView.setOnClickListener(v -> {
            // Back does nothing unless the player has a clickBackListener set.
            if (controlWrapper.playerControl.clickBackListener != null) controlWrapper.playerControl.clickBackListener.onClickBack();
        });
    }

    public ImageView getmThumb() {
        return thumb;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // In state 1 the cover stays visible, but showIn hides the play button.
        setVisibility(playState == 0 || playState == 1 ? VISIBLE : GONE);
        showIn(startPlay, playState, 0);
    }
}
