/*
 * Sits between a VideoView and its components. setMediaPlayer builds the ControlWrapper and
 * attaches every component already added, while addControlComponent attaches later ones at once,
 * so either order works. Play state, player state, progress and show or hide changes are passed to
 * all components in insertion order, and locking holds back the visibility changes. Touches go to
 * a GestureDetector: a single tap toggles the controls, or toggles play with the small control
 * bar. A double tap toggles play, and a horizontal drag previews a seek that onTouchEvent applies
 * on release.
 */
package com.fentero.player.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.fentero.player.component.VodControlView;
import com.fentero.player.videocontroller.component.SmallVideoControlView;
import com.fentero.player.videoplayer.player.VideoPlayer;
import com.fentero.player.videoplayer.player.VideoView;
import com.fentero.player.widget.LiveControlView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A controller over a VideoView: it keeps its components (the value is true for a component that
 * lives outside the controller's views), tells them each change, shows and hides them, locks,
 * and turns gestures into player actions.
 */
public abstract class VideoControllerBase extends FrameLayout {
    /**
     * A LinkedHashMap keeps insertion order, so components are told of changes in the order they
     * were added; addControlComponent always stores false.
     */
    public final Map<ControllerComponent, Boolean> controlComponents = new LinkedHashMap<>();
    public ControlWrapper controlWrapper;
    public VideoView player;
    public boolean showing, locked;
    public Activity activity;
    public GestureDetector gestureDetector;
    protected boolean enableInNormal, gestureEnabled = true, longPressing;
    protected int longClickSpeed = 2;
    protected long downPosition, seekPosition = -1;

    public VideoControllerBase(Context context) {
        this(context, 0);
    }

    public VideoControllerBase(Context context, int defStyleAttr) {
        super(context, null, defStyleAttr);
        // getLayoutId and initViews run from this superclass constructor, before a subclass's own
        // fields are initialised, so overrides must not rely on those fields; a layout id of 0
        // means no layout is inflated.
        if (getLayoutId() != 0) LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initViews();
    }

    public abstract int getLayoutId();

    public void initViews() {
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setMediaPlayer(VideoView player) {
        this.player = player;
        controlWrapper = new ControlWrapper(player, this);
        // The activity found from the context may be null; setPlayerState and toggleFullScreen
        // check for that before using it.
        activity = VideoPlayer.scanForActivity(getContext());
        // Components added before the player was set are attached here; components added later are
        // attached in addControlComponent.
        for (ControllerComponent component : controlComponents.keySet()) component.attach(controlWrapper);
    }

    public void addControlComponent(ControllerComponent... components) {
        for (ControllerComponent component : components) {
            // Adding the same component twice keeps a single map entry, but the second addView
            // throws because its view already has a parent.
            controlComponents.put(component, false);
            if (controlWrapper != null) component.attach(controlWrapper);
            // Index 0 places each new component's view below the views already added.
            addView(component.getView(), 0);
        }
    }

    /** The control bar among the components, or null. */
    public View getControlView() {
        for (ControllerComponent component : controlComponents.keySet()) {
            // The first match in insertion order wins.
            if (component instanceof VodControlView || component instanceof LiveControlView || component instanceof SmallVideoControlView) {
                return component.getView();
            }
        }
        return null;
    }

    public void setPlayState(int playState) {
        for (ControllerComponent component : controlComponents.keySet()) component.onPlayStateChanged(playState);
        // Reaching state 0 or 5 while locked unlocks the controller, which brings the components
        // back if the controls are showing.
        if ((playState == 0 || playState == 5) && locked) setLocked(false);
    }

    public void setPlayerState(int playerState) {
        for (ControllerComponent component : controlComponents.keySet()) component.onPlayerStateChanged(playerState);
        // Passes the activity's requested orientation and a left value of 0 to the hook, which
        // does nothing unless a subclass overrides it.
        if (activity != null) adjustMarginsForOrientation(activity.getRequestedOrientation(), 0);
    }

    public void setProgress(int duration, int position) {
        for (ControllerComponent component : controlComponents.keySet()) component.setProgress(duration, position);
    }

    public void show() {
        // The guard keeps a repeated show or hide from restarting the fade and notifying everyone
        // again.
        if (!showing) setShowing(true);
    }

    public void hide() {
        if (showing) setShowing(false);
    }

    private void setShowing(boolean show) {
        showing = show;
        AlphaAnimation anim = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        // The same 300 ms fade is shared by the components and the lock hooks.
        anim.setDuration(300);
        // While locked, the components are not told, but the lock hooks and the player's listener
        // still are.
        if (!locked) {
            for (ControllerComponent component : controlComponents.keySet()) component.onVisibilityChanged(show, anim);
        }
        if (show) showLockAnimated(anim);
        else hideLockAnimated(anim);
        if (player != null && player.controllerStateChangeListener != null) {
            player.controllerStateChangeListener.onControllerStateChanged(show);
        }
    }

    /** Locking hides the components; unlocking brings them back if the controls are showing. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        // Example: locking while showing sends false to each component; unlocking while showing
        // sends true; unlocking while hidden sends false.
        for (ControllerComponent component : controlComponents.keySet()) component.onVisibilityChanged(!locked && showing, null);
        onLockChanged(locked);
    }

    public boolean isLocked() {
        return locked;
    }

    public void onLockChanged(boolean isLocked) {
    }

    public boolean onBackPressed() {
        return false;
    }

    public void showLockAnimated(AlphaAnimation anim) {
    }

    public void hideLockAnimated(AlphaAnimation anim) {
    }

    public void adjustMarginsForOrientation(int orientation, int left) {
    }

    /** Full screen turns the screen as the player says; leaving it turns back to portrait. */
    public void toggleFullScreen() {
        // Only leaving full screen forces portrait; entering it leaves the orientation to
        // startFullScreen.
        if (player.isFullScreen()) {
            player.stopFullScreen();
            if (activity != null) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            player.startFullScreen();
        }
    }

    /** Drag and double tap outside full screen too. */
    public void setEnableInNormal(boolean enableInNormal) {
        this.enableInNormal = enableInNormal;
    }

    public void setLongClickSpeed(int longClickSpeed) {
        this.longClickSpeed = longClickSpeed;
    }

    public void setGestureEnabled(boolean gestureEnabled) {
        this.gestureEnabled = gestureEnabled;
    }

    private boolean gesturesAllowed() {
        // This gate applies to double tap and drag only. Single tap ignores it, so taps still show
        // or hide the controls while locked or outside full screen.
        return player != null && gestureEnabled && !locked && (enableInNormal || player.isFullScreen());
    }

    /** Ends a held long press (back to speed 1) and a drag (seeks to where it ended). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so the last onScroll of a drag has already set
        // seekPosition before the up event below applies it.
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (longPressing) {
                longPressing = false;
                if (player.mediaPlayer != null) player.mediaPlayer.setSpeed(1f);
            }
            // A seekPosition of -1 means no drag is pending; resetting it keeps a later plain tap
            // from seeking again.
            if (seekPosition >= 0) {
                player.seekTo(seekPosition);
                seekPosition = -1;
            }
        }
        // Returning true for every event, including the down, makes this view receive the rest of
        // each gesture.
        return true;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A drag's seek is measured from the playback position at the down, not from the last
            // scroll.
            downPosition = player == null ? 0 : player.getCurrentPosition();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // With the small control bar, a tap toggles play instead of the controls.
            if (getControlView() instanceof SmallVideoControlView) player.togglePlay();
            else if (showing) hide();
            else show();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (gesturesAllowed()) player.togglePlay();
            return true;
        }

        /** A horizontal drag across the whole width seeks across the whole duration. */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // e1 can be null, and then the scroll is ignored.
            if (e1 == null || !gesturesAllowed()) return false;
            float deltaX = e2.getX() - e1.getX();
            // A move that is more vertical than horizontal is left alone.
            if (Math.abs(deltaX) < Math.abs(e2.getY() - e1.getY())) return false;
            long duration = player.getDuration();
            // Example: width 1000 px, duration 60000 ms, down at 10000 ms and a 250 px drag right
            // give 10000 + 0.25*60000 = 25000 ms. The result is clamped to 0..duration, and the
            // width is at least 1 so there is never a division by zero.
            seekPosition = Math.max(0, Math.min(duration, downPosition + (long) (deltaX / Math.max(getWidth(), 1) * duration)));
            // Only the components' display moves here; the player seeks when the finger is
            // released.
            setProgress((int) duration, (int) seekPosition);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (player != null && gestureEnabled && !locked && player.isPlaying()) {
                longPressing = true;
                player.mediaPlayer.setSpeed(longClickSpeed);
            }
        }
    }
}
