/*
 * Checks the player and controller rules that the components rely on. Before initVideoController,
 * seek, pause and resume leave the state at 0. Start then passes through state 1 with the loading
 * view shown. Playback reaches 3 and then 5 with the complete view, and release resets to 0. Other
 * tests cover a locked controller that swallows taps and back, time text in hours, minutes and
 * seconds, or with an fps added as frames, and preload tasks that are cancelled behind and resumed
 * ahead when the feed scrolls. All clips come from PageHost.media, and the missing URLs get 404s.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fentero.player.component.CompleteView;
import com.fentero.player.component.VodControlView;
import com.fentero.player.controller.VideoControllerBase;
import com.fentero.player.manager.PlayerManager;
import com.fentero.player.preload.PreloadManager;
import com.fentero.player.preload.PreloadTask;
import com.fentero.player.shortvideo.SmallVideoDataUtils;
import com.fentero.player.videolayout.ShortVideoView;
import com.fentero.player.videoplayer.player.VideoView;
import com.videocontroller.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the jobs rest on: play states, the controller's lock and views, times, preloading. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
    PageHost page;
    VideoPlayerComponent video;
    VideoView player;

    @Before
    public void setUp() throws Exception {
        PlayerManager.setCore("EXO");
        page = new PageHost();
        video = page.create("video-player");
        player = video.getHostView().getVideoView();
    }

    @Test
    public void playStateRules() throws Exception {
        player.setUrl(PageHost.media(""));
        // With no controller set up yet, these calls must not change the state from 0.
        player.seekTo(500);
        player.pause();
        player.resume();
        assertEquals(0, player.getCurrentPlayState());
        player.initVideoController(page.activity);
        player.start();
        // The player reports state 1 right after start, before preparation ends.
        assertEquals(1, player.getCurrentPlayState());
        View loading = player.getController().findViewById(R.id.loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(page.waitForEvent("onPlayStateChanged {state=3}"));
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(page.waitForEvent("onPlayStateChanged {state=5}"));
        assertTrue(player.getController().controlComponents.keySet().stream()
                .filter(component -> component instanceof CompleteView).findFirst().get().getView().isShown());
        // Resume does not restart a completed clip: the state stays 5.
        player.resume();
        assertEquals(5, player.getCurrentPlayState());
        // Seeking to 0 and calling start is the way to replay after completion.
        player.seekTo(0);
        player.start();
        assertTrue(player.isPlaying());
        player.release();
        assertEquals(0, player.getCurrentPlayState());
        // Release also resets the duration to 0 and shows the prepare view again.
        assertEquals(0, player.getDuration());
        assertTrue(player.getPrepareView().isShown());
    }

    @Test
    public void aLockedControllerTakesNoGesturesAndConsumesBack() throws Exception {
        video.setUrl(PageHost.media(""));
        assertTrue(page.waitForEvent("onPlayStateChanged {state=3}"));
        video.enableGesture();
        VideoControllerBase controller = player.getController();
        // Locking shows a toast, whose text is checked against the exact string.
        controller.setLocked(true);
        assertEquals("已锁定", ShadowToast.getTextOfLatestToast());
        long t = SystemClock.uptimeMillis();
        // Two taps 150 ms apart go to a locked controller. The state stays 3, so neither tap
        // reaches the pause toggle.
        for (long at : new long[]{t, t + 150}) {
            PageHost.touch(controller, MotionEvent.ACTION_DOWN, at, at, 10, 10);
            PageHost.touch(controller, MotionEvent.ACTION_UP, at, at + 50, 10, 10);
        }
        assertEquals(3, player.getCurrentPlayState());
        // While locked, back is consumed and shows a second toast. The controls are shown rather
        // than hidden.
        assertTrue(player.onBackPressed());
        assertEquals("请先解锁", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.showing);
        player.release();
        // Release clears the lock, so a reused player starts unlocked.
        assertFalse(controller.isLocked());
    }

    @Test
    public void timesShowFramesAtTheFps() throws Exception {
        video.setUrl(PageHost.media(""));
        VodControlView controls = player.getVodControlView();
        // 3,661,500 ms is 3661 whole seconds, shown as 1:01:01. The remaining 500 ms is dropped.
        controls.setCurrTime(3_661_500);
        assertEquals("1:01:01", ((TextView) controls.findViewById(R.id.curr_time)).getText().toString());
        video.setFps("24");
        controls.setTotalTime(1500);
        // With fps 24, 1500 ms is 1 s plus 0.5 × 24 = 12 frames, shown as 0:00:01:12.
        assertEquals("0:00:01:12", ((TextView) controls.findViewById(R.id.total_time)).getText().toString());
    }

    @Test
    public void aScrollCancelsTasksBehindAndResumesTasksAhead() throws Exception {
        // PreloadManager.instance is static, so it is cleared to get a fresh manager with no
        // tasks.
        PreloadManager.instance = null;
        ShortVideoPlayerComponent feed = page.create("short-video-player");
        ShortVideoView view = feed.getHostView();
        // Renaming the path to /missing.mp4 makes the server answer 404, so these items never
        // finish loading.
        String missing = PageHost.media("").replace("tiny", "missing");
        feed.play("[{\"videoUrl\":\"" + missing + "\"},{\"videoUrl\":\"" + PageHost.media("?a") + "\"},{\"videoUrl\":\"" + missing + "?b\"}]");
        PageHost.idle(10);
        // The first item is handed to the player as its plain URL.
        assertEquals(missing, view.getVideoView().getUrl());
        PreloadManager preload = PreloadManager.instance;
        // The test waits until no task is marked executed before changing any task state.
        PageHost.waitFor(() -> preload.preloadTasks.values().stream().noneMatch(task -> task.executed));
        PreloadTask behind = preload.preloadTasks.get(missing), ahead = preload.preloadTasks.get(missing + "?b");
        // Marking the first item's task as executed gives the scroll a task behind it to cancel.
        behind.executed = true;
        PageHost.requests.clear();
        List<Boolean> onRelease = new ArrayList<>();
        PageHost.swipe(view.viewPager, () -> {
            // Captured once, at the first check after release: at that point the task behind is
            // already cancelled and preloading is still off.
            if (onRelease.isEmpty()) onRelease.addAll(List.of(behind.canceled, preload.startPreload));
            return view.currentIndex == 1;
        });
        assertEquals("[true, false]", onRelease.toString());
        assertTrue(preload.startPreload);
        // After the pager settles, preloading is on again and the server sees a request for the
        // item ahead.
        assertTrue(PageHost.waitFor(() -> PageHost.requests.contains("/missing.mp4?b")));
        assertFalse(ahead.canceled);
        // SmallVideoDataUtils must hold 12 distinct video URLs.
        assertEquals(12, SmallVideoDataUtils.getVideos().stream().map(bean -> bean.getVideoUrl()).distinct().count());
    }
}
