/*
 * Makes a ViewPager page vertically. Each touch event's coordinates are rewritten before the base
 * class sees them, and a page transformer cancels the horizontal slide and moves pages vertically
 * instead.
 */
package com.fentero.player.shortvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages with vertical drags: each page is laid over the last and shifted by its
 * height, and touches reach the pager with x and y swapped.
 */
public class VerticalViewPager extends ViewPager {
    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, (page, position) -> {
            // At position 1 the page shifts left by its width and down by its height, so it sits
            // just below the current page instead of beside it.
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(position * page.getHeight());
        });
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth(), height = getHeight();
        // Scales y into the x range. For example, y 960 of height 1920 on a width of 1080 becomes
        // x 540. A zero size gives 0 instead of dividing by zero.
        float newX = height == 0 ? 0 : ev.getY() / height * width;
        float newY = width == 0 ? 0 : ev.getX() / width * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping a second time restores the original coordinates, so children that later get
        // this event see the real positions.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
