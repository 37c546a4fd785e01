// Stand-in for the video cache proxy library, which no registry serves: a small working proxy on
// 127.0.0.1 with just what the feed uses. It streams the origin to the player while keeping what
// passed in a cache file under the app's cache folder, serves from that file what it already
// holds, and once the file is whole hands out the file itself.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The library's class also has shutdown and cache listeners, which this stub lacks, and it trims
 * its cache to 512 MB by default; nothing is ever evicted here.
 */
public class HttpProxyCacheServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
    private final File cacheDir;
    private final ServerSocket serverSocket;
    private final Map<String, Object> locks = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "video-cache-proxy");
        thread.setDaemon(true);
        return thread;
    });

    public HttpProxyCacheServer(Context context) {
        // The library by default uses video-cache under the external cache folder when that is
        // available; this stub always uses the internal cache folder.
        cacheDir = new File(context.getCacheDir(), "video-cache");
        cacheDir.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        pool.execute(this::acceptLoop);
    }

    /** The cached file once whole, otherwise this proxy's address for the url. */
    public String getProxyUrl(String url) {
        if (isCached(url)) return Uri.fromFile(file(url, "")).toString();
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isCached(String url) {
        return file(url, "").exists();
    }

    /** Bytes of the url held in the cache, from its start. */
    public long getCachedLength(String url) {
        return isCached(url) ? file(url, "").length() : file(url, ".download").length();
    }

    private File file(String url, String suffix) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // Names files by the url's MD5 alone, while the library's default name generator also
            // keeps the url's file extension.
            return new File(cacheDir, String.format("%032x", new BigInteger(1, digest)) + suffix);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void acceptLoop() {
        while (true) {
            try {
                Socket socket = serverSocket.accept();
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket client = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            String url = URLDecoder.decode(reader.readLine().split(" ")[1].substring(1), "UTF-8");
            long offset = 0;
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                Matcher range = RANGE.matcher(line);
                if (line.toLowerCase(Locale.US).startsWith("range:") && range.find()) offset = Long.parseLong(range.group(1));
            }
            synchronized (locks.computeIfAbsent(url, key -> new Object())) {
                stream(url, offset, client.getOutputStream());
            }
        } catch (IOException | RuntimeException e) {
            // the player or a preload closed the connection, or the origin failed: nothing to keep
        }
    }

    /**
     * Sends the url from offset: first what the cache file holds, then the origin from where the
     * file ends, appending it to the file. An offset past the file is fetched without caching.
     */
    private void stream(String url, long offset, OutputStream out) throws IOException {
        File whole = file(url, ""), partial = file(url, ".download");
        long cached = whole.exists() ? whole.length() : partial.length();
        InputStream origin = null;
        long total = cached;
        String type = "video/mp4";
        if (!whole.exists()) {
            long originStart = Math.max(offset, cached);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (originStart > 0) connection.setRequestProperty("Range", "bytes=" + originStart + "-");
            origin = connection.getInputStream();
            long length = connection.getContentLengthLong();
            if (connection.getResponseCode() == 200 && originStart > 0) {
                origin.skip(originStart);
                length = length < 0 ? -1 : length - originStart;
            }
            total = length < 0 ? -1 : originStart + length;
            if (connection.getContentType() != null) type = connection.getContentType();
        }
        StringBuilder head = new StringBuilder(offset > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        head.append("Content-Type: ").append(type).append("\r\nAccept-Ranges: bytes\r\nConnection: close\r\n");
        if (total >= 0) head.append("Content-Length: ").append(total - offset).append("\r\n");
        if (offset > 0 && total >= 0) head.append("Content-Range: bytes ").append(offset).append('-').append(total - 1).append('/').append(total).append("\r\n");
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        byte[] buffer = new byte[8192];
        if (offset < cached) {
            try (RandomAccessFile file = new RandomAccessFile(whole.exists() ? whole : partial, "r")) {
                file.seek(offset);
                for (int read; (read = file.read(buffer)) != -1; ) out.write(buffer, 0, read);
            }
        }
        if (origin == null) return;
        try (InputStream in = origin; RandomAccessFile file = offset <= cached ? new RandomAccessFile(partial, "rw") : null) {
            if (file != null) file.seek(cached);
            for (int read; (read = in.read(buffer)) != -1; ) {
                if (file != null) file.write(buffer, 0, read);
                out.write(buffer, 0, read);
            }
        }
        out.flush();
        if (offset <= cached && total >= 0 && partial.length() == total) partial.renameTo(whole);
    }
}
