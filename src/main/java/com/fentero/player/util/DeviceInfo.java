/*
 * Returns the device model and OS release strings from Build. The context arguments are unused.
 */
package com.fentero.player.util;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {
    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }
}
