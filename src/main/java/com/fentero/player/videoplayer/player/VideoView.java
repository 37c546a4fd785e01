/*
 * Adds a controller on top of VideoPlayer. The controller sits in playerContainer above the video
 * and gets every play and player state after the base listeners, plus each progress tick. The init
 * methods swap in a LockControlView holding one set of components and keep references for the
 * getters and setters. Screen modes move playerContainer between this view, the activity's decor
 * view and its content view, then announce the new player state.
 */
package com.fentero.player.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import com.fentero.player.component.CompleteView;
import com.fentero.player.component.ErrorView;
import com.fentero.player.component.PrepareView;
import com.fentero.player.component.VodControlView;
import com.fentero.player.controller.ControllerComponent;
import com.fentero.player.controller.VideoControllerBase;
import com.fentero.player.g.LockControlView;
import com.fentero.player.widget.LiveControlView;
import com.fentero.player.widget.TitleView;

/**
 * The player view the components use: a VideoPlayer with a controller, its standard control
 * sets, the page's listeners and the screen modes.
 */
public class VideoView<P extends AbstractPlayer> extends VideoPlayer<P> {
    public interface OnPositionChangedListener {
        void onPositionChanged(long duration, long position);
    }

    public interface OnControllerStateChangeListener {
        void onControllerStateChanged(boolean shown);
    }

    public interface OnRetryListener {
        void onRetry();
    }

    public interface OnClickBackListener {
        void onClickBack();
    }

    protected VideoControllerBase controller;
    protected VodControlView vodControlView;
    protected LiveControlView liveControlView;
    protected TitleView titleView;
    protected PrepareView prepareView;
    protected ErrorView errorView;
    /** Frame rate behind the frames part of the play times shown; 0 shows no frames. */
    public int fps;
    /**
     * Width and height in pixels for the tiny window. Null uses the default size computed in
     * startTinyScreen.
     */
    protected int[] tinyScreenSize;
    public OnPositionChangedListener positionChangedListener;
    public OnControllerStateChangeListener controllerStateChangeListener;
    public OnRetryListener retryListener;
    public OnClickBackListener clickBackListener;

    public VideoView(Context context) {
        this(context, null);
    }

    /** Starts with a controller holding only a title bar; url, data and play replace it. */
    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TitleView(context);
        LockControlView lockControlView = new LockControlView(context, 0);
        lockControlView.addControlComponent(titleView);
        setVideoController(lockControlView);
    }

    public void setVideoController(VideoControllerBase videoController) {
        // The old controller leaves the container first, so only one is attached at a time.
        if (controller != null) playerContainer.removeView(controller);
        controller = videoController;
        if (videoController != null) {
            // The controller gets this player before it is attached to the container.
            videoController.setMediaPlayer(this);
            // Added after the video's index-0 slot, so it draws above the video.
            playerContainer.addView(videoController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public VideoControllerBase getController() {
        return controller;
    }

    public void initVideoController(Context context) {
        initVideoController(context, true);
    }

    public void initVideoController(Context context, boolean fullScreenButton) {
        // Clears the live view, so its getter returns null while the VOD set is in use.
        liveControlView = null;
        vodControlView = new VodControlView(context);
        // Hides only the button. The full-screen methods still work when called.
        vodControlView.fullScreen.setVisibility(fullScreenButton ? VISIBLE : GONE);
        initController(context, vodControlView);
    }

    public void initLiveController(Context context) {
        // Clears the VOD view, so its getter returns null while the live set is in use.
        vodControlView = null;
        liveControlView = new LiveControlView(context);
        initController(context, liveControlView);
    }

    private void initController(Context context, ControllerComponent controlView) {
        // Each call builds new components, and the previous controller's views leave with it.
        LockControlView lockControlView = new LockControlView(context, 0);
        prepareView = new PrepareView(context);
        errorView = new ErrorView(context);
        // A new title view replaces the previous one, so a title has to be set again after this
        // call.
        titleView = new TitleView(context);
        lockControlView.addControlComponent(prepareView, new CompleteView(context), errorView, titleView, controlView);
        setVideoController(lockControlView);
    }

    /** The feed's controller: its pages' previews are added to it as they play. */
    public LockControlView initSmallVideoController2(Context context) {
        // Starts with no components and replaces whatever controller was attached.
        LockControlView lockControlView = new LockControlView(context, 0);
        setVideoController(lockControlView);
        return lockControlView;
    }

    public VodControlView getVodControlView() {
        return vodControlView;
    }

    public LiveControlView getLiveControlView() {
        return liveControlView;
    }

    public TitleView getTitleView() {
        return titleView;
    }

    public PrepareView getPrepareView() {
        return prepareView;
    }

    public void setTitle(String title) {
        if (titleView != null) titleView.setTitle(title);
    }

    public void setErrorMsg(String message) {
        // errorView stays null until initVideoController or initLiveController runs, so a message
        // set before then is dropped.
        if (errorView != null) errorView.setMessage(message);
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public boolean isLocked() {
        // With no controller, the player never counts as locked.
        return controller != null && controller.isLocked();
    }

    /** The controller answers first; otherwise full screen is left. */
    public boolean onBackPressed() {
        if (controller != null && controller.onBackPressed()) return true;
        if (isFullScreen()) {
            stopFullScreen();
            return true;
        }
        return false;
    }

    /** Moves the player into the activity's decor view, turned as the title view's landscape says. */
    public void startFullScreen() {
        Activity activity = scanForActivity(getContext());
        // Nothing moves when the player is already full screen or when no Activity is found in the
        // context chain.
        if (activity == null || playerState == 11) return;
        // Landscape is requested when there is no title view or its landscape value is nonzero. A
        // value of 0 leaves the orientation as it is.
        if (titleView == null || titleView.landscape != 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // State 11 is announced only after the move, so listeners find the container already in
        // the decor view.
        moveTo((ViewGroup) activity.getWindow().getDecorView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), 11);
    }

    public void stopFullScreen() {
        // Moves the container back into this view and sets normal (10). This method does not
        // change the orientation.
        if (playerState == 11) moveTo(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), 10);
    }

    /** Moves the player into a small window at the bottom end of the page's content. */
    public void startTinyScreen() {
        Activity activity = scanForActivity(getContext());
        if (activity == null || playerState == 12) return;
        // Default size example: a screen 1080 wide gives 540 by 303, since 540 * 9 / 16 rounds
        // down.
        int width = getResources().getDisplayMetrics().widthPixels / 2;
        int[] size = tinyScreenSize != null ? tinyScreenSize : new int[]{width, width * 9 / 16};
        // The window is placed at the bottom end of the content view through its layout gravity.
        moveTo(activity.findViewById(android.R.id.content), new LayoutParams(size[0], size[1], Gravity.BOTTOM | Gravity.END), 12);
    }

    public void stopTinyScreen() {
        // Moves the container back into this view and sets normal (10).
        if (playerState == 12) moveTo(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), 10);
    }

    public void setTinyScreenSize(int[] tinyScreenSize) {
        this.tinyScreenSize = tinyScreenSize;
    }

    private void moveTo(ViewGroup parent, LayoutParams params, int state) {
        ((ViewGroup) playerContainer.getParent()).removeView(playerContainer);
        parent.addView(playerContainer, params);
        setPlayerState(state);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        positionChangedListener = listener;
    }

    public void setOnControllerStateChangeListener(OnControllerStateChangeListener listener) {
        controllerStateChangeListener = listener;
    }

    public void setOnRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }

    public void setOnClickBackListener(OnClickBackListener listener) {
        clickBackListener = listener;
    }

    @Override
    protected void setPlayState(int playState) {
        super.setPlayState(playState);
        // The controller hears each state after the base listeners, because super notifies them
        // first.
        if (controller != null) controller.setPlayState(playState);
    }

    @Override
    protected void setPlayerState(int playerState) {
        super.setPlayerState(playerState);
        // The controller hears each player state after the base listeners, because super notifies
        // them first.
        if (controller != null) controller.setPlayerState(playerState);
    }

    @Override
    protected void onProgress(long duration, long position) {
        // Cast to int for the controller. The position listener gets the full long values.
        if (controller != null) controller.setProgress((int) duration, (int) position);
        if (positionChangedListener != null) positionChangedListener.onPositionChanged(duration, position);
    }
}
