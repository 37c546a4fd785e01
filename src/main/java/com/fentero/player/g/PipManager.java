package com.fentero.player.g;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.fentero.player.config.PlayerConfig2;
import com.fentero.player.h.PipControlView;
import com.fentero.player.manager.PlayerManager;
import com.fentero.player.videoplayer.player.VideoView;

/**
 * Single shared owner of the floating window. It keeps a PipContainer and a PipController, while
 * the player itself lives in PlayerManager under playerTag. resetPlayer prepares for showing: if a
 * window was showing, it tears it down and builds a new container and controller, and it makes
 * sure a player exists under the tag. attachPlayer then moves that player into the container and
 * adds the window. appContext must be set before getInstance is first called, because the
 * constructor builds views from it.
 */
public final class PipManager {
    public static Context appContext;
    public static PipManager instance;
    public static boolean pipShowing = false;
    public static String playerTag = "pip";
    public static PipManager getInstance(){
        // Checked once without the lock and again inside it, so concurrent first calls create only
        // one instance.
        if (instance == null){
            synchronized (PipManager.class){
                if (instance == null){
                    instance = new PipManager(appContext);
                }
            }
        }
        return instance;
    }

    public static VideoView getCurrentPlayer(){
        return PlayerManager.getInstance().getPlayer(playerTag);
    }

    public PipContainer pipContainer;
    public PipController pipController;
    public boolean hasPlayer;
    public boolean pipAttached;
    public Class activityClass;
    public PipManager(Context context) {
        pipController = new PipController(context);
        // Replay restarts the current player from position 0.
        pipController.setOnClickRePlayListener(()->{
            getCurrentPlayer().seekTo(0);
            getCurrentPlayer().start();
        });
        pipContainer = new PipContainer(context);
    }

    public PipControlView.OnCloseListener closeListener;
    public final void resetPlayer(){
        if (pipShowing) {
            PlayerConfig2.setPipShowing(appContext, false);
            pipShowing = false;
            if (null != pipContainer.windowManager && pipContainer.isAttachedToWindow()) {
                // Removing index 1 twice drops both resize handles, because the second handle
                // shifts from index 2 to 1 after the first removal. The window is then removed at
                // once.
                pipContainer.removeViewAt(1);
                pipContainer.removeViewAt(1);
                pipContainer.windowManager.removeViewImmediate(pipContainer);
            }
            pipAttached = false;
            // A new controller and container let the next attachPlayer start from a single child
            // and add fresh handles.
            pipController = new PipController(appContext);
            pipController.setOnClickRePlayListener(()->{
                getCurrentPlayer().seekTo(0);
                getCurrentPlayer().start();
            });
            pipContainer = new PipContainer(appContext);
        }

        // Reapplied on every call, because the controller may have just been replaced.
        pipController.setOnCloseListener(closeListener);
        if (getCurrentPlayer() == null){
            // hasPlayer records whether a player already existed under playerTag before this call.
            // If not, a new VideoView is registered under the tag.
            hasPlayer = false;
            PlayerManager playerManager = PlayerManager.getInstance();
            VideoView view = new VideoView<>(appContext);
            // 同一 tag 已有播放器时先释放再替换
            VideoView existing = playerManager.getPlayer(playerTag);
            if (existing != null) {
                existing.release();
                playerManager.players.remove(playerTag);
            }
            playerManager.players.put(playerTag, view);
        }else {
            hasPlayer = true;
        }
    }

    public final void attachPlayer(){
        // Runs once per attach. It expects resetPlayer to have put a player under playerTag, since
        // getCurrentPlayer is used without null checks from here on.
        if (pipAttached) return;
        pipController.getPipCompleteView().closeButton.setVisibility(View.VISIBLE);
        pipController.getPipErrorView().closeButton.setVisibility(View.VISIBLE);
        View player = getCurrentPlayer();
        if (player != null) {
            ViewParent parent = player.getParent();
            if (parent instanceof FrameLayout) ((FrameLayout) parent).removeView(player);
        }
        getCurrentPlayer().setVideoController(pipController);
        // Passes the player's current states to the new controller so it matches playback that may
        // already be running.
        pipController.setPlayState(getCurrentPlayer().getCurrentPlayState());
        pipController.setPlayerState(getCurrentPlayer().getCurrentPlayerState());
        pipContainer.addView(getCurrentPlayer());
        if (null != pipContainer.windowManager && !pipContainer.isAttachedToWindow()) {
            // One child means only the player is present, so the handles are added as children 1
            // and 2, the indices PipContainer relies on.
            if (pipContainer.getChildCount() ==1){
                pipContainer.addResizeHandle(1);
                pipContainer.addResizeHandle(2);
            }
            pipContainer.windowManager.addView(pipContainer, pipContainer.layoutParams);
        }
        pipAttached = true;
    }
}
