/*
 * Writes info messages under the tag videoplayer, but only while AppConfig.logLevel is INFO or
 * lower.
 */
package com.fentero.player.util;

import android.util.Log;

public class Logger {
    public static void log(String message) {
        if (AppConfig.logLevel <= Log.INFO) Log.i("videoplayer", message);
    }
}
