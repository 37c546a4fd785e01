/*
 * Contract between VideoPlayer and a playback core. The caller sets a listener, then calls
 * initPlayer, setDataSource and prepareAsync, and starts after onPrepared. release ends the
 * instance, and a new prepare builds a new one.
 */
package com.fentero.player.videoplayer.player;

import android.view.Surface;

/**
 * A playback core (EXO, IJK or MEDIA) as VideoPlayer drives it; the core reports back through
 * its PlayerEventListener.
 */
public abstract class AbstractPlayer {
    /**
     * Info codes a core passes to onInfo. VideoPlayer maps them to states 6 and 7, but only while
     * playing.
     */
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    public interface PlayerEventListener {
        void onPrepared();

        void onCompletion();

        void onError(String error);

        void onInfo(int what);

        void onVideoSizeChanged(int width, int height);
    }

    /**
     * Null until set. AndroidMediaPlayer's callbacks call it without a null check, so it has to be
     * set before initPlayer.
     */
    protected PlayerEventListener eventListener;

    public void setPlayerEventListener(PlayerEventListener listener) {
        eventListener = listener;
    }

    public abstract void initPlayer();

    public abstract void setDataSource(String url) throws Exception;

    public abstract void prepareAsync();

    public abstract void start();

    public abstract void pause();

    public abstract void seekTo(long position);

    public abstract void release();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void setSurface(Surface surface);

    public abstract void setLooping(boolean looping);

    public abstract void setSpeed(float speed);
}
