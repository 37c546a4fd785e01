/*
 * Wraps a CircleVideoView as a uni-app component whose "url" and "poster" props configure its
 * embedded video view, and whose activity lifecycle callbacks pause, resume and release that view.
 * A process-wide PlayerManager holds at most one entry under the key "list". The poster's play
 * listener registers this item there after releasing the previous holder. release() and
 * onActivityDestroy() drop that entry again, so only one list item keeps a live player at a time.
 */
package com;

import android.content.Context;
import android.text.TextUtils;

import com.fentero.player.component.PosterComponent;
import com.fentero.player.controller.VideoControllerBase;
import com.fentero.player.manager.PlayerManager;
import com.fentero.player.g.LockControlView;
import com.fentero.player.videolayout.CircleVideoView;
import com.fentero.player.videoplayer.player.VideoPlayer;
import com.fentero.player.videoplayer.player.VideoView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;

public class CircleVideoPlayerComponent extends UniVContainer<CircleVideoView> {
    public static String TAG = "videoplayer";


    /**
     * Unlike release(), no identity check is made here, so whatever player is stored under "list"
     * is released and removed, even one belonging to another item.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        getHostView().getVideoView().release();

        //释放player
        PlayerManager playerManager = PlayerManager.getInstance();
        if (playerManager.getPlayer("list") != null) {
            playerManager.getPlayer("list").release();
            playerManager.players.remove("list");
        }
    }
    @UniJSMethod()
    public void release() {
        // Like onActivityDestroy, but callable from JS while the page stays alive, so the "list"
        // entry is dropped only when it is this item's player.
        getHostView().getVideoView().release();
        //释放player
        PlayerManager playerManager = PlayerManager.getInstance();
        // Reference comparison, so a different item's player registered under "list" is left
        // running and registered.
        if (playerManager.getPlayer("list") == getHostView().getVideoView()) {
            playerManager.getPlayer("list").release();
            playerManager.players.remove("list");
        }
    }
    @UniComponentProp(name = "url")
    public void setUrl(String url) {
        // A null or empty url leaves the previously set url unchanged.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        getHostView().getVideoView().setUrl(url);
    }

    @UniComponentProp(name = "poster")
    public void setPoster(String image) {
        if (TextUtils.isEmpty(image)) {
            return;
        }


        // A new poster component and controller are built on every call, so setting the poster
        // twice replaces the earlier controller.
        PosterComponent posterComponent = new PosterComponent(getContext(), image);
        posterComponent.setPlayListener(() -> {
            // Registration only happens when the view's play state is 0; in any other state a
            // poster tap changes nothing in the manager.
            if (getHostView().getVideoView().getCurrentPlayState() == 0) {
                // register this view as the "list" player, releasing the previous one
                PlayerManager playerManager = PlayerManager.getInstance();
                VideoView videoView = getHostView().getVideoView();
                VideoPlayer previous = playerManager.getPlayer("list");
                if (previous != null) {
                    previous.release();
                    playerManager.players.remove("list");
                }
                // After this, this view is the only "list" entry, which is what release() later
                // checks against.
                playerManager.players.put("list", videoView);
            }
        });

        // The poster is the controller's control component; setting the controller replaces any
        // controller the video view had.
        VideoControllerBase controller = new LockControlView(getContext(), 0);
        controller.addControlComponent(posterComponent);

        getHostView().getVideoView().setVideoController(controller);

    }

    public CircleVideoPlayerComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData absComponentData) {
        super(instance, parent, absComponentData);
    }

    @Override
    public CircleVideoView initComponentHostView(Context context) {
        // The passed context is not used; the view is built with the component's own context.
        return new CircleVideoView(getContext());
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // Pause and resume are forwarded only to this item's own video view, not to the "list"
        // player in general.
        getHostView().getVideoView().pause();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        getHostView().getVideoView().resume();
    }
}
