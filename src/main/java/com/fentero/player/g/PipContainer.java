/*
 * Hosts the floating player window through WindowManager and lets the user move or resize it by
 * touch. setupLayoutParams places the window at a third of the screen width on the right edge.
 * onInterceptTouchEvent records where each touch starts and takes over once the finger moves past
 * the touch slop. onTouchEvent then moves the window, or resizes it when a corner handle set
 * leftDragging or rightDragging. The code treats children 1 and 2 as the handles made by
 * addResizeHandle, with the player as child 0.
 */
package com.fentero.player.g;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fentero.player.l.ScreenUtil;
import com.videocontroller.R;

public final class PipContainer extends FrameLayout {
    /**
     * Sizes in pixels: handles are at most 100 px square, and the window width stays between 220
     * px and the screen width.
     */
    public final int maxHandleSize = 100, minWidth = 220, maxWidth, screenHeight;
    /**
     * Width that each resize is measured from; ACTION_UP stores the final width here, so the next
     * drag starts from the current size.
     */
    public int defaultWidth;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    /**
     * Set by a handle's touch listener when that handle is touched and cleared on ACTION_UP; they
     * make ACTION_MOVE resize instead of move.
     */
    public boolean leftDragging = false,rightDragging = false;
    /**
     * For example, a 1080 px wide screen gives width 360, height 360*9/16 = 202 after integer
     * division, and x = 720, so the window touches the right edge at half the screen height.
     */
    public final void setupLayoutParams() {
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // 兼容安卓 8.0+ 的窗口类型
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // FLAG_NOT_FOCUSABLE keeps key input going to the window underneath instead of this
        // overlay.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = defaultWidth;
        layoutParams.height = layoutParams.width * 9/16; // 默认 16:9
        layoutParams.x = maxWidth - defaultWidth;
        layoutParams.y = screenHeight / 2;
    }
    /**
     * Written on ACTION_DOWN in onInterceptTouchEvent and read by onTouchEvent, so moves are
     * measured from the first touch point.
     */
    public int downX, downY, touchOffsetX = 0, statusBarOffset = 0;
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                float dx = Math.abs(ev.getRawX() - downX);
                float dy = Math.abs(ev.getRawY() - downY);
                // The gesture is taken from the child views only after it moves past the touch
                // slop, so taps still reach the player and its controls.
                intercepted = dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() || dy > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                // 记录触摸点在悬浮窗内的偏移量（相对于 View 的左上角）
                touchOffsetX = (int) ev.getX();
                // 状态栏高度：尽量通用
                int statusBarHeight = 0;
                Context context = getContext();
                int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                }
                // onTouchEvent uses y = rawY - statusBarOffset. E.g. a touch 40 px into the view
                // with a 60 px status bar gives an offset of 100, so rawY 500 puts the window at y
                // 400.
                statusBarOffset = (int) (ev.getY() + statusBarHeight);
                break;
            }
            case MotionEvent.ACTION_UP:{
                leftDragging = false;
                rightDragging = false;
                // More than two children means the handles exist. This clears their highlight even
                // when onTouchEvent never sees the ACTION_UP.
                if (getChildCount()>2){
                    getChildAt(1).setBackground(null);
                    getChildAt(2).setBackground(null);
                }
                break;
            }
        }
        return intercepted;
    }
    public PipContainer(Context context) {
        super(context);
        maxWidth = ScreenUtil.getScreenWidth(context, false);
        screenHeight = ScreenUtil.getScreenHeight(context, false);
        defaultWidth = maxWidth / 3; // 默认窗口宽度
        setupLayoutParams();
    }
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                if (leftDragging || rightDragging) {
                    // Both formulas scale dx by (maxWidth - minWidth) / maxWidth. E.g. with
                    // maxWidth 1080 and defaultWidth 360, dragging the right handle 108 px gives
                    // 360 + 860*108/1080 = 446. Dragging the left handle right by the same amount
                    // gives 274.
                    if ((layoutParams.width >= minWidth) && (layoutParams.width <= maxWidth)) {
                        int dx = rawX - downX;
                        int newHandleSize;
                        if (leftDragging) {
                            // 从左往右拉小
                            layoutParams.width = defaultWidth - (maxWidth - minWidth) * dx / maxWidth;
                            // 计算新的线条长度
                            newHandleSize = (int) (maxHandleSize - maxHandleSize * 0.6 * dx / maxWidth);
                        } else {
                            // 向右拉大
                            layoutParams.width = defaultWidth + (maxWidth - minWidth) * dx / maxWidth;
                            // 计算新的线条长度
                            newHandleSize = (int) (maxHandleSize + maxHandleSize * 0.6 * dx / maxWidth);
                        }
                        if (layoutParams.width > maxWidth) layoutParams.width = maxWidth;
                        if (layoutParams.width < minWidth) layoutParams.width = minWidth;
                        layoutParams.height = layoutParams.width * 9/16;
                        // Width is clamped and the height is reset to 16:9 before the window is
                        // updated, so the window never gets an out-of-range size.
                        windowManager.updateViewLayout(this, layoutParams);
                        if (newHandleSize > maxHandleSize) newHandleSize = maxHandleSize;
                        if (newHandleSize < maxHandleSize * 0.6) newHandleSize = (int) (maxHandleSize * 0.6);
                        // Both handles get new params of the same size and stay pinned to the
                        // bottom-left and bottom-right corners.
                        LayoutParams lp = new LayoutParams(newHandleSize, newHandleSize);
                        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                        getChildAt(1).setLayoutParams(lp);

                        LayoutParams rightLp = new LayoutParams(newHandleSize, newHandleSize);
                        rightLp.gravity = Gravity.BOTTOM | Gravity.RIGHT; //右下角
                        getChildAt(2).setLayoutParams(rightLp);
                        break;
                    }else if (layoutParams.width > maxWidth){
                        layoutParams.width = maxWidth;
                    }
                    if (layoutParams.width < minWidth){
                        layoutParams.width = minWidth;
                    }
                    break;
                }
                // Subtracting the touch offsets keeps the point first touched under the finger
                // while the window is moved.
                layoutParams.x =  rawX - touchOffsetX;
                layoutParams.y = rawY - statusBarOffset;
                windowManager.updateViewLayout(this, layoutParams);
                break;
            }
            case MotionEvent.ACTION_UP:
                Log.e("videoplayer", "getChildCount()>>" + getChildCount());
                // 确保拖动/缩放结束时，宽高在限制范围内
                if (layoutParams.width > maxWidth){
                    layoutParams.width = maxWidth;
                }
                if (layoutParams.width < minWidth){
                    layoutParams.width = minWidth;
                }
                // Clamps and commits the size at the end of the gesture. defaultWidth takes the
                // result, so the next resize starts from it rather than from the first width.
                layoutParams.height = layoutParams.width * 9/16; // 重新计算高度
                windowManager.updateViewLayout(this, layoutParams);
                defaultWidth = layoutParams.width; // 更新新的默认宽度
                leftDragging = false;
                rightDragging = false;
                if (getChildCount()>2){
                    getChildAt(1).setBackground(null);
                    getChildAt(2).setBackground(null);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * type 1 puts the handle bottom-left and any other value bottom-right. Touching it highlights
     * it and sets the matching drag flag. The listener returns false, so it does not consume the
     * event.
     */
    public final void addResizeHandle(int type) {
        View stickLine = new View(getContext());
        LayoutParams lp = new LayoutParams(maxHandleSize, maxHandleSize);
        if (type == 1){
            lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        }else {
            lp.gravity = Gravity.BOTTOM | Gravity.RIGHT; //右下角
        }
        stickLine.setLayoutParams(lp);
        stickLine.setOnTouchListener((v, event) -> {
            stickLine.setBackgroundResource(R.drawable.bg_circle_corner_trans_20dp);
            if (type == 1){
                leftDragging = true;
            }else {
                rightDragging = true;
            }
            return false;
        });
        addView(stickLine);
    }
}
