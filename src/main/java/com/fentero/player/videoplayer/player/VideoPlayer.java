/*
 * Runs the playback lifecycle over a core. start picks the core named in core, puts a RenderView
 * behind the controller, and prepares asynchronously. Core callbacks come back through the
 * PlayerEventListener methods, which move playState. Every state change goes through setPlayState,
 * which restarts the progress loop while playing and notifies listeners. release frees the core
 * and the view and returns to idle; a later start builds both again.
 */
package com.fentero.player.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.fentero.player.exo.ExoMediaPlayer;
import com.fentero.player.manager.PlayerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A player view on a core P. Play states: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing,
 * 4 paused, 5 completed, 6 buffering, 7 buffered. Player states: 10 normal, 11 full screen,
 * 12 tiny screen. The video and the controller live in playerContainer, which screen modes move.
 */
public class VideoPlayer<P extends AbstractPlayer> extends FrameLayout implements AbstractPlayer.PlayerEventListener {
    public interface OnStateChangeListener {
        void onPlayStateChanged(int playState);

        void onPlayerStateChanged(int playerState);
    }

    public interface OnPlayerErrorListener {
        void onPlayerError(String error);
    }

    /**
     * Null before the first prepare and after release. Its concrete type is whatever startPrepare
     * picked from core.
     */
    public P mediaPlayer;
    protected String url;
    /**
     * Read only in startPrepare, so a new core name takes effect from the next prepare.
     */
    protected String core;
    protected int playState = 0, playerState = 10, scaleType;
    /**
     * Stored so that a core or view built by a later prepare gets the same setting.
     */
    protected boolean looping;
    protected final FrameLayout playerContainer;
    protected RenderView renderView;
    protected final List<OnStateChangeListener> stateChangeListeners = new ArrayList<>();
    protected OnPlayerErrorListener playerErrorListener;
    /** Reports the position twice a second while playing. */
    protected final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // Ends the loop on pause, completion or error. setPlayState posts it again when
            // playback resumes.
            if (!isPlaying()) return;
            onProgress(getDuration(), getCurrentPosition());
            postDelayed(this, 500);
        }
    };

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        playerContainer = new FrameLayout(context);
        playerContainer.setBackgroundColor(Color.BLACK);
        // Screen modes move the container, not this view, so this view keeps its place in the
        // page's layout.
        addView(playerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initConfig();
    }

    /** Takes PlayerManager's core for the next start. */
    public void initConfig() {
        core = PlayerManager.core;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** Prepares from idle or error, and plays from prepared, paused or completed. */
    public void start() {
        // From error, start prepares again from scratch with a new core.
        if (playState == 0 || playState == -1) {
            startPrepare();
        } else if (playState == 2 || playState == 4 || playState == 5) {
            mediaPlayer.start();
            setPlayState(3);
        }
    }

    @SuppressWarnings("unchecked")
    protected void startPrepare() {
        // With no URL, the state stays unchanged and no core is built.
        if (TextUtils.isEmpty(url)) return;
        // Drops any previous core and surface, so a retry does not keep two cores.
        releasePlayer();
        // Names other than IJK and MEDIA, including EXO, fall back to ExoMediaPlayer. The
        // unchecked cast relies on P matching the chosen core.
        mediaPlayer = (P) ("IJK".equals(core) ? new IjkPlayer() : "MEDIA".equals(core) ? new AndroidMediaPlayer() : new ExoMediaPlayer(getContext()));
        // Must come before initPlayer, which routes the core's callbacks to this listener.
        mediaPlayer.setPlayerEventListener(this);
        mediaPlayer.initPlayer();
        mediaPlayer.setLooping(looping);
        renderView = new RenderView(getContext(), mediaPlayer, scaleType);
        // Index 0 keeps the video behind the controller that is already in the container.
        playerContainer.addView(renderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Preparing is announced before setDataSource, so a failure there still moves on to -1
        // through onError.
        setPlayState(1);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A null message is passed on as the text "null".
            onError(String.valueOf(e.getMessage()));
        }
    }

    public void pause() {
        // Buffering states count as playing, so pausing works during them too.
        if (isPlaying()) {
            mediaPlayer.pause();
            setPlayState(4);
        }
    }

    public void resume() {
        // Only a paused player resumes. A prepared or completed player needs start().
        if (playState == 4) {
            mediaPlayer.start();
            setPlayState(3);
        }
    }

    public void togglePlay() {
        if (isPlaying()) pause();
        else start();
    }

    /** Frees the core and goes back to idle. */
    public void release() {
        // Already idle: there is nothing to free, and listeners are not told again.
        if (playState == 0) return;
        releasePlayer();
        setPlayState(0);
    }

    private void releasePlayer() {
        // Stops the progress loop before the core is freed.
        removeCallbacks(progress);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (renderView != null) {
            playerContainer.removeView(renderView);
            renderView = null;
        }
    }

    public boolean isPlaying() {
        return playState == 3 || playState == 6 || playState == 7;
    }

    private boolean isInPlaybackState() {
        // True only with a core and a state from 2 to 7. Before that, queries return 0 and seeks
        // are dropped.
        return mediaPlayer != null && playState >= 2;
    }

    public void seekTo(long position) {
        if (isInPlaybackState()) mediaPlayer.seekTo(position);
    }

    public long getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getCurrentPlayState() {
        return playState;
    }

    public int getCurrentPlayerState() {
        return playerState;
    }

    public boolean isFullScreen() {
        return playerState == 11;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        // Applied at once if a core exists. Otherwise startPrepare applies the stored value.
        if (mediaPlayer != null) mediaPlayer.setLooping(looping);
    }

    public void setScreenScaleType(int scaleType) {
        this.scaleType = scaleType;
        if (renderView != null) renderView.setScaleType(scaleType);
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        stateChangeListeners.add(listener);
    }

    public void setOnPlayerErrorListener(OnPlayerErrorListener listener) {
        playerErrorListener = listener;
    }

    protected void setPlayState(int playState) {
        this.playState = playState;
        if (isPlaying()) {
            // Removing before posting keeps a single loop running when playing states follow one
            // another, as in 3, then 6, then 7.
            removeCallbacks(progress);
            post(progress);
        }
        // Iterating over a copy lets a listener add listeners while it is being notified.
        for (OnStateChangeListener listener : new ArrayList<>(stateChangeListeners)) listener.onPlayStateChanged(playState);
    }

    protected void setPlayerState(int playerState) {
        this.playerState = playerState;
        for (OnStateChangeListener listener : new ArrayList<>(stateChangeListeners)) listener.onPlayerStateChanged(playerState);
    }

    /**
     * Hook that the progress loop calls with the duration, then the position. It does nothing
     * here.
     */
    protected void onProgress(long duration, long position) {
    }

    @Override
    public void onPrepared() {
        // Listeners see 2 and then 3 straight away, because playback starts as soon as the core is
        // prepared.
        setPlayState(2);
        mediaPlayer.start();
        setPlayState(3);
    }

    @Override
    public void onCompletion() {
        setPlayState(5);
    }

    @Override
    public void onError(String error) {
        setPlayState(-1);
        // The error listener runs after state -1 has been announced to the state listeners.
        if (playerErrorListener != null) playerErrorListener.onPlayerError(error);
    }

    @Override
    public void onInfo(int what) {
        // Buffering counts only while playing: a seek while paused or completed keeps that state.
        if (!isPlaying()) return;
        if (what == AbstractPlayer.MEDIA_INFO_BUFFERING_START) setPlayState(6);
        else if (what == AbstractPlayer.MEDIA_INFO_BUFFERING_END) setPlayState(7);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // Size reports that arrive with no view are dropped.
        if (renderView != null) renderView.setVideoSize(width, height);
    }

    public static Activity scanForActivity(Context context) {
        // Walks base contexts until it finds an Activity. A chain that holds none gives null,
        // which the screen-mode methods check for.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
