/*
 * Adapts android.media.MediaPlayer to AbstractPlayer. initPlayer builds the instance through
 * createPlayer and routes each MediaPlayer callback to the event listener. The other methods
 * forward directly, so initPlayer must run before any of them, because they all use mediaPlayer.
 */
package com.fentero.player.videoplayer.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;

/** The MEDIA core: android.media.MediaPlayer. */
public class AndroidMediaPlayer extends AbstractPlayer {
    protected MediaPlayer mediaPlayer;

    /**
     * Factory hook. A subclass returns its own player type, and initPlayer wires it the same way.
     */
    protected MediaPlayer createPlayer() {
        return new MediaPlayer();
    }

    @Override
    public void initPlayer() {
        mediaPlayer = createPlayer();
        mediaPlayer.setOnPreparedListener(mp -> eventListener.onPrepared());
        mediaPlayer.setOnCompletionListener(mp -> eventListener.onCompletion());
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            eventListener.onError("MediaPlayer error " + what + "," + extra);
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener as well.
            return true;
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            eventListener.onInfo(what);
            // Only the what code is forwarded; extra is dropped.
            return true;
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> eventListener.onVideoSizeChanged(width, height));
    }

    @Override
    public void setDataSource(String url) throws Exception {
        mediaPlayer.setDataSource(url);
    }

    @Override
    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void seekTo(long position) {
        // Narrowed to int for MediaPlayer.seekTo, so values outside the int range are cut by the
        // cast.
        mediaPlayer.seekTo((int) position);
    }

    @Override
    public void release() {
        mediaPlayer.release();
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    @Override
    public void setSpeed(float speed) {
        // A fresh PlaybackParams carries only the speed, with every other parameter at its
        // default.
        mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }
}
