// Stand-in for ijkplayer's IjkMediaPlayer, which no registry serves: a plain player that hands
// all playback on to android.media.MediaPlayer, with the one member of its own that the IJK core
// calls (setSpeed).
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

/**
 * Extends android.media.MediaPlayer, unlike ijkplayer's native FFmpeg-based player.
 */
public class IjkMediaPlayer extends MediaPlayer {
    public void setSpeed(float speed) {
        setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }
}
