/*
 * Drives FloatVideoPlayerComponent from an auto-playing page into the overlay window and back.
 * intoTheWindow makes the first floating request fail for want of the overlay permission, then
 * grants it and replays the activity result with request code 10000. setUp resets PipManager's and
 * PlayerManager's statics because they outlive each test. The tests cover a second tag taking
 * over, position events in the window, drag and 16:9 resizing, close and replay, a destroyed page,
 * and the shared play, seek, full-screen, countdown and option jobs. Robolectric time only
 * advances through PageHost.idle and waitFor.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;

import com.fentero.player.component.VodControlView;
import com.fentero.player.config.PlayerConfig2;
import com.fentero.player.g.PipContainer;
import com.fentero.player.g.PipManager;
import com.fentero.player.manager.PlayerManager;
import com.fentero.player.videoplayer.player.VideoView;
import com.videocontroller.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

/** FloatVideoPlayerComponent's jobs, from a page into the floating window and back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public class FloatVideoPlayerComponentTest {
    PageHost page;
    FloatVideoPlayerComponent floating;
    String media;

    @Before
    public void setUp() throws Exception {
        // PipManager keeps its instance, tag and showing flag in statics, so each test starts from
        // no window.
        PipManager.instance = null;
        PipManager.playerTag = "pip";
        PipManager.pipShowing = false;
        PlayerManager.getInstance().players.clear();
        PlayerManager.setCore("EXO");
        // With the overlay permission denied, startFloatWindow must ask for it first.
        // intoTheWindow relies on this.
        ShadowSettings.setCanDrawOverlays(false);
        page = new PageHost();
        floating = page.create("float-video-player");
        media = PageHost.media("");
        // auto set to true starts playback as soon as data arrives, so setUp waits for a state of
        // 3.
        floating.setData("{\"tag\":\"a\",\"url\":\"" + media + "\",\"auto\":true}");
        assertTrue(page.waitForEvent("onPlayStateChanged {state=3}"));
    }

    private PipContainer intoTheWindow() {
        floating.startFloatWindow();
        // The component must have started the overlay-permission settings screen for a result,
        // with code 10000.
        ShadowActivity.IntentForResult request = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(10000, request.requestCode);
        ShadowSettings.setCanDrawOverlays(true);
        // Replaying the result with the same code and the permission now granted opens the window.
        // The short idle lets the window attach.
        floating.onActivityResult(10000, Activity.RESULT_OK, null);
        PageHost.idle(20);
        return PipManager.instance.pipContainer;
    }

    @Test
    public void anotherTagTakesOver() throws Exception {
        // The player registered under tag "a" is fetched before the second page claims tag "b".
        VideoView first = PlayerManager.getInstance().getPlayer("a");
        PageHost second = new PageHost();
        FloatVideoPlayerComponent other = second.create("float-video-player");
        other.setData("{\"tag\":\"b\",\"url\":\"" + media + "\",\"auto\":true}");
        // Setting data with a new tag stops the old player (state 0) and drops "a" from the
        // registry before the new one plays.
        assertEquals(0, first.getCurrentPlayState());
        assertFalse(PlayerManager.getInstance().players.containsKey("a"));
        assertTrue(second.waitForEvent("onPlayStateChanged {state=3}"));
    }

    @Test
    public void theFloatingWindowKeepsPlayingAndReportsPosition() throws Exception {
        PipContainer window = intoTheWindow();
        assertTrue(window.isAttachedToWindow());
        // The window holds three children: the player at index 0, plus the two children the drag
        // test uses as resize handles.
        assertEquals(3, window.getChildCount());
        assertEquals(PipManager.getCurrentPlayer(), window.getChildAt(0));
        page.events.clear();
        // The events are cleared first, so only an onPositionChanged sent while the player is in
        // the window counts.
        assertTrue(PageHost.waitFor(() -> page.events.stream().anyMatch(e -> e.startsWith("onPositionChanged"))));
        assertTrue(PipManager.getCurrentPlayer().isPlaying());
        floating.startFullScreen();
        // Back in full screen inside the window leaves full screen and requests portrait.
        floating.onActivityBack();
        assertFalse(PipManager.getCurrentPlayer().isFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.activity.getRequestedOrientation());
    }

    @Test
    public void dragMovesAndHandlesResizeAt16To9() throws Exception {
        PipContainer window = intoTheWindow();
        // The drag presses at x 180 and ends at x 280. The test expects layoutParams.x of 100, the
        // 280 − 180 pixels moved.
        PageHost.drag(window, window, 280, 60);
        assertEquals(100, window.layoutParams.x);
        // Dragging child 2 far to the right caps the width at maxWidth. The height keeps 16:9: for
        // example, 1600 gives 1600 * 9 / 16 = 900.
        PageHost.drag(window, window.getChildAt(2), 5000, 10);
        assertEquals(window.maxWidth, window.layoutParams.width);
        assertEquals(window.maxWidth * 9 / 16, window.layoutParams.height);
        // Dragging child 1 the same way gives a width of 220. The height is 220 * 9 / 16 = 1980 /
        // 16 = 123 after integer division.
        PageHost.drag(window, window.getChildAt(1), 5000, 10);
        assertEquals(220, window.layoutParams.width);
        assertEquals(220 * 9 / 16, window.layoutParams.height);
    }

    @Test
    public void closeBringsThePlayerBackWithItsControls() throws Exception {
        intoTheWindow();
        // Playback runs in the window for 300 ms first, so the returned seek bar has a non-zero
        // position to show.
        PageHost.idle(300);
        PipManager.instance.pipController.getPipControlView().findViewById(R.id.close).performClick();
        VideoView player = PipManager.getCurrentPlayer();
        // Closing puts the player back into the page's container and clears pipAttached.
        assertEquals(floating.getHostView().getPlayerContainer(), player.getParent());
        assertFalse(PipManager.instance.pipAttached);
        VodControlView controls = player.getVodControlView();
        assertEquals(player.getController(), controls.getParent());
        // The VOD controls must be re-added to the player's controller and already show the
        // current position.
        assertTrue(((SeekBar) controls.findViewById(R.id.seekBar)).getProgress() > 0);
    }

    @Test
    public void replayInTheWindowRestartsFromZero() throws Exception {
        intoTheWindow();
        // The 1 s clip reaches state 5 in the window, which shows the complete view.
        assertTrue(page.waitForEvent("onPlayStateChanged {state=5}"));
        View complete = PipManager.instance.pipController.getPipCompleteView().completeLayout;
        assertEquals(View.VISIBLE, complete.getVisibility());
        page.events.clear();
        complete.findViewById(R.id.action).performClick();
        assertTrue(PipManager.getCurrentPlayer().isPlaying());
        // A position under 200 ms shows that replay started from zero and did not resume where the
        // clip ended.
        assertTrue(PipManager.getCurrentPlayer().getCurrentPosition() < 200);
    }

    @Test
    public void aDestroyedPageLeavesThePlayerInTheWindowUntilClosed() throws Exception {
        intoTheWindow();
        // Destroying the page does not stop a player that is in the window.
        floating.onActivityDestroy();
        VideoView player = PipManager.getCurrentPlayer();
        assertTrue(player.isPlaying());
        PipManager.instance.pipController.getPipControlView().findViewById(R.id.close).performClick();
        // The close button then releases the player (state 0) and detaches it from any parent.
        assertEquals(0, player.getCurrentPlayState());
        assertEquals(null, player.getParent());
    }

    @Test
    public void sharedJobsWork() throws Exception {
        // The component's player is taken from PipManager even though no window was opened in this
        // test.
        VideoView player = PipManager.getCurrentPlayer();
        floating.pause();
        assertEquals(4, player.getCurrentPlayState());
        floating.resume();
        floating.seekTo(500);
        // The wait lets the seek complete before the duration query. Its result is not asserted.
        PageHost.waitFor(() -> player.getCurrentPosition() >= 500);
        VideoPlayerCoreTest.results.clear();
        floating.getDuration(VideoPlayerCoreTest.callback);
        // The clip is 1 s long, so the callback gets exactly one value, 1000.
        assertEquals("[1000]", VideoPlayerCoreTest.results.toString());
        floating.startFullScreen();
        assertTrue(player.isFullScreen());
        // onActivityBack returns true when it consumes back to leave full screen.
        assertTrue(floating.onActivityBack());
        assertFalse(player.isFullScreen());
        floating.setPoster(media);
        floating.enableLongClickSpeed();
        // playWithParams with the same tag resets the player to state 0. It applies the long-press
        // speed gesture and disableFullScreen, which hides the full-screen button.
        floating.playWithParams("{\"tag\":\"a\",\"url\":\"" + media + "\",\"title\":\"Clip\",\"disableFullScreen\":true}");
        assertEquals(0, player.getCurrentPlayState());
        assertTrue(player.getController().gestureDetector.isLongpressEnabled());
        assertEquals(View.GONE, player.getVodControlView().fullScreen.getVisibility());
        floating.play(media, false);
        assertTrue(page.waitForEvent("onPlayStateChanged {state=3}"));
        // A 1500 ms countdown, followed by 2100 ms of looper time, must post onCountDownEnd to the
        // page.
        floating.startCountDown(1500);
        PageHost.idle(2100);
        assertTrue(page.events.contains("onCountDownEnd"));
    }
}
