package com;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for tests and the example: a page (an Activity) whose components are made
 * from the plug-in's registration, the events the page receives, and media served from 127.0.0.1.
 */
public class PageHost {
    /**
     * Created on the first call to media() and kept for the rest of the run, so every test shares
     * one port.
     */
    private static HttpServer server;
    /** The path and query of each request the media server has had. */
    public static final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * setup() takes the activity through create, start and resume, so components see a running
     * page.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final UniSDKInstance instance = new UniSDKInstance(activity);
    /** Each event as "name detail". */
    public final List<String> events = new ArrayList<>();

    public PageHost() {
        // Records just the name when there are no params, otherwise the name, a space and the
        // "detail" entry. A state event, for example, is recorded as "onPlayStateChanged
        // {state=3}".
        instance.eventListener = (type, params) -> events.add(type + (params == null ? "" : " " + params.get("detail")));
    }

    /** Makes the component registered under name in package.json and adds its view to the page. */
    @SuppressWarnings("unchecked")
    public <T extends AbsVContainer<?>> T create(String name) throws Exception {
        // Reads package.json from the working directory. The lookup needs
        // _dp_nativeplugin.android.plugins to be an array of objects with name and class.
        JSONArray plugins = new JSONObject(new String(Files.readAllBytes(Paths.get("package.json"))))
                .getJSONObject("_dp_nativeplugin").getJSONObject("android").getJSONArray("plugins");
        for (int i = 0; i < plugins.length(); i++) {
            JSONObject plugin = plugins.getJSONObject(i);
            if (!plugin.getString("name").equals(name)) continue;
            // Built by reflection with a null parent and empty component data, using the same
            // three-argument constructor a host would call.
            T component = (T) Class.forName(plugin.getString("class"))
                    .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                    .newInstance(instance, null, new AbsComponentData());
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Every host view gets 720 by 405 pixels, a 16:9 area.
            content.addView(component.getHostView(), new FrameLayout.LayoutParams(720, 405));
            return component;
        }
        // An unregistered name fails here rather than returning null.
        throw new IllegalArgumentException(name);
    }

    /** The URL of src/test/resources/tiny.mp4 (a 1 s clip) on a server at 127.0.0.1; query ignored. */
    public static synchronized String media(String query) throws Exception {
        if (server == null) {
            byte[] clip = Files.readAllBytes(Paths.get("src/test/resources/tiny.mp4"));
            // Port 0 lets the system pick a free port. A backlog of 0 uses the system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // The handler runs on the server's thread, which is why requests is a
                // CopyOnWriteArrayList the test thread can read.
                requests.add(String.valueOf(exchange.getRequestURI()));
                boolean found = exchange.getRequestURI().getPath().equals("/tiny.mp4");
                exchange.getResponseHeaders().set("Content-Type", "video/mp4");
                // A length of -1 sends a 404 with no body, so a request for /missing.mp4 fails at
                // once.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? clip.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (found) out.write(clip);
                }
            });
            server.start();
        }
        // The query is appended after the path, so "?1" and "?2" are different URLs that fetch the
        // same clip.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/tiny.mp4" + query;
    }

    /** Lets Robolectric's MediaPlayer (the MEDIA and IJK cores) play url: 1000 ms long. */
    public static void registerForMediaPlayer(String url) {
        // The second MediaInfo argument is passed as the shadow requires and is not otherwise used
        // here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 10));
    }

    /** Runs the main looper until done holds, or 10 s have passed; says whether it holds. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is real time, while each round advances the main looper by 50 ms of virtual
        // time.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) return false;
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            // The real sleep gives the server and player threads time to deliver work before done
            // is asked again.
            Thread.sleep(5);
        }
        return true;
    }

    /** Sends a touch at (x, y) of view; times are uptime milliseconds. */
    public static void touch(View view, int action, long downTime, long eventTime, float x, float y) {
        // Metastate 0 means no modifier keys. The caller must hold the same downTime across one
        // gesture.
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses on view at (180, 20), moves over window to (x, y) and lets go. */
    public static void drag(View window, View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The press lands on view, possibly a handle, but the moves and release go to window. The
        // window sees the whole gesture, as a finger leaving the handle would produce.
        touch(view, MotionEvent.ACTION_DOWN, t, t, 180, 20);
        // A halfway move before the final point gives two move steps instead of one jump.
        touch(window, MotionEvent.ACTION_MOVE, t, t + 10, x / 2, y / 2);
        touch(window, MotionEvent.ACTION_MOVE, t, t + 20, x, y);
        touch(window, MotionEvent.ACTION_UP, t, t + 30, x, y);
    }

    /** Drags pager a page forward and runs its scroll until settled holds (asked first on release). */
    public static void swipe(ViewPager pager, BooleanSupplier settled) throws InterruptedException {
        pager.beginFakeDrag();
        // Dragging by a negative 60% of the width moves the content left, toward the next page.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        waitFor(() -> {
            // settled is asked before any scroll step, so its first answer sees the pager as left
            // by endFakeDrag.
            if (settled.getAsBoolean()) return true;
            // computeScroll advances the pager's settling scroll one step per round.
            pager.computeScroll();
            return false;
        });
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    public boolean waitForEvent(String event) throws InterruptedException {
        return waitFor(() -> events.contains(event));
    }
}
