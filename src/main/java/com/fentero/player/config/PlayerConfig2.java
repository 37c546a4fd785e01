/*
 * Writes two boolean flags into a private preferences file through one helper. Each write uses
 * apply, so it returns at once and the value is saved asynchronously.
 */
package com.fentero.player.config;

import android.content.Context;

/**
 * Flags kept in the "ylvideoplayer" preferences, which the floating-window component reads.
 */
public class PlayerConfig2 {
    public static void setDestroyed(Context context, boolean destroyed) {
        put(context, "isDestroy", destroyed);
    }

    public static void setPipShowing(Context context, boolean showing) {
        put(context, "pipShowing", showing);
    }

    private static void put(Context context, String key, boolean value) {
        context.getSharedPreferences("ylvideoplayer", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
