/*
 * Runs each of the four registered components through one page visit and prints what happens; run
 * asserts nothing, so the printed output is the whole result. run passes page a component name and
 * a Feed lambda that sets the component's inputs and returns the VideoView behind it. page builds
 * a fresh PageHost for every component, so nothing carries over from one component to the next. It
 * chains a printer onto the page's event listener, creates the component and feeds it the clip
 * URL. It then waits on the main looper for play state 3 and forwards pause, resume and destroy in
 * that order.
 */
package com;

import android.view.View;

import com.fentero.player.videoplayer.player.VideoPlayer;
import com.fentero.player.videoplayer.player.VideoView;

import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the uni-app host's part under Robolectric. For each of the four components in
 * the plug-in's registration (package.json) it opens a page, makes the component from the
 * registration, adds its host view, gives it the clip as a page would, runs the main looper until
 * the video plays, forwards the activity's pause, resume and destroy, and prints each event the
 * page receives. The clip is src/test/resources/tiny.mp4, served from 127.0.0.1 by PageHost.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerHost {
    /** What a page does to give a component its video; gives back the component's player. */
    interface Feed<T> {
        /**
         * Called once per page with the URL from PageHost.media; page polls the returned VideoView
         * while it waits for playback.
         */
        VideoView give(T component, String media) throws Exception;
    }

    static void say(String line) {
        System.out.println(line);
    }

    @Test
    public void run() throws Exception {
        // The explicit type argument tells page which component class the lambda's first parameter
        // has, because a lambda alone cannot fix T.
        this.<VideoPlayerComponent>page("video-player", (video, url) -> {
            say("property url = " + url);
            video.setUrl(url);
            return video.getHostView().getVideoView();
        });
        this.<FloatVideoPlayerComponent>page("float-video-player", (floating, url) -> {
            // The floating player takes a single JSON string rather than separate properties; the
            // string carries a tag, the url and auto set to true.
            String data = "{\"tag\":\"example\",\"url\":\"" + url + "\",\"auto\":true}";
            say("property data = " + data);
            floating.setData(data);
            return floating.videoView;
        });
        this.<ShortVideoPlayerComponent>page("short-video-player", (feed, url) -> {
            // Builds a three-entry array whose video URLs differ only by a ?feed0, ?feed1 or
            // ?feed2 suffix and whose cover is the clip URL itself; the comma is skipped when i is
            // 0, giving [{..},{..},{..}].
            StringBuilder json = new StringBuilder("[");
            for (int i = 0; i < 3; i++) {
                json.append(i == 0 ? "" : ",").append("{\"videoUrl\":\"").append(url).append("?feed").append(i)
                        .append("\",\"coverImg\":\"").append(url).append("\"}");
            }
            // The closing bracket is appended inside this print, so feed.play on the next line
            // receives the finished array; removing the print would pass an unclosed one.
            say("play(" + json.append("]") + ")");
            feed.play(json.toString());
            return feed.getHostView().getVideoView();
        });
        this.<CircleVideoPlayerComponent>page("circle-video-player", (item, url) -> {
            // The list item fires no page events: its player's state callbacks are printed instead.
            VideoView player = item.getHostView().getVideoView();
            // The listener is added before setUrl, so the state changes caused by the properties
            // and by the tap are printed as well.
            player.addOnStateChangeListener(new VideoPlayer.OnStateChangeListener() {
                @Override
                public void onPlayStateChanged(int playState) {
                    say("  player callback onPlayStateChanged " + playState);
                }

                @Override
                public void onPlayerStateChanged(int playerState) {
                    say("  player callback onPlayerStateChanged " + playerState);
                }
            });
            say("property url = " + url + ", property poster = " + url + ", a tap on the poster");
            item.setUrl(url);
            // After the poster is set, the next statement clicks the view of the first component
            // in the controller's insertion order, cast to View; this is the tap announced above.
            item.setPoster(url);
            ((View) player.getController().controlComponents.keySet().iterator().next()).performClick();
            return player;
        });
    }

    /** Opens a page with the component registered under name, feeds it and forwards the life cycle. */
    <T extends AbsVContainer<?>> void page(String name, Feed<T> feed) throws Exception {
        say("\n== " + name);
        PageHost page = new PageHost();
        // andThen chains the print after the listener the page already has, so the page's own
        // handling is kept; the detail part is left out when params is null.
        page.instance.eventListener = page.instance.eventListener.andThen((type, params) ->
                say("  event " + type + (params == null ? "" : " " + params.get("detail"))));
        T component = page.create(name);
        say(name + ": host view " + component.getHostView().getClass().getSimpleName() + " ("
                + component.getClass().getName() + ") made from the registration and added to the page");
        // The clip URL comes from PageHost.media, and the returned player is the one that the wait
        // below polls.
        VideoView player = feed.give(component, PageHost.media(""));
        // A timeout only prints a note; the life cycle calls below still run.
        if (!PageHost.waitFor(() -> player.getCurrentPlayState() == 3)) say("  (not playing within 10 s)");
        say("onActivityPause");
        component.onActivityPause();
        say("onActivityResume");
        component.onActivityResume();
        say("onActivityDestroy");
        component.onActivityDestroy();
    }
}
