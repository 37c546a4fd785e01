/*
 * Drives VideoPlayerComponent under Robolectric through a PageHost, the way a page would: it sets
 * properties and JSON data, calls JS methods, then checks the views of the hosted VideoView and
 * the event strings the page records. setUp builds a fresh page, component and media url for each
 * test, after resetting the static player core. The playing() and millisToTheEnd helpers block on
 * play-state events, and doubleTap feeds timed touch events. Play states are compared as the
 * numbers the player reports: 3 once playing() returns, 4 after onActivityPause, 0 after
 * onActivityDestroy, -1 for a url with no media, and 5 for the state millisToTheEnd waits on.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentero.player.component.VodControlView;
import com.fentero.player.controller.VideoControllerBase;
import com.fentero.player.manager.PlayerManager;
import com.fentero.player.videoplayer.player.RenderView;
import com.fentero.player.videoplayer.player.VideoView;
import com.fentero.player.widget.LiveControlView;
import com.fentero.player.widget.TitleView;
import com.videocontroller.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Each VideoPlayerComponent property, JS method and event, as a page uses them. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerComponentTest {
    /**
     * JUnit makes a new instance for every test, so setUp rebuilds these fields each time; player
     * is the VideoView inside the component's host view.
     */
    PageHost page;
    VideoPlayerComponent video;
    VideoView player;
    String media;

    @Before
    public void setUp() throws Exception {
        // PlayerManager.core is static and dataAppliesEachKey sets it to MEDIA. It is put back to
        // EXO here, or later tests would run on whatever core the previous test left.
        PlayerManager.setCore("EXO");
        page = new PageHost();
        video = page.create("video-player");
        player = video.getHostView().getVideoView();
        media = PageHost.media("");
    }

    /**
     * Starts the test media and blocks until the page has play state 3; tests that need a running
     * player call this first.
     */
    private void playing() throws Exception {
        video.setUrl(media);
        assertTrue(page.waitForEvent("onPlayStateChanged {state=3}"));
    }

    @Test
    public void urlPicksLiveOrVodControls() {
        // An rtmp url gets a LiveControlView. The media url then swaps in a VodControlView and
        // drops the live one, so the choice follows each new url, not only the first.
        video.setUrl("rtmp://127.0.0.1/live");
        assertTrue(player.getController().getControlView() instanceof LiveControlView);
        video.setUrl(media);
        assertTrue(player.getController().getControlView() instanceof VodControlView);
        assertNull(player.getLiveControlView());
    }

    @Test
    public void dataAppliesEachKey() throws Exception {
        // The "media" core plays through MediaPlayer, which runs on Robolectric's
        // ShadowMediaPlayer here, and that shadow needs the source registered before it is set.
        PageHost.registerForMediaPlayer(media);
        video.setData("{\"url\":\"" + media + "\",\"auto\":true,\"core\":\"media\",\"errorMsg\":\"gone\",\"disableFullScreen\":true,"
                + "\"title\":\"Clip\",\"hideTitle\":true,\"thumb\":\"" + media + "\",\"keepBack\":true,\"showTp\":true,\"landscape\":0}");
        // The core arrives in lower case and is stored in upper case.
        assertEquals("MEDIA", PlayerManager.core);
        assertEquals(View.GONE, player.getVodControlView().fullScreen.getVisibility());
        TitleView title = player.getTitleView();
        assertEquals("Clip", ((TextView) title.findViewById(R.id.title)).getText().toString());
        assertTrue(title.hidden);
        assertEquals(View.GONE, title.titleContainer.getVisibility());
        assertEquals(View.VISIBLE, title.backView.getVisibility());
        assertEquals(View.VISIBLE, title.tpView.getVisibility());
        assertEquals(0, title.landscape);
        // "auto":true starts playback from the data alone, with no setUrl call; the wait comes
        // after the view checks so they see the state right after setData.
        assertTrue(page.waitForEvent("onPlayStateChanged {state=3}"));
        VideoControllerBase controller = player.getController();
        // A second setData with hideController must reuse the existing controller object, not
        // build a new one.
        video.setData("{\"url\":\"" + media + "\",\"hideController\":true}");
        assertEquals(controller, player.getController());
        video.setData("not json");
        // Data that is not JSON does not throw; the component reports it with a toast with this
        // prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("param data error:"));
    }

    @Test
    public void aNewPageTakesCallsAndPlaysDataWithoutControls() throws Exception {
        // These calls reach a page with no url yet, and none may throw. The flag check shows that
        // enableGesture on a fresh page leaves it off.
        video.enableGesture();
        video.setLongClickSpeed(3);
        video.showControlView();
        video.hideTitleView();
        video.setTitle("Clip");
        assertFalse(video.enableGesture);
        video.setData("{\"url\":\"" + media + "\",\"auto\":true,\"hideController\":true}");
        assertTrue(page.waitForEvent("onPlayStateChanged {state=3}"));
        // hideController leaves a controller with no control view, while the hideTitleView call
        // made before any data still holds.
        assertNull(player.getController().getControlView());
        assertTrue(player.getTitleView().hidden);
    }

    @Test
    public void errorMessageAndRetryReachThePage() throws Exception {
        // The changed url plays nothing, so the player must end in state -1 and show errorMsg as
        // the error text.
        video.setData("{\"url\":\"" + media.replace("tiny", "missing") + "\",\"auto\":true,\"errorMsg\":\"gone\"}");
        assertTrue(page.waitForEvent("onPlayStateChanged {state=-1}"));
        View error = player.getController().findViewById(R.id.message);
        assertEquals("gone", ((TextView) error).getText().toString());
        assertTrue(error.isShown());
        // The error view's action button fires the page's replay event.
        player.getController().findViewById(R.id.action).performClick();
        assertTrue(page.events.contains("replay"));
    }

    @Test
    public void playWithParamsPlayAndReplayStartAgain() throws Exception {
        video.playWithParams("{\"url\":\"" + media + "\",\"auto\":true}");
        assertTrue(page.waitForEvent("onPlayStateChanged {state=3}"));
        // Clearing means the next wait cannot pass on the state 3 already recorded for the first
        // url.
        page.events.clear();
        video.play(media + "?2", false);
        // play switches the url at once, before playback of "?2" starts.
        assertEquals(media + "?2", player.getUrl());
        assertTrue(page.waitForEvent("onPlayStateChanged {state=3}"));
        page.events.clear();
        video.replay();
        // replay first reports 4, then 0, and only then plays again.
        assertEquals("[onPlayStateChanged {state=4}, onPlayStateChanged {state=0}]", page.events.subList(0, 2).toString());
        assertTrue(page.waitForEvent("onPlayStateChanged {state=3}"));
    }

    @Test
    public void posterShowsUntilPlaying() throws Exception {
        // The poster shows before playback, is hidden once playing, comes back with setPosterUrl
        // and goes again with hidePoster.
        video.setPoster(media);
        assertEquals(View.VISIBLE, video.getHostView().getThumbView().getVisibility());
        playing();
        assertEquals(View.GONE, video.getHostView().getThumbView().getVisibility());
        video.setPosterUrl(media);
        assertEquals(View.VISIBLE, video.getHostView().getThumbView().getVisibility());
        video.hidePoster();
        assertEquals(View.GONE, video.getHostView().getThumbView().getVisibility());
    }

    @Test
    public void customButtonCallsBackOnEveryClick() throws Exception {
        video.setUrl(media);
        // results is static and shared with VideoPlayerCoreTest, so it is cleared to count only
        // this test's callbacks.
        VideoPlayerCoreTest.results.clear();
        video.addCustomBtnClickListener(media, VideoPlayerCoreTest.callback);
        View custom = player.getVodControlView().getIvCustom();
        assertEquals(View.VISIBLE, custom.getVisibility());
        custom.performClick();
        custom.performClick();
        // Two clicks give two results, so the callback must still work after the first click; the
        // shared callback records invoke and invokeAndKeepAlive alike.
        assertEquals("[true, true]", VideoPlayerCoreTest.results.toString());
    }

    @Test
    public void doubleTapPausesOnceGesturesAreEnabled() throws Exception {
        playing();
        VideoControllerBase controller = player.getController();
        // Before enableGesture a double tap does nothing (state stays 3); after it the same taps
        // pause the player (state 4).
        doubleTap(controller);
        assertEquals(3, player.getCurrentPlayState());
        video.enableGesture();
        doubleTap(controller);
        assertEquals(4, player.getCurrentPlayState());
    }

    /**
     * Two 50 ms taps at (10, 10), starting 150 ms apart, inside Android's default 300 ms
     * double-tap timeout.
     */
    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        PageHost.touch(view, MotionEvent.ACTION_DOWN, t, t, 10, 10);
        PageHost.touch(view, MotionEvent.ACTION_UP, t, t + 50, 10, 10);
        PageHost.touch(view, MotionEvent.ACTION_DOWN, t + 150, t + 150, 10, 10);
        PageHost.touch(view, MotionEvent.ACTION_UP, t + 150, t + 200, 10, 10);
    }

    @Test
    public void longPressPlaysAtTheLongClickSpeed() throws Exception {
        playing();
        video.enableLongClickSpeed();
        video.setLongClickSpeed(7);
        // After setLongClickSpeed(7), times is still 3, so the press below runs at 3.
        assertEquals(3, video.times);
        VideoControllerBase controller = player.getController();
        long t = SystemClock.uptimeMillis();
        // The press is held with no ACTION_UP. With 1000 ms of media, a position of 600 at speed 3
        // leaves 400 / 3 ≈ 133 ms, under 300, while at speed 1 those 400 ms would fail the check.
        PageHost.touch(controller, MotionEvent.ACTION_DOWN, t, t, 10, 10);
        PageHost.idle(550);
        assertTrue(player.getCurrentPosition() < 700);
        assertTrue(millisToTheEnd() < 300);
    }

    /** Player time (ms) until the media ends: about 1000 minus the position, over the speed. */
    private long millisToTheEnd() throws InterruptedException {
        long start = SystemClock.uptimeMillis();
        assertTrue(page.waitForEvent("onPlayStateChanged {state=5}"));
        return SystemClock.uptimeMillis() - start;
    }

    @Test
    public void playWithSpeedSpeedsUpLivePlayback() throws Exception {
        video.play(media, true);
        assertTrue(page.waitForEvent("onPlayStateChanged {state=3}"));
        video.playWithSpeed(4);
        // From a position under 200, speed 4 ends in about (1000 − 200) / 4 = 200 ms, inside the
        // 400 ms bound; speed 1 would need over 800.
        assertTrue(player.getCurrentPosition() < 200);
        assertTrue(millisToTheEnd() < 400);
    }

    @Test
    public void controllerVisibilityReachesThePage() throws Exception {
        video.setUrl(media);
        video.showControlView();
        // showControlView must make the bottom bar visible.
        assertTrue(player.getController().findViewById(R.id.bottom_container).isShown());
        video.hideControlView();
        // Index 0 holds an earlier event; show must report state 1 and hide state 0, in that
        // order.
        assertEquals("[onControllerStateChange {state=1}, onControllerStateChange {state=0}]", page.events.subList(1, 3).toString());
        VideoControllerBase controller = player.getController();
        // After hideController, playing again must keep the same controller object.
        video.hideController();
        video.play(media, false);
        assertEquals(controller, player.getController());
    }

    @Test
    public void titleViewMethodsAndEvents() throws Exception {
        // showTp and keepBack make the tp and back views of the title bar available for the clicks
        // below.
        video.setData("{\"url\":\"" + media + "\",\"showTp\":true,\"keepBack\":true}");
        TitleView title = player.getTitleView();
        video.setTitle("Clip");
        assertEquals("Clip", ((TextView) title.findViewById(R.id.title)).getText().toString());
        video.hideTitleView();
        assertEquals(View.GONE, title.titleContainer.getVisibility());
        video.showTitleView();
        assertEquals(View.VISIBLE, title.titleContainer.getVisibility());
        // showBackWhenLoading shows the prepare view's back button.
        video.showBackWhenLoading();
        assertEquals(View.VISIBLE, player.getPrepareView().backView.getVisibility());
        title.backView.performClick();
        player.getPrepareView().backView.performClick();
        video.setData("{\"url\":\"" + media + "\",\"showTp\":true}");
        player.getTitleView().tpView.performClick();
        // Both back buttons fire "back" and the tp button fires "onTp". The list must hold exactly
        // these, so none of the setData or title calls here fire events of their own.
        assertEquals("[back, back, onTp]", page.events.toString());
    }

    @Test
    public void scaleTypeOutsideZeroToFiveIsZero() throws Exception {
        playing();
        // The render view is taken as the first child of the VideoView's first child.
        RenderView render = (RenderView) ((ViewGroup) player.getChildAt(0)).getChildAt(0);
        render.setVideoSize(100, 100);
        int width = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        // A 100×100 video measured in an exact 200×100 box: type 5 measures 200 high. Type 7 is
        // out of range and gives a width of 100.
        video.setScaleType(5);
        render.measure(width, height);
        assertEquals(200, render.getMeasuredHeight());
        video.setScaleType(7);
        render.measure(width, height);
        assertEquals(100, render.getMeasuredWidth());
    }

    @Test
    public void volumeIsClampedAndReported() {
        AudioManager audio = (AudioManager) page.activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A volume above the stream maximum is clamped to the maximum.
        video.setVolume(max + 5);
        VideoPlayerCoreTest.results.clear();
        video.getVolume(VideoPlayerCoreTest.callback);
        // The reported map may list max before current; the replace puts them in one order so a
        // single string compares.
        assertEquals("{current=" + max + ", max=" + max + "}", VideoPlayerCoreTest.results.get(0).toString().replace("max=" + max + ", current=" + max, "current=" + max + ", max=" + max));
        // setScreenOrientation passes the value straight to the activity.
        video.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.activity.getRequestedOrientation());
    }

    @Test
    public void countDownEndsInAnEvent() throws Exception {
        // 1000 is refused with a toast, while 2200 below starts the count.
        video.startCountDown(1000);
        assertEquals("时间戳错误", ShadowToast.getTextOfLatestToast());
        video.startCountDown(2200);
        assertEquals(View.VISIBLE, video.getHostView().counterLayout.getVisibility());
        // The text is the time left rounded up to whole seconds: 2050 ms left at 150 ms shows 3s,
        // and 1950 ms left at 250 ms shows 2s. The end event comes between 2150 and 2250 ms, then
        // the counter hides.
        PageHost.idle(150);
        assertEquals("3s", video.getHostView().countDownView.getText().toString());
        PageHost.idle(100);
        assertEquals("2s", video.getHostView().countDownView.getText().toString());
        PageHost.idle(1900);
        assertFalse(page.events.contains("onCountDownEnd"));
        PageHost.idle(100);
        assertEquals("[onCountDownEnd]", page.events.toString());
        assertEquals(View.GONE, video.getHostView().counterLayout.getVisibility());
    }

    @Test
    public void backLeavesFullScreenUnlessLocked() throws Exception {
        video.setUrl(media);
        video.startFullScreen();
        // While locked, back is consumed (true) and the player stays in full screen.
        player.getController().setLocked(true);
        assertTrue(video.onActivityBack());
        assertTrue(player.isFullScreen());
        // The lock button unlocks and says so in a toast.
        player.getController().findViewById(R.id.lock).performClick();
        assertEquals("已解锁", ShadowToast.getTextOfLatestToast());
        // Once unlocked, back leaves full screen and restores portrait, yet returns false.
        assertFalse(video.onActivityBack());
        assertFalse(player.isFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.activity.getRequestedOrientation());
    }

    @Test
    public void lifeCycleFollowsTheActivity() throws Exception {
        playing();
        // The component follows the activity: pause gives state 4, resume 3, destroy 0.
        video.onActivityPause();
        assertEquals(4, player.getCurrentPlayState());
        video.onActivityResume();
        assertEquals(3, player.getCurrentPlayState());
        video.onActivityDestroy();
        assertEquals(0, player.getCurrentPlayState());
    }
}
