/*
 * Checks that two list items on one page share a single "list" slot in PlayerManager. Tapping an
 * item's poster plays that item, hides its poster and registers its VideoView as the "list"
 * player. Tapping the other poster stops the first player and brings back its poster. Only
 * releasing the item that holds the slot clears the slot. The second test checks that empty URL
 * and poster values keep the poster component, and that the activity pause, resume and destroy
 * hooks move the state to 4, back to 3, then to 0.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fentero.player.component.PosterComponent;
import com.fentero.player.manager.PlayerManager;
import com.fentero.player.videoplayer.player.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Two list items on one page: a tap on a poster plays it, and one item holds the "list" player. */
@RunWith(RobolectricTestRunner.class)
public class CircleVideoPlayerComponentTest {
    PageHost page;
    CircleVideoPlayerComponent first, second;

    @Before
    public void setUp() throws Exception {
        // PlayerManager is a static singleton, so entries from earlier tests must be cleared or
        // "list" could already be taken.
        PlayerManager.getInstance().players.clear();
        PlayerManager.setCore("EXO");
        page = new PageHost();
        first = page.create("circle-video-player");
        second = page.create("circle-video-player");
        for (CircleVideoPlayerComponent item : new CircleVideoPlayerComponent[]{first, second}) {
            // An empty query gives the plain clip URL served by PageHost.
            item.setUrl(PageHost.media(""));
            item.setPoster(PageHost.media(""));
        }
    }

    private static View poster(CircleVideoPlayerComponent item) {
        // Takes the first key of the controller's controlComponents as the poster. The first test
        // asserts that it is a PosterComponent.
        return (View) item.getHostView().getVideoView().getController().controlComponents.keySet().iterator().next();
    }

    private static boolean playing(CircleVideoPlayerComponent item) throws InterruptedException {
        // Waits, while driving the main looper, for state 3. This is the state a running clip
        // reports after start and after resume.
        return PageHost.waitFor(() -> item.getHostView().getVideoView().getCurrentPlayState() == 3);
    }

    @Test
    public void aTapPlaysAndTakesTheListPlayer() throws Exception {
        VideoView one = first.getHostView().getVideoView(), two = second.getHostView().getVideoView();
        assertTrue(poster(first) instanceof PosterComponent);
        poster(first).performClick();
        assertTrue(playing(first));
        assertEquals(View.GONE, poster(first).getVisibility());
        assertEquals(one, PlayerManager.getInstance().getPlayer("list"));
        // The second tap must stop the first player (state 0) before the second one takes the
        // "list" slot.
        poster(second).performClick();
        assertEquals(0, one.getCurrentPlayState());
        assertEquals(View.VISIBLE, poster(first).getVisibility());
        assertEquals(two, PlayerManager.getInstance().getPlayer("list"));
        assertTrue(playing(second));
        // Releasing the item that no longer holds the slot leaves the second player running and
        // still registered.
        first.release();
        assertEquals(3, two.getCurrentPlayState());
        assertEquals(two, PlayerManager.getInstance().getPlayer("list"));
        second.release();
        assertEquals(0, two.getCurrentPlayState());
        assertNull(PlayerManager.getInstance().getPlayer("list"));
    }

    @Test
    public void lifeCycleAndEmptyValues() throws Exception {
        VideoView one = first.getHostView().getVideoView();
        View poster = poster(first);
        // An empty URL and a null poster must keep the same poster view rather than remove or
        // replace it.
        first.setUrl("");
        first.setPoster(null);
        assertEquals(poster, poster(first));
        poster.performClick();
        assertTrue(playing(first));
        // Each activity hook is checked on the player's state: pause gives 4, resume gives 3,
        // destroy gives 0 and frees "list".
        first.onActivityPause();
        assertEquals(4, one.getCurrentPlayState());
        first.onActivityResume();
        assertEquals(3, one.getCurrentPlayState());
        first.onActivityDestroy();
        assertEquals(0, one.getCurrentPlayState());
        assertNull(PlayerManager.getInstance().getPlayer("list"));
    }
}
