/*
 * Component view inflated from layout_thumb_play that reacts to play states pushed in through
 * BaseComponentView. It toggles the thumb on idle and playing, and passes the play button to
 * showIn with the paused state 4. Touches are handed to the controller wrapper's gesture handling.
 */
package com.fentero.player.videocontroller.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fentero.player.component.BaseComponentView;
import com.videocontroller.R;

/**
 * A feed page's preview: the cover until the video plays, a play mark while paused. Its touches
 * go to the controller's gestures, where a tap pauses or resumes.
 */
public class SmallVideoControlView extends BaseComponentView {
    private final ImageView thumb;
    private final View playButton;

    public SmallVideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.layout_thumb_play);
        thumb = findViewById(R.id.thumb);
        playButton = findViewById(R.id.start_play);
        // Hidden until the first play-state change decides its visibility.
        playButton.setVisibility(GONE);
    }

    public ImageView getThumb() {
        return thumb;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // States other than 0 and 3 leave the thumb as it is, so it stays hidden through pausing
        // and buffering once playback has begun.
        if (playState == 0) thumb.setVisibility(VISIBLE);
        else if (playState == 3) thumb.setVisibility(GONE);
        showIn(playButton, playState, 4);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a wrapper the touch is not consumed, so it falls through to the views below.
        return controlWrapper != null && controlWrapper.controllerControl.onTouchEvent(event);
    }
}
