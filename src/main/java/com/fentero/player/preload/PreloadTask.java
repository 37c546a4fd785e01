/*
 * Warms the proxy cache by reading and discarding the start of the proxied stream. Cancellation is
 * a volatile flag, checked once before starting and again before each read. run() clears both
 * flags when it ends, so the same instance can be submitted again.
 */
package com.fentero.player.preload;

import android.util.Log;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the start of a video through the cache server, so that those bytes land in the cache. A
 * canceled task stops at its next read; once run, it may be submitted again.
 */
public class PreloadTask implements Runnable {
    /**
     * 512 KiB. The loop stops only once the running total reaches this, so a last short or full
     * read can carry it past the limit by less than one buffer.
     */
    public static final int PRELOAD_LENGTH = 512 * 1024;
    public String rawUrl;
    public int position;
    public HttpProxyCacheServer cacheServer;
    public volatile boolean executed, canceled;

    @Override
    public void run() {
        if (!canceled) preload();
        // The reset also runs when the task was canceled before starting, so a canceled task can
        // be submitted again too.
        executed = false;
        canceled = false;
    }

    private void preload() {
        String proxyUrl = cacheServer.getProxyUrl(rawUrl);
        // Only an http proxy URL is requested. Any other result returns without opening a
        // connection.
        if (!proxyUrl.startsWith("http")) return;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(proxyUrl).openConnection();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            // The bytes are thrown away. Reading them is what makes the proxy store them.
            for (int total = 0, read; !canceled && total < PRELOAD_LENGTH && (read = in.read(buffer)) != -1; ) total += read;
        } catch (IOException e) {
            Log.e("videoplayer", "preload " + rawUrl + ": " + e);
        } finally {
            // Disconnects on every path, including after an IOException.
            if (connection != null) connection.disconnect();
        }
    }
}
