/*
 * Keeps the bar in step with the controller. setProgress writes the total time and then the
 * current time, each as text and as the seek bar's max or progress, and the state callbacks switch
 * the play button and the full-screen selection. A user drag only rewrites the current-time text;
 * the seek happens once, on release, to the bar's progress. onVisibilityChanged shows or hides
 * only the bottom container and animates it when the controller passes an animation.
 */
package com.fentero.player.component;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentero.player.videolayout.PlayTimeText;
import com.videocontroller.R;

import java.util.Locale;

/**
 * The VOD control bar: play, current time, seek bar, total time, a custom button and a float
 * button (both hidden until a page shows them) and full screen.
 */
public class VodControlView extends BaseComponentView implements SeekBar.OnSeekBarChangeListener {
    protected final View bottomContainer;
    protected final TextView playButton;
    public final TextView fullScreen;
    protected final TextView currTime, totalTime, floatBtn;
    protected final SeekBar seekBar;
    private final ImageView ivCustom;

    public VodControlView(Context context) {
        super(context, null, R.layout.dkplayer_layout_vod_control_view);
        bottomContainer = findViewById(R.id.bottom_container);
        playButton = findViewById(R.id.iv_play);
        fullScreen = findViewById(R.id.fullscreen);
        currTime = findViewById(R.id.curr_time);
        totalTime = findViewById(R.id.total_time);
        seekBar = findViewById(R.id.seekBar);
        ivCustom = findViewById(R.id.iv_custom);
        floatBtn = findViewById(R.id.float_btn);
        playButton.setOnClickListener(v -> controlWrapper.playerControl.togglePlay());
        fullScreen.setOnClickListener(v -> controlWrapper.controllerControl.toggleFullScreen());
        seekBar.setOnSeekBarChangeListener(this);
    }

    public ImageView getIvCustom() {
        return ivCustom;
    }

    public TextView getFloatBtn() {
        return floatBtn;
    }

    /**
     * Progress and max are both in milliseconds, so a bar position maps directly to a seek
     * position.
     */
    public void setCurrTime(int position) {
        currTime.setText(format(position));
        seekBar.setProgress(position);
    }

    public void setTotalTime(int duration) {
        totalTime.setText(format(duration));
        seekBar.setMax(duration);
    }

    /** hours:minutes:seconds, and :frames at the player's fps when one is set. */
    private String format(int millis) {
        // Before attach there is no wrapper, so fps is taken as 0 and the frames part is left out.
        int fps = controlWrapper == null ? 0 : controlWrapper.playerControl.fps;
        // Worked example: 3723450 ms at 25 fps gives 3723 s, so hours 1, minutes 02, seconds 03
        // and frames 450*25/1000 = 11, printed as 1:02:03:11; with fps 0 the result is 1:02:03.
        int seconds = millis / 1000;
        PlayTimeText text = new PlayTimeText();
        // Hours are not padded and have no upper limit, while minutes and seconds always have two
        // digits.
        text.hours = String.valueOf(seconds / 3600);
        text.minutes = String.format(Locale.US, "%02d", seconds / 60 % 60);
        text.seconds = String.format(Locale.US, "%02d", seconds % 60);
        text.frames = String.format(Locale.US, "%02d", millis % 1000 * fps / 1000);
        return text.hours + ":" + text.minutes + ":" + text.seconds + (fps > 0 ? ":" + text.frames : "");
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        bottomContainer.setVisibility(isVisible ? VISIBLE : GONE);
        if (anim != null) bottomContainer.startAnimation(anim);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // States 3, 6 and 7 select the button and show the pause label; every other state shows
        // play.
        boolean playing = playState == 3 || playState == 6 || playState == 7;
        playButton.setSelected(playing);
        playButton.setText(playing ? R.string.dkplayer_pause : R.string.dkplayer_play);
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // The full-screen button is selected only in player state 11.
        fullScreen.setSelected(playerState == 11);
    }

    @Override
    public void setProgress(int duration, int position) {
        // The total is set before the current time so the seek bar already has its new max;
        // otherwise a position above an older, smaller max would be clamped by setProgress.
        setTotalTime(duration);
        setCurrTime(position);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags change the text here, because setCurrTime has already set it for
        // programmatic changes.
        if (fromUser) currTime.setText(format(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // The player seeks only when the finger lifts, not on every move.
        controlWrapper.playerControl.seekTo(bar.getProgress());
    }
}
