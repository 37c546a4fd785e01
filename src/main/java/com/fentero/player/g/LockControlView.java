/*
 * Adds a lock button and a loading spinner to a video controller. It shows or hides them as player
 * and playback states change. It places the lock button by screen orientation and fades it in or
 * out only in full screen. Tapping the button flips the controller's locked flag. onLockChanged
 * then turns gestures off or on, and the back key is blocked while locked. The views are looked up
 * in initViews, so every other method needs initViews to have run first.
 */
package com.fentero.player.g;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fentero.player.controller.VideoControllerBase;
import com.videocontroller.R;

public final class LockControlView extends VideoControllerBase implements View.OnClickListener {

    public ImageView lockButton;
    public ProgressBar loadingView;

    /**
     * defStyleAttr is not forwarded; the base constructor always receives 0.
     */
    public LockControlView(Context context, int defStyleAttr) {
        super(context,0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dkplayer_layout_standard_video_controller;
    }

    @Override
    public final void initViews() {
        // The base initViews runs first, so the layout from getLayoutId is inflated before lock
        // and loading are looked up here.
        super.initViews();
        lockButton = findViewById(R.id.lock);
        lockButton.setOnClickListener(this);
        loadingView = findViewById(R.id.loading);
    }

    @Override
    public void setPlayerState(int playerState) {
        super.setPlayerState(playerState);
        switch (playerState) {
            default:
                break;
            case 10:
                setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                lockButton.setVisibility(View.GONE);
                break;
            case 11:
                if (showing) {
                    lockButton.setVisibility(View.VISIBLE);
                } else {
                    lockButton.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        // Every listed state except 1 and 6 hides the loading view. 0 and 5 also clear the lock
        // selection, and 5 hides the button too. Unlisted states change nothing here.
        switch (playState) {
            case 0:
                lockButton.setSelected(false);
                loadingView.setVisibility(GONE);
                break;
            case -1:
            case 2:
            case 7:
                loadingView.setVisibility(GONE);
                break;
            case 5:
                loadingView.setVisibility(GONE);
                lockButton.setVisibility(GONE);
                lockButton.setSelected(false);
                break;
            case 1:
            case 6:
                loadingView.setVisibility(VISIBLE);
                break;
        }
    }

    @Override
    public final void adjustMarginsForOrientation(int orientation, int left) {
        super.adjustMarginsForOrientation(orientation, left);
        FrameLayout.LayoutParams lockLp;
        int ivMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getContext().getResources().getDisplayMetrics());
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                // 竖屏, 设置 lock 的左右两边的 margin
                lockLp = (FrameLayout.LayoutParams) lockButton.getLayoutParams();
                lockLp.setMargins(ivMarginPx, 0, ivMarginPx, 0);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                // 横屏, 设置 lock 的左右 margin，并加上 left 偏移
                lockLp = (FrameLayout.LayoutParams) lockButton.getLayoutParams();
                lockLp.setMargins(ivMarginPx + left, 0, ivMarginPx + left, 0);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                // 反向横屏, 设置 lock 的左右两边的 margin
                lockLp = (FrameLayout.LayoutParams) lockButton.getLayoutParams();
                lockLp.setMargins(ivMarginPx, 0, ivMarginPx, 0);
                break;
        }
    }

    @Override
    public final void showLockAnimated(AlphaAnimation anim) {
        if (controlWrapper.playerControl.isFullScreen() && lockButton.getVisibility() == View.GONE) {
            lockButton.setVisibility(View.VISIBLE);
            if (null != anim) lockButton.startAnimation(anim);
        }
    }

    @Override
    public final void hideLockAnimated(AlphaAnimation anim) {
        if (controlWrapper.playerControl.isFullScreen()) {
            lockButton.setVisibility(View.GONE);
            if (null != anim) lockButton.startAnimation(anim);
        }
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.lock) {
            controlWrapper.controllerControl.setLocked(!controlWrapper.controllerControl.isLocked());
        }
    }

    @Override
    public final void onLockChanged(boolean isLocked) {
        if (isLocked) {
            setGestureEnabled(false);
            lockButton.setSelected(true);
            Toast.makeText(getContext(), R.string.dkplayer_locked, Toast.LENGTH_SHORT).show();
        } else {
            setGestureEnabled(true);
            lockButton.setSelected(false);
            Toast.makeText(getContext(), R.string.dkplayer_unlocked, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final boolean onBackPressed() {
        if (locked) {
            show();
            Toast.makeText(getContext(), R.string.dkplayer_lock_tip, Toast.LENGTH_SHORT).show();
            return true;
        } else if (controlWrapper.playerControl.isFullScreen()) {
            // With no activity, or one that is finishing, it returns false even in full screen, so
            // the press is left to the caller.
            if (null == activity || activity.isFinishing()) return false;
            controlWrapper.playerControl.stopFullScreen();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }
}
