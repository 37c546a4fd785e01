/*
 * Holds one mutable, process-wide setting that the logging helper reads.
 */
package com.fentero.player.util;

public class AppConfig {
    /** android.util.Log priority from which Logger writes. */
    public static int logLevel = android.util.Log.INFO;
}
