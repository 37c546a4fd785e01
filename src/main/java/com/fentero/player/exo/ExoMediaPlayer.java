/*
 * Adapts ExoPlayer to the AbstractPlayer calls. initPlayer must run first because every other
 * method uses the player it builds, and release removes this listener before releasing the player.
 * setDataSource sets the media, prepareAsync starts loading, and start plays. ExoPlayer's state,
 * error and video-size callbacks come back through Player.Listener and become the eventListener's
 * prepared, buffering, completion, error and size events.
 */
package com.fentero.player.exo;

import android.content.Context;
import android.view.Surface;

import com.fentero.player.videoplayer.player.AbstractPlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

/** The EXO core: ExoPlayer, whose renderers choose decoders through MyMediaCodecSelector. */
public class ExoMediaPlayer extends AbstractPlayer implements Player.Listener {
    private final Context context;
    private ExoPlayer player;
    private boolean prepared, buffering;

    public ExoMediaPlayer(Context context) {
        // Only the application context is kept, so the player holds no reference to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void initPlayer() {
        DefaultRenderersFactory renderers = new DefaultRenderersFactory(context).setMediaCodecSelector(new MyMediaCodecSelector());
        player = new ExoPlayer.Builder(context, renderers).build();
        player.addListener(this);
    }

    @Override
    public void setDataSource(String url) {
        player.setMediaItem(MediaItem.fromUri(url));
    }

    @Override
    public void prepareAsync() {
        player.prepare();
    }

    @Override
    public void start() {
        // Once ended, ExoPlayer stays at the end: play again from the start.
        if (player.getPlaybackState() == Player.STATE_ENDED) player.seekTo(0);
        player.play();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void seekTo(long position) {
        player.seekTo(position);
    }

    @Override
    public void release() {
        player.removeListener(this);
        player.release();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        long duration = player.getDuration();
        // ExoPlayer reports TIME_UNSET while the duration is unknown, and callers get 0 instead.
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    @Override
    public void setSurface(Surface surface) {
        player.setVideoSurface(surface);
    }

    @Override
    public void setLooping(boolean looping) {
        // REPEAT_MODE_ALL repeats the whole playlist, which here is the single item set by
        // setDataSource.
        player.setRepeatMode(looping ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
    }

    @Override
    public void setSpeed(float speed) {
        player.setPlaybackParameters(new PlaybackParameters(speed));
    }

    /** The first READY is the end of preparing; later BUFFERING/READY pairs are buffering. */
    @Override
    public void onPlaybackStateChanged(int state) {
        // Example: the sequence BUFFERING, READY, BUFFERING, READY produces nothing (not yet
        // prepared), then onPrepared, then buffering start, then buffering end.
        if (state == Player.STATE_READY && !prepared) {
            prepared = true;
            eventListener.onPrepared();
        } else if (state == Player.STATE_BUFFERING && prepared) {
            buffering = true;
            eventListener.onInfo(MEDIA_INFO_BUFFERING_START);
        } else if (state == Player.STATE_READY && buffering) {
            buffering = false;
            eventListener.onInfo(MEDIA_INFO_BUFFERING_END);
        } else if (state == Player.STATE_ENDED) {
            eventListener.onCompletion();
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Only the error's message is passed on, not the exception itself.
        eventListener.onError(error.getMessage());
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        eventListener.onVideoSizeChanged(videoSize.width, videoSize.height);
    }
}
