/*
 * Runs a three-item feed in ShortVideoPlayerComponent. One VideoView is moved into the root view
 * of the page being shown, and the other pages keep their thumbs visible. Each item uses a
 * different query on the same clip, so the preload cache keeps a separate entry for each URL.
 * After preloading, a scroll plays the next item from its proxy file: URL, and reports scroll
 * states 2 and then 0 with the new position. The other tests check empty and malformed data, the
 * back arrow, tap, pause and resume, long-press speed, core selection and the activity hooks.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fentero.player.manager.PlayerManager;
import com.fentero.player.preload.PreloadManager;
import com.fentero.player.shortvideo.SmallVideoPlayAdapter;
import com.fentero.player.videolayout.ShortVideoView;
import com.fentero.player.videoplayer.player.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** ShortVideoPlayerComponent's feed: pages, the shared player, preloading and scrolling. */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoPlayerComponentTest {
    PageHost page;
    ShortVideoPlayerComponent feed;
    ShortVideoView view;
    VideoView player;
    String[] urls = new String[3];

    @Before
    public void setUp() throws Exception {
        // The preload singleton is cleared so that no earlier feed's tasks or cache entries
        // remain.
        PreloadManager.instance = null;
        PlayerManager.setCore("EXO");
        page = new PageHost();
        feed = page.create("short-video-player");
        view = feed.getHostView();
        player = view.getVideoView();
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < urls.length; i++) {
            // The queries "?0", "?1" and "?2" give three distinct URLs for the same clip. Each URL
            // is also used as its item's cover.
            urls[i] = PageHost.media("?" + i);
            json.append(i > 0 ? "," : "").append("{\"videoUrl\":\"").append(urls[i]).append("\",\"coverImg\":\"").append(urls[i]).append("\"}");
        }
        feed.play(json.append("]").toString());
        assertTrue(page.waitForEvent("onPlayStateChanged {state=3}"));
    }

    private SmallVideoPlayAdapter.ViewHolder holder(int position) {
        for (int i = 0; i < view.viewPager.getChildCount(); i++) {
            // Each pager child keeps its ViewHolder as a tag. Children are searched by mPosition
            // because the order of children does not follow the order of positions.
            SmallVideoPlayAdapter.ViewHolder holder = (SmallVideoPlayAdapter.ViewHolder) view.viewPager.getChildAt(i).getTag();
            if (holder.mPosition == position) return holder;
        }
        return null;
    }

    @Test
    public void theFeedPlaysPreloadsAndScrolls() throws Exception {
        assertEquals(3, view.viewPager.getAdapter().getCount());
        assertEquals(holder(0).rootView, player.getParent());
        // The first item may play from its plain URL or from a cached file, depending on how far
        // preloading got.
        assertTrue(player.getUrl().equals(urls[0]) || player.getUrl().startsWith("file:"));
        // Only the page that holds the player hides its thumb.
        assertEquals(View.GONE, holder(0).mSmallVideoPreView.getThumb().getVisibility());
        assertEquals(View.VISIBLE, holder(1).mSmallVideoPreView.getThumb().getVisibility());
        PreloadManager preload = PreloadManager.instance;
        // The swipe starts only after both later items are preloaded, so item 1 must come from the
        // cache.
        assertTrue(PageHost.waitFor(() -> preload.isPreloaded(urls[1]) && preload.isPreloaded(urls[2])));
        page.events.clear();
        PageHost.swipe(view.viewPager, () -> page.events.contains("onScrollStateChanged {state=0, position=1}"));
        assertEquals(holder(1).rootView, player.getParent());
        // After the scroll, item 1 plays the cache server's proxy URL, which is a file: URL.
        assertEquals(preload.cacheServer.getProxyUrl(urls[1]), player.getUrl());
        assertTrue(player.getUrl().startsWith("file:"));
        assertTrue(page.waitForEvent("onPlayStateChanged {state=3}"));
        // State 2 with position 1 must have been sent before the settled state 0.
        assertTrue(page.events.contains("onScrollStateChanged {state=2, position=1}"));
        // With no scroll listener, no scroll events arrive, so the next swipe waits on
        // currentIndex instead. It must still move the player.
        view.scrollListener = null;
        PageHost.swipe(view.viewPager, () -> view.currentIndex == 2);
        assertEquals(holder(2).rootView, player.getParent());
    }

    @Test
    public void emptyAndBadDataGiveAnEmptyFeedAndAToast() {
        feed.play("[]");
        assertEquals(0, view.viewPager.getAdapter().getCount());
        // Malformed JSON does not throw: it shows a toast starting with "error:".
        feed.play("not json");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error:"));
    }

    @Test
    public void pageMethodsAndEvents() throws Exception {
        feed.hideBackArrow();
        assertEquals(View.GONE, view.getBackView().getVisibility());
        feed.showBackArrow();
        view.getBackView().performClick();
        assertTrue(page.events.contains("back"));
        View preview = holder(0).mSmallVideoPreView;
        long t = SystemClock.uptimeMillis();
        // After one tap on the preview and 400 ms of looper time, the player ends in state 4, the
        // state pause() gives.
        PageHost.touch(preview, MotionEvent.ACTION_DOWN, t, t, 10, 10);
        PageHost.touch(preview, MotionEvent.ACTION_UP, t, t + 50, 10, 10);
        PageHost.idle(400);
        assertEquals(4, player.getCurrentPlayState());
        feed.resume();
        assertEquals(3, player.getCurrentPlayState());
        feed.pause();
        assertEquals(4, player.getCurrentPlayState());
        feed.resume();
        assertEquals(3, player.getCurrentPlayState());
        feed.enableLongClickSpeed();
        feed.setLongClickSpeed(5);
        assertTrue(player.getController().gestureDetector.isLongpressEnabled());
        feed.setCore("media");
        // setCore accepts lowercase and stores the core name in upper case.
        assertEquals("MEDIA", PlayerManager.core);
        feed.onActivityPause();
        assertEquals(4, player.getCurrentPlayState());
        feed.onActivityResume();
        assertEquals(3, player.getCurrentPlayState());
        // onActivityDestroy releases the player (state 0) rather than only pausing it.
        feed.onActivityDestroy();
        assertEquals(0, player.getCurrentPlayState());
        assertFalse(player.isPlaying());
    }
}
