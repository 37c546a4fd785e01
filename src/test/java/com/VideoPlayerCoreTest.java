/*
 * Checks the player cores through VideoPlayerComponent as a page uses it: each core plays to the
 * end with states 1, 2, 3 in order, play after the end restarts, a seek while paused stays paused,
 * screen modes move the render container, and a missing url gives an error. Each test builds its
 * own PageHost and component. results and callback are static so VideoPlayerComponentTest can
 * share them, and every user clears results before invoking.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.videocontroller.R;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** The player core jobs, through VideoPlayerComponent as a page uses it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerCoreTest {
    /**
     * Never cleared automatically; tests clear it before the calls they check.
     */
    static final List<Object> results = new ArrayList<>();
    /**
     * Records data from invoke and invokeAndKeepAlive alike, so assertions hold whichever one the
     * component calls.
     */
    static final UniJSCallback callback = new UniJSCallback() {
        @Override
        public void invoke(Object data) {
            results.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            results.add(data);
        }
    };

    private void playsToTheEnd(String core) throws Exception {
        PageHost page = new PageHost();
        VideoPlayerComponent video = page.create("video-player");
        // The query gives each core a distinct url, which is registered with the MediaPlayer
        // shadow before the core and url are set.
        String url = PageHost.media("?" + core);
        PageHost.registerForMediaPlayer(url);
        video.setCore(core);
        video.setUrl(url);
        assertTrue(core, page.waitForEvent("onPlayStateChanged {state=5}"));
        assertEquals(core, "[onPlayStateChanged {state=1}, onPlayStateChanged {state=2}, onPlayStateChanged {state=3}]",
                page.events.subList(0, 3).toString());
    }

    @Test
    public void playsTheMediaWithEachCore() throws Exception {
        // All four cores run in one test, one after another, each on a new page; "other" must play
        // to the end like the named ones.
        for (String core : new String[]{"exo", "ijk", "media", "other"}) playsToTheEnd(core);
    }

    @Test
    public void playAfterTheEndPlaysFromTheStart() throws Exception {
        PageHost page = new PageHost();
        VideoPlayerComponent video = page.create("video-player");
        video.setUrl(PageHost.media(""));
        assertTrue(page.waitForEvent("onPlayStateChanged {state=5}"));
        page.events.clear();
        // Play after the end must restart: the position drops under 900 of the 1000 ms media
        // before the next end.
        video.getHostView().getVideoView().getVodControlView().findViewById(R.id.iv_play).performClick();
        assertTrue(PageHost.waitFor(() -> video.getHostView().getVideoView().getCurrentPosition() < 900));
        assertTrue(page.waitForEvent("onPlayStateChanged {state=5}"));
    }

    @Test
    public void aSeekWhilePausedStaysPausedAndGivesTheMediaValues() throws Exception {
        PageHost page = new PageHost();
        VideoPlayerComponent video = page.create("video-player");
        video.setUrl(PageHost.media(""));
        assertTrue(page.waitForEvent("onPlayStateChanged {state=3}"));
        video.onActivityPause();
        video.seekTo(600);
        // The result of this wait is not asserted; the position check below does that.
        PageHost.waitFor(() -> video.getHostView().getVideoView().getCurrentPosition() == 600);
        results.clear();
        video.getDuration(callback);
        video.getCurrentPosition(callback);
        // Duration and position come back through the callback as 1000 and 600.
        assertEquals("[1000, 600]", results.toString());
        PageHost.idle(600);
        // After 600 ms more, the player is still paused (4), so the seek did not resume playback.
        assertEquals(4, video.getHostView().getVideoView().getCurrentPlayState());
        page.events.clear();
        video.onActivityResume();
        assertTrue(page.waitForEvent("onPlayStateChanged {state=5}"));
        // Resume must report 3 first, then play on to the end.
        assertEquals("onPlayStateChanged {state=3}", page.events.get(0));
    }

    @Test
    public void screenModesMoveThePlayer() throws Exception {
        PageHost page = new PageHost();
        VideoPlayerComponent video = page.create("video-player");
        video.setUrl(PageHost.media(""));
        ViewGroup container = (ViewGroup) video.getHostView().getVideoView().getChildAt(0);
        // Full screen moves the render container into the window's decor view, tiny screen into
        // the content view, and stopping either puts it back in the VideoView.
        video.startFullScreen();
        assertEquals(page.activity.getWindow().getDecorView(), container.getParent());
        video.stopFullScreen();
        video.startTinyScreen();
        assertEquals(page.activity.findViewById(android.R.id.content), container.getParent());
        video.stopTinyScreen();
        assertEquals(video.getHostView().getVideoView(), container.getParent());
        // Only the digits of each onPlayerStateChanged event are kept: full screen gives 11,
        // normal 10, tiny 12, then normal 10 again.
        assertEquals("[11, 10, 12, 10]", page.events.stream().filter(e -> e.startsWith("onPlayerStateChanged"))
                .map(e -> e.replaceAll("\\D", "")).toList().toString());
    }

    @Test
    public void aMissingUrlGivesAnError() throws Exception {
        PageHost page = new PageHost();
        VideoPlayerComponent video = page.create("video-player");
        video.setUrl(PageHost.media("").replace("tiny", "missing"));
        assertTrue(page.waitForEvent("onPlayStateChanged {state=-1}"));
        // The error state must come with an onPlayError event carrying an error entry.
        assertTrue(page.events.stream().anyMatch(e -> e.startsWith("onPlayError {error=")));
    }
}
