/*
 * Exposes a scrolling short-video view to uni-app pages as a container component whose host view
 * is the ShortVideoView created in initComponentHostView. Page scripts call the JS methods to load
 * a JSON array of video items, choose a playback core, toggle the back arrow, pause or resume, and
 * set the long-press speed. The host view's scroll, play-state and back-click callbacks become
 * page events, with any values placed in a "detail" map. Activity pause, resume and destroy are
 * forwarded to the embedded video player, and every method reaches that player through
 * getHostView().
 */
package com;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.fentero.player.manager.PlayerManager;
import com.fentero.player.videolayout.ShortVideoView;
import com.fentero.player.shortvideo.SmallVideoBean;
import com.fentero.player.videoplayer.player.VideoPlayer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 将Android组件注册到vue中，用于在视图中使用
 */
public class ShortVideoPlayerComponent extends UniVContainer<ShortVideoView> {
    public ShortVideoPlayerComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public static String TAG = "videoplayer";

    @UniJSMethod
    public void play(String data) {
        // The data must be JSON array text, and each element is mapped to a SmallVideoBean through
        // Gson. A non-array top level such as an object makes getAsJsonArray throw, and that
        // exception or any element that fails to map only produces a toast. The host view receives
        // the list only after every element has parsed, so "[]" passes an empty list.
        try {
            ArrayList<SmallVideoBean> beans = new ArrayList<>();
            JsonArray jsonArray = JsonParser.parseString(data).getAsJsonArray();
            for (JsonElement jsonElement : jsonArray) {
                SmallVideoBean bean = new Gson().fromJson(jsonElement, SmallVideoBean.class);
                beans.add(bean);
            }
            getHostView().setData(beans);
        } catch (Exception e) {
            Toast.makeText(getContext(), "error:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @UniJSMethod
    public void setCore(String core) {
        // Only "ijk" and "media" are recognised, in any letter case. Any other value, including
        // null or empty, selects "EXO", so "IjK" gives "IJK" and "vlc" gives "EXO".
        String theCore = "EXO";
        if (!TextUtils.isEmpty(core)) {
            if (core.equalsIgnoreCase("ijk")) {
                theCore = "IJK";
            } else if (core.equalsIgnoreCase("media")) {
                theCore = "MEDIA";
            }
        }
        PlayerManager.setCore(theCore);
        // The video view's configuration is re-initialised after the core has been stored in
        // PlayerManager.
        getHostView().getVideoView().initConfig();
    }

    @UniJSMethod
    public void showBackArrow() {
        getHostView().getBackView().setVisibility(View.VISIBLE);
    }

    @UniJSMethod
    public void hideBackArrow() {
        getHostView().getBackView().setVisibility(View.GONE);
    }

    @UniJSMethod
    public void pause() {
        getHostView().getVideoView().pause();
    }

    @UniJSMethod
    public void resume() {
        getHostView().getVideoView().resume();
    }

    @UniJSMethod
    public void enableLongClickSpeed() {
        // Long-press detection is turned on only when the controller already has a control view;
        // otherwise the call does nothing.
        if (getHostView().getVideoView().getController().getControlView() != null) {
            getHostView().getVideoView().getController().gestureDetector.setIsLongpressEnabled(true);
        }
    }

    @UniJSMethod
    public void setLongClickSpeed(int times) {
        // Only 2 and 3 are accepted, so any other value such as 0 or 5 becomes 3.
        if (times != 2 && times != 3) {
            times = 3;
        }
        if (getHostView().getVideoView().getController().getControlView() != null) {
            getHostView().getVideoView().getController().setLongClickSpeed(times);
        }
    }

    @Override
    public ShortVideoView initComponentHostView(Context context) {
        ShortVideoView shortVideoView = new ShortVideoView(context);
        // Scroll changes fire onScrollStateChanged with detail {state, position}.
        shortVideoView.setOnScrollListener((state, position) -> {
            Map<String, Object> event = new HashMap<>();
            Map<String, Object> map = new HashMap<>();
            map.put("state", state);
            map.put("position", position);
            event.put("detail", map);
            fireEvent("onScrollStateChanged", event);
        });
        shortVideoView.getVideoView().addOnStateChangeListener(new VideoPlayer.OnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                Map<String, Object> event = new HashMap<>();
                Map<String, Object> map = new HashMap<>();
                map.put("state", playState);
                event.put("detail", map);
                fireEvent("onPlayStateChanged", event);
            }

            // Player-state changes fire no event from this component; only play-state changes are
            // forwarded.
            @Override
            public void onPlayerStateChanged(int playerState) {

            }
        });
        // A tap on the back view fires "back" with no detail.
        shortVideoView.getBackView().setOnClickListener(v -> {
            fireEvent("back");
        });
        return shortVideoView;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // The player is released when the hosting activity is destroyed, and paused or resumed
        // along with it below.
        getHostView().getVideoView().release();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        getHostView().getVideoView().pause();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        getHostView().getVideoView().resume();
    }
}
