/*
 * Shared preload state for the feed. Tasks are keyed by URL in insertion order, and a
 * single-thread executor runs them. A flag gates new starts, and one HttpProxyCacheServer serves
 * both the tasks and isPreloaded.
 */
package com.fentero.player.preload;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One per process: the feed's preload tasks by video URL, the executor that runs them, whether
 * new tasks start at once (not while the feed scrolls), and the cache they fill.
 */
public class PreloadManager {
    public static PreloadManager instance;
    public final Map<String, PreloadTask> preloadTasks = new LinkedHashMap<>();
    /**
     * With one thread, submitted tasks read through the proxy one after another, so only one
     * preload download is in flight at a time.
     */
    public final ExecutorService executorService = Executors.newSingleThreadExecutor();
    public boolean startPreload = true;
    public final HttpProxyCacheServer cacheServer;

    public PreloadManager(Context context) {
        cacheServer = new HttpProxyCacheServer(context);
    }

    /** The start of the video (PreloadTask.PRELOAD_LENGTH bytes, or all of it) is in the cache. */
    public boolean isPreloaded(String rawUrl) {
        // True if the cache server reports the URL fully cached, or if its cached length reaches
        // 524288 bytes. For example, 614400 cached bytes pass.
        return cacheServer.isCached(rawUrl) || cacheServer.getCachedLength(rawUrl) >= PreloadTask.PRELOAD_LENGTH;
    }
}
