package com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentero.player.component.PosterComponent;
import com.fentero.player.controller.VideoControllerBase;
import com.fentero.player.g.PipContainer;
import com.fentero.player.g.PipManager;
import com.fentero.player.manager.PlayerManager;
import com.fentero.player.preload.PreloadManager;
import com.fentero.player.videolayout.ShortVideoView;
import com.fentero.player.videoplayer.player.VideoView;
import com.fentero.player.widget.TitleView;
import com.videocontroller.R;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the uni-app host's part under Robolectric. It opens pages, makes each of the
 * four components from the plug-in's registration (package.json), adds their host views to the
 * page, sets properties, calls JS methods, forwards life-cycle calls, and prints every event and
 * callback value the page receives. Its media is a 1 s clip that it serves from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public class PlayerHost {
    static final UniJSCallback callback = new UniJSCallback() {
        @Override
        public void invoke(Object data) {
            say("  callback " + data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            say("  callback " + data);
        }
    };
    String media, missing;

    static void say(String line) {
        System.out.println(line);
    }

    static PageHost page(String title) {
        say("\n== " + title);
        PageHost page = new PageHost();
        page.instance.eventListener = page.instance.eventListener.andThen((type, params) ->
                say("  event " + type + (params == null ? "" : " " + params.get("detail"))));
        return page;
    }

    static <T extends AbsVContainer<?>> T create(PageHost page, String name) throws Exception {
        T component = page.create(name);
        say(name + ": host view " + component.getHostView().getClass().getSimpleName() + " created from the registration");
        return component;
    }

    static void until(PageHost page, String event) throws InterruptedException {
        if (!page.waitForEvent(event)) say("  (no " + event + " within 10 s)");
        page.events.clear();
    }

    static void toast() {
        say("  toast " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void run() throws Exception {
        media = PageHost.media("");
        missing = media.replace("tiny", "missing");
        videoPlayer();
        floatVideoPlayer();
        shortVideoPlayer();
        circleVideoPlayer();
    }

    void videoPlayer() throws Exception {
        PageHost page = page("video-player (com.VideoPlayerComponent)");
        VideoPlayerComponent video = create(page, "video-player");
        VideoView player = video.getHostView().getVideoView();
        say("property url = " + media);
        video.setUrl(media);
        until(page, "onPlayStateChanged {state=5}");
        for (String core : new String[]{"ijk", "media", "exo", "other"}) {
            String url = PageHost.media("?" + core);
            PageHost.registerForMediaPlayer(url);
            say("setCore(" + core + "), play(" + url + ", false)");
            video.setCore(core);
            video.play(url, false);
            until(page, "onPlayStateChanged {state=5}");
        }
        say("replay(), onActivityPause(), seekTo(600), getDuration, getCurrentPosition");
        video.replay();
        until(page, "onPlayStateChanged {state=3}");
        video.onActivityPause();
        video.seekTo(600);
        PageHost.waitFor(() -> player.getCurrentPosition() == 600);
        video.getDuration(callback);
        video.getCurrentPosition(callback);
        say("startFullScreen, stopFullScreen, startTinyScreen, stopTinyScreen");
        video.startFullScreen();
        video.stopFullScreen();
        video.setTinyScreenSize(400, 225);
        video.startTinyScreen();
        video.stopTinyScreen();
        say("play(" + missing + ", false)");
        video.play(missing, false);
        until(page, "onPlayStateChanged {state=-1}");
        say("property data with every key");
        video.setData("{\"url\":\"" + media + "\",\"isLive\":false,\"auto\":true,\"core\":\"exo\",\"errorMsg\":\"cannot play\",\"disableFullScreen\":true,"
                + "\"title\":\"Clip\",\"hideTitle\":false,\"thumb\":\"" + media + "\",\"hideController\":false,\"keepBack\":true,\"showTp\":true,\"landscape\":1}");
        until(page, "onPlayStateChanged {state=3}");
        TitleView title = player.getTitleView();
        say("  full-screen button shown: " + (player.getVodControlView().fullScreen.getVisibility() == View.VISIBLE) + ", title "
                + ((TextView) title.findViewById(R.id.title)).getText() + ", back shown: " + (title.backView.getVisibility() == View.VISIBLE)
                + ", tp shown: " + (title.tpView.getVisibility() == View.VISIBLE));
        say("property data = not json");
        video.setData("not json");
        toast();
        say("playWithParams with auto; url rtmp://127.0.0.1/live builds " + live(video, "rtmp://127.0.0.1/live") + ", a file url " + live(video, media));
        video.playWithParams("{\"url\":\"" + media + "\",\"auto\":true}");
        until(page, "onPlayStateChanged {state=3}");
        say("poster, setPosterUrl, hidePoster");
        video.setPoster(media);
        say("  poster shown: " + video.getHostView().getThumbView().isShown());
        video.hidePoster();
        say("  poster shown: " + video.getHostView().getThumbView().isShown());
        say("addCustomBtnClickListener, then two clicks");
        video.addCustomBtnClickListener(media, callback);
        player.getVodControlView().getIvCustom().performClick();
        player.getVodControlView().getIvCustom().performClick();
        say("enableGesture, then a double tap");
        video.enableGesture();
        VideoControllerBase controller = player.getController();
        long t = SystemClock.uptimeMillis();
        for (long at : new long[]{t, t + 150}) {
            PageHost.touch(controller, MotionEvent.ACTION_DOWN, at, at, 10, 10);
            PageHost.touch(controller, MotionEvent.ACTION_UP, at, at + 50, 10, 10);
        }
        PageHost.idle(10);
        say("enableLongClickSpeed, setLongClickSpeed(3), replay and a held press");
        video.enableLongClickSpeed();
        video.setLongClickSpeed(3);
        video.replay();
        until(page, "onPlayStateChanged {state=3}");
        t = SystemClock.uptimeMillis();
        PageHost.touch(controller, MotionEvent.ACTION_DOWN, t, t, 10, 10);
        PageHost.idle(550);
        long pressed = SystemClock.uptimeMillis(), position = player.getCurrentPosition();
        page.waitForEvent("onPlayStateChanged {state=5}");
        say("  the last " + (1000 - position) + " ms of media played in " + (SystemClock.uptimeMillis() - pressed) + " ms");
        PageHost.touch(controller, MotionEvent.ACTION_UP, t, SystemClock.uptimeMillis(), 10, 10);
        say("play(url, true) and playWithSpeed(4)");
        video.play(media, true);
        until(page, "onPlayStateChanged {state=3}");
        video.playWithSpeed(4);
        pressed = SystemClock.uptimeMillis();
        position = player.getCurrentPosition();
        page.waitForEvent("onPlayStateChanged {state=5}");
        say("  the last " + (1000 - position) + " ms of media played in " + (SystemClock.uptimeMillis() - pressed) + " ms");
        say("showControlView, hideControlView, showTitleView, hideTitleView, setTitle, showBackWhenLoading, back and tp clicks");
        video.showControlView();
        video.hideControlView();
        video.showTitleView();
        video.hideTitleView();
        video.setTitle("Another title");
        video.showBackWhenLoading();
        player.getTitleView().backView.performClick();
        player.getTitleView().tpView.performClick();
        say("setScaleType(7), setVolume(99), getVolume, setScreenOrientation(0)");
        video.setScaleType(7);
        video.setVolume(99);
        video.getVolume(callback);
        video.setScreenOrientation(0);
        say("  requested orientation " + page.activity.getRequestedOrientation());
        say("startCountDown(1000), startCountDown(3000)");
        video.startCountDown(1000);
        toast();
        video.startCountDown(3000);
        until(page, "onCountDownEnd");
        say("full screen, lock, onActivityBack; unlock, onActivityBack");
        video.startFullScreen();
        controller = player.getController();
        controller.findViewById(R.id.lock).performClick();
        toast();
        say("  onActivityBack " + video.onActivityBack() + ", full screen " + player.isFullScreen());
        controller.findViewById(R.id.lock).performClick();
        toast();
        say("  onActivityBack " + video.onActivityBack() + ", full screen " + player.isFullScreen());
        say("replay, onActivityPause, onActivityResume, onActivityDestroy");
        video.replay();
        until(page, "onPlayStateChanged {state=3}");
        video.onActivityPause();
        video.onActivityResume();
        video.onActivityDestroy();
    }

    static String live(VideoPlayerComponent video, String url) {
        video.setUrl(url);
        return video.getHostView().getVideoView().getController().getControlView().getClass().getSimpleName();
    }

    void floatVideoPlayer() throws Exception {
        PageHost page = page("float-video-player (com.FloatVideoPlayerComponent), page 1");
        FloatVideoPlayerComponent first = create(page, "float-video-player");
        say("property data {tag: a, url, auto: true}");
        first.setData("{\"tag\":\"a\",\"url\":\"" + media + "\",\"auto\":true}");
        until(page, "onPlayStateChanged {state=3}");
        VideoView playerA = PlayerManager.getInstance().getPlayer("a");
        PageHost second = page("float-video-player, page 2");
        FloatVideoPlayerComponent floating = create(second, "float-video-player");
        say("property data {tag: b, url, auto: true, title: Clip}");
        floating.setData("{\"tag\":\"b\",\"url\":\"" + media + "\",\"auto\":true,\"title\":\"Clip\"}");
        say("  tag a's player: play state " + playerA.getCurrentPlayState() + ", kept: " + PlayerManager.getInstance().players.containsKey("a"));
        until(second, "onPlayStateChanged {state=3}");
        say("startFloatWindow without the overlay permission");
        floating.startFloatWindow();
        ShadowActivity.IntentForResult request = shadowOf(second.activity).getNextStartedActivityForResult();
        say("  started " + request.intent.getAction() + " " + request.intent.getData() + " for request " + request.requestCode);
        ShadowSettings.setCanDrawOverlays(true);
        say("permission granted: onActivityResult(10000)");
        floating.onActivityResult(10000, Activity.RESULT_OK, null);
        PageHost.idle(20);
        PipContainer window = PipManager.instance.pipContainer;
        say("  floating window attached " + window.isAttachedToWindow() + ", " + window.getChildCount() + " children (player, two handles), "
                + window.layoutParams.width + "x" + window.layoutParams.height + " at " + window.layoutParams.x + "," + window.layoutParams.y);
        PageHost.waitFor(() -> second.events.stream().anyMatch(e -> e.startsWith("onPositionChanged")));
        say("drag the window to 500,400; drag the right handle far right; the left handle far right");
        PageHost.drag(window, window, 500, 400);
        say("  window at " + window.layoutParams.x + "," + window.layoutParams.y);
        PageHost.drag(window, window.getChildAt(2), 5000, 20);
        say("  window " + window.layoutParams.width + "x" + window.layoutParams.height);
        PageHost.drag(window, window.getChildAt(1), 5000, 20);
        say("  window " + window.layoutParams.width + "x" + window.layoutParams.height);
        until(second, "onPlayStateChanged {state=5}");
        say("replay in the window");
        PipManager.instance.pipController.getPipCompleteView().completeLayout.findViewById(R.id.action).performClick();
        say("  position " + PipManager.getCurrentPlayer().getCurrentPosition());
        PageHost.idle(400);
        say("close in the window");
        PipManager.instance.pipController.getPipControlView().findViewById(R.id.close).performClick();
        VideoView player = PipManager.getCurrentPlayer();
        say("  player back in the page: " + (player.getParent() == floating.getHostView().getPlayerContainer())
                + ", controls at " + ((SeekBar) player.getVodControlView().findViewById(R.id.seekBar)).getProgress() + " ms");
        say("shared jobs: pause, resume, seekTo(0), getDuration, startFullScreen, onActivityBack, play, startCountDown(1500)");
        floating.pause();
        floating.resume();
        floating.seekTo(0);
        floating.getDuration(callback);
        floating.startFullScreen();
        say("  onActivityBack " + floating.onActivityBack());
        floating.play(media, false);
        floating.startCountDown(1500);
        until(second, "onCountDownEnd");
        say("replay, into the window again, then the page is destroyed");
        floating.replay();
        until(second, "onPlayStateChanged {state=3}");
        floating.startFloatWindow();
        floating.onActivityDestroy();
        say("  player in the window, playing: " + player.isPlaying());
        say("close in the window");
        PipManager.instance.pipController.getPipControlView().findViewById(R.id.close).performClick();
        say("  play state " + player.getCurrentPlayState() + ", in a page: " + (player.getParent() != null));
    }

    void shortVideoPlayer() throws Exception {
        PageHost page = page("short-video-player (com.ShortVideoPlayerComponent)");
        ShortVideoPlayerComponent feed = create(page, "short-video-player");
        ShortVideoView view = feed.getHostView();
        String[] urls = {PageHost.media("?feed0"), PageHost.media("?feed1"), PageHost.media("?feed2")};
        String json = "[{\"videoUrl\":\"" + urls[0] + "\",\"coverImg\":\"" + media + "\"},{\"videoUrl\":\"" + urls[1]
                + "\",\"coverImg\":\"" + media + "\"},{\"videoUrl\":\"" + urls[2] + "\",\"coverImg\":\"" + media + "\"}]";
        say("play(" + json + ")");
        feed.play(json);
        until(page, "onPlayStateChanged {state=3}");
        PreloadManager preload = PreloadManager.instance;
        PageHost.waitFor(() -> preload.isPreloaded(urls[1]) && preload.isPreloaded(urls[2]));
        say("  " + view.viewPager.getAdapter().getCount() + " pages; playing " + view.getVideoView().getUrl());
        for (String url : urls) say("  preloaded " + preload.isPreloaded(url) + ", cached " + preload.cacheServer.getCachedLength(url) + " bytes: " + url);
        say("swipe to the second page");
        PageHost.swipe(view.viewPager, () -> view.currentIndex == 1);
        until(page, "onPlayStateChanged {state=3}");
        say("  playing " + view.getVideoView().getUrl());
        say("hideBackArrow, showBackArrow, a click on the arrow, pause, resume, enableLongClickSpeed, setLongClickSpeed(2)");
        feed.hideBackArrow();
        feed.showBackArrow();
        view.getBackView().performClick();
        feed.pause();
        feed.resume();
        feed.enableLongClickSpeed();
        feed.setLongClickSpeed(2);
        say("  long press enabled: " + view.getVideoView().getController().gestureDetector.isLongpressEnabled());
        say("onActivityPause, onActivityResume, onActivityDestroy");
        feed.onActivityPause();
        feed.onActivityResume();
        feed.onActivityDestroy();
        say("setCore(media), play([]), play(not json)");
        feed.setCore("media");
        feed.play("[]");
        say("  " + view.viewPager.getAdapter().getCount() + " pages");
        feed.play("not json");
        toast();
        PlayerManager.setCore("EXO");
    }

    void circleVideoPlayer() throws Exception {
        PageHost page = page("circle-video-player (com.CircleVideoPlayerComponent), two items");
        CircleVideoPlayerComponent first = create(page, "circle-video-player");
        CircleVideoPlayerComponent second = create(page, "circle-video-player");
        for (CircleVideoPlayerComponent item : new CircleVideoPlayerComponent[]{first, second}) {
            item.setUrl(media);
            item.setPoster(media);
        }
        say("tap the first poster");
        poster(first).performClick();
        PageHost.waitFor(() -> first.getHostView().getVideoView().getCurrentPlayState() == 3);
        say("  first: play state " + first.getHostView().getVideoView().getCurrentPlayState() + ", holds \"list\": "
                + (PlayerManager.getInstance().getPlayer("list") == first.getHostView().getVideoView()));
        say("tap the second poster");
        poster(second).performClick();
        PageHost.waitFor(() -> second.getHostView().getVideoView().getCurrentPlayState() == 3);
        say("  first: play state " + first.getHostView().getVideoView().getCurrentPlayState() + "; second: play state "
                + second.getHostView().getVideoView().getCurrentPlayState() + ", holds \"list\": "
                + (PlayerManager.getInstance().getPlayer("list") == second.getHostView().getVideoView()));
        say("onActivityPause, onActivityResume, release()");
        second.onActivityPause();
        say("  second: play state " + second.getHostView().getVideoView().getCurrentPlayState());
        second.onActivityResume();
        say("  second: play state " + second.getHostView().getVideoView().getCurrentPlayState());
        second.release();
        say("  second: play state " + second.getHostView().getVideoView().getCurrentPlayState() + ", \"list\" kept: "
                + PlayerManager.getInstance().players.containsKey("list"));
        say("empty url and poster are ignored; onActivityDestroy");
        first.setUrl("");
        first.setPoster("");
        first.onActivityDestroy();
    }

    static View poster(CircleVideoPlayerComponent item) {
        return (PosterComponent) item.getHostView().getVideoView().getController().controlComponents.keySet().iterator().next();
    }
}
