/*
 * Reads the screen size in pixels from the context's current display metrics. Both methods ignore
 * isIncludeNav.
 */
package com.fentero.player.l;

import android.content.Context;

public class ScreenUtil {
    /** The screen's width in pixels; isIncludeNav is kept for callers and not needed here. */
    public static int getScreenWidth(Context context, boolean isIncludeNav) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height in pixels, taken from the same display metrics as the width.
     */
    public static int getScreenHeight(Context context, boolean isIncludeNav) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
