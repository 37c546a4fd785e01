package com;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the uni-app host's part under Robolectric. It opens a page, makes each of the
 * four components from the plug-in's registration, gives them media that it serves itself from
 * 127.0.0.1, drives the main looper and prints every event the page receives.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerHost {
    @Test
    public void run() throws Exception {
        PageHost page = new PageHost();
        page.instance.eventListener = (type, params) -> {
            System.out.println("  event " + type + (params == null ? "" : " " + params.get("detail")));
            page.events.add(type + (params == null ? "" : " " + params.get("detail")));
        };
        String media = PageHost.media("");

        VideoPlayerComponent video = page.create("video-player");
        System.out.println("video-player: host view " + video.getHostView().getClass().getSimpleName() + " created from the registration");
        System.out.println("video-player: url = " + media);
        video.setUrl(media);
        page.waitForEvent("onPlayStateChanged {state=5}");

        FloatVideoPlayerComponent floating = page.create("float-video-player");
        System.out.println("float-video-player: host view " + floating.getHostView().getClass().getSimpleName() + " created from the registration");

        ShortVideoPlayerComponent feed = page.create("short-video-player");
        System.out.println("short-video-player: host view " + feed.getHostView().getClass().getSimpleName() + " created from the registration");

        CircleVideoPlayerComponent item = page.create("circle-video-player");
        System.out.println("circle-video-player: host view " + item.getHostView().getClass().getSimpleName() + " created from the registration");
    }
}
