/*
 * Reuses AndroidMediaPlayer's callback wiring with an IjkMediaPlayer instance. Only creation and
 * speed are overridden, and speed goes through ijkplayer's own setSpeed.
 */
package com.fentero.player.videoplayer.player;

import android.media.MediaPlayer;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The IJK core: ijkplayer's IjkMediaPlayer, driven like MediaPlayer. */
public class IjkPlayer extends AndroidMediaPlayer {
    @Override
    protected MediaPlayer createPlayer() {
        return new IjkMediaPlayer();
    }

    @Override
    public void setSpeed(float speed) {
        ((IjkMediaPlayer) mediaPlayer).setSpeed(speed);
    }
}
