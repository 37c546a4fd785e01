/*
 * Wraps a VideoLayout, which holds a video view, a poster thumbnail and a countdown overlay, as a
 * uni-app container component. The url, data and poster properties and the JS methods set the
 * source, controller, title bar, core, volume, speed and countdown, while initComponentHostView
 * turns the player's callbacks into page events carrying a "detail" map. The fields enableGesture,
 * enableLongClickSpeed, times and hideController remember earlier calls, so that each controller
 * rebuild in parseData or play can reapply them. Activity pause, resume and destroy are forwarded
 * to the player, and back first leaves full screen.
 */
package com;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fentero.player.util.DeviceInfo;
import com.fentero.player.util.Logger;
import com.fentero.player.widget.LiveControlView;
import com.fentero.player.widget.TitleView;
import com.fentero.player.controller.VideoControllerBase;
import com.fentero.player.controller.ControllerComponent;
import com.fentero.player.manager.PlayerManager;
import com.fentero.player.videocontroller.component.SmallVideoControlView;
import com.fentero.player.videoplayer.player.VideoView;
import com.fentero.player.videoplayer.player.VideoPlayer;
import com.fentero.player.view.CountDownSmallView;
import com.fentero.player.view.VideoLayout;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 将Android组件注册到vue中，用于在视图中使用
 * 参数data数据：
 * {
 *     url:String,播放地址
 *     title:String,标题
 *     thumb:String,封面图
 * }
 */
public class VideoPlayerComponent extends UniVContainer<VideoLayout> {
    /**
     * These two flags are set only when the matching call found a control view, and they are
     * replayed after each controller rebuild.
     */
    boolean enableGesture = false;
    boolean enableLongClickSpeed = false;
    /**
     * The long-press speed multiplier is kept at 2 or 3 by setLongClickSpeed and reapplied to each
     * new video controller.
     */
    int times = 2;

    public VideoPlayerComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        // The device model and OS version are logged when the component is constructed.
        Logger.log("VideoPlayerComponent>>" + DeviceInfo.getModel(instance.getContext()) + "," + DeviceInfo.getOsVersion(instance.getContext()));
    }

    @Override
    public VideoLayout initComponentHostView(Context context) {
        VideoLayout videoLayout = new VideoLayout(context);
        VideoView videoView = videoLayout.getVideoView();
        videoView.addOnStateChangeListener(new VideoPlayer.OnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // Any play state above zero hides the poster thumbnail; a state of zero or below
                // leaves the poster as it is.
                if (playState > 0) {
                    getHostView().getThumbView().setVisibility(View.GONE);
                }
                Map<String, Object> event = new HashMap<>();
                Map<String, Object> map = new HashMap<>();
                map.put("state", playState);
                event.put("detail", map);
                fireEvent("onPlayStateChanged", event);
            }

            @Override
            public void onPlayerStateChanged(int playerState) {
                Map<String, Object> event = new HashMap<>();
                Map<String, Object> map = new HashMap<>();
                map.put("state", playerState);
                event.put("detail", map);
                fireEvent("onPlayerStateChanged", event);
            }
        });
        videoView.setOnControllerStateChangeListener(shown -> {
            Map<String, Object> event = new HashMap<>();
            Map<String, Object> map = new HashMap<>();
            // The shown flag is sent as 1 when the controller is shown and 0 when it is hidden.
            map.put("state", shown ? 1 : 0);
            event.put("detail", map);
            fireEvent("onControllerStateChange", event);
        });
        videoView.setOnPositionChangedListener((duration, position) -> {
            Map<String, Object> event = new HashMap<>();
            Map<String, Object> map = new HashMap<>();
            map.put("duration", duration);
            map.put("position", position);
            event.put("detail", map);
            fireEvent("onPositionChanged", event);
        });
        // The retry and back callbacks only forward "replay" and "back" events, with no detail.
        videoView.setOnRetryListener(() -> fireEvent("replay"));
        videoView.setOnClickBackListener(() -> fireEvent("back"));
        videoView.setOnPlayerErrorListener(error -> {
            Map<String, Object> event = new HashMap<>();
            Map<String, Object> map = new HashMap<>();
            map.put("error", error);
            event.put("detail", map);
            fireEvent("onPlayError", event);
        });
        return videoLayout;
    }

    @UniComponentProp(name = "url")
    public void setUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        getHostView().getVideoView().setUrl(url);
        if (url.startsWith("rt")) {
            getHostView().getVideoView().initLiveController(getContext());
        } else {
            getHostView().getVideoView().initVideoController(getContext());
        }
        getHostView().getVideoView().start();
    }

    @UniComponentProp(name = "data")
    public void setData(String data) {
        // Passing false means nothing is paused or released before the new data is applied.
        parseData(data, false);
    }

    @UniJSMethod
    public void addCustomBtnClickListener(String btnPic, UniJSCallback callback) {
        // Both a non-empty image URL and an existing VOD control view are required. The callback
        // is kept alive, so each click invokes it again with true.
        if (TextUtils.isEmpty(btnPic) || getHostView().getVideoView().getVodControlView() == null) {
            return;
        }
        getHostView().getVideoView().getVodControlView().getIvCustom().setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(btnPic).into(getHostView().getVideoView().getVodControlView().getIvCustom());
        getHostView().getVideoView().getVodControlView().getIvCustom()
                .setOnClickListener(v -> callback.invokeAndKeepAlive(true));
    }

    @UniComponentProp(name = "poster")
    public void setPoster(String poster) {
        // An empty poster value is ignored; otherwise the thumbnail is made visible and loaded
        // with Glide.
        if (TextUtils.isEmpty(poster)) {
            return;
        }
        getHostView().getThumbView().setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(poster).into(getHostView().getThumbView());
    }

    @UniJSMethod
    public void enableGesture() {
        if (getHostView().getVideoView().getController().getControlView() != null) {
            enableGesture = true;
            getHostView().getVideoView().getController().setEnableInNormal(true);
        }
    }

    @UniJSMethod
    public void enableLongClickSpeed() {
        if (getHostView().getVideoView().getController().getControlView() != null) {
            enableLongClickSpeed = true;
            getHostView().getVideoView().getController().gestureDetector.setIsLongpressEnabled(true);
        }
    }

    @UniJSMethod
    public void setLongClickSpeed(int times) {
        // The value is normalised to 2 or 3 and stored, so the next controller rebuild reuses it
        // even when no control view exists yet.
        if (times != 2 && times != 3) {
            times = 3;
        }
        this.times = times;
        if (getHostView().getVideoView().getController().getControlView() != null) {
            getHostView().getVideoView().getController().setLongClickSpeed(times);
        }
    }

    @UniJSMethod
    public void playWithParams(String data) {
        VideoLayout layout = getHostView();
        // Any running countdown overlay is hidden and stopped before the new data is applied with
        // replay set to true.
        layout.counterLayout.setVisibility(View.GONE);
        layout.countDownView.stopCountDown();
        parseData(data, true);
    }

    public void parseData(String data, boolean replay) {
        try {
            Log.e("videoplayer", "data>>" + data);
            // The data must be JSON object text; invalid text throws a JSONException that reaches
            // the catch below. Missing keys fall back to "" or the given defaults, so a missing
            // url leaves "" and auto-start is skipped.
            JSONObject jsonObject = new JSONObject(data);
            String url = jsonObject.optString("url");
            getHostView().getThumbView().setVisibility(View.GONE);
            boolean isLive = jsonObject.optBoolean("isLive", false);
            boolean auto = jsonObject.optBoolean("auto", false);
            String core = jsonObject.optString("core");
            String errorMsg = jsonObject.optString("errorMsg");
            boolean disableFullScreen = jsonObject.optBoolean("disableFullScreen");
            String title = jsonObject.optString("title");
            boolean hideTitle = jsonObject.optBoolean("hideTitle", false);
            String thumb = jsonObject.optString("thumb");
            // This writes the field itself, so a value from the data replaces an earlier
            // hideController() call. The next play() call also sees that value.
            hideController = jsonObject.optBoolean("hideController", false);
            boolean keepBack = jsonObject.optBoolean("keepBack", false);
            boolean showTp = jsonObject.optBoolean("showTp", false);
            int landscape = jsonObject.optInt("landscape", 1);
            // A missing core arrives here as "", which selects EXO.
            setCore(core);
            getHostView().getVideoView().setUrl(url);
            if (!hideController) {
                if (isLive) {
                    getHostView().getVideoView().initLiveController(getContext());
                } else {
                    // Full screen is allowed unless disableFullScreen is true. The stored gesture,
                    // long-press and speed settings are reapplied because the new controller
                    // starts without them.
                    getHostView().getVideoView().initVideoController(getContext(), !disableFullScreen);
                    if (enableGesture) enableGesture();
                    if (enableLongClickSpeed) enableLongClickSpeed();
                    setLongClickSpeed(times);
                }
            }
            if (!TextUtils.isEmpty(errorMsg)) {
                getHostView().getVideoView().setErrorMsg(errorMsg);
            }
            if (!TextUtils.isEmpty(title)) {
                getHostView().getVideoView().setTitle(title);
            }
            if (hideTitle) {
                TitleView titleView = getHostView().getVideoView().getTitleView();
                titleView.hidden = true;
                titleView.titleContainer.setVisibility(View.GONE);
                titleView.tpView.setVisibility(View.GONE);
                Log.e("videoplayer", "hide");
            }
            // Back and tp visibility are set on every call from keepBack and showTp. With
            // hideTitle and showTp both true, the tp view hidden just above is shown again.
            getHostView().getVideoView().getTitleView().backView.setVisibility(keepBack ? View.VISIBLE : View.GONE);
            getHostView().getVideoView().getTitleView().tpView.setVisibility(showTp ? View.VISIBLE : View.GONE);
            getHostView().getVideoView().getTitleView().setLandscape(landscape);
            getHostView().getVideoView().getTitleView().setOnTpListener(() -> {
                fireEvent("onTp");
            });
            if (!TextUtils.isEmpty(thumb)) {
                if (!isLive) {
                    // The thumbnail goes to the prepare view only for non-live sources, and the
                    // host's own poster view was hidden earlier.
                    Glide.with(getContext()).load(thumb).into(getHostView().getVideoView().getPrepareView().getmThumb());
                }
            }
            if (replay) {
                // When replay is true, the pause and release happen after the new url and
                // controller have been set, and before the optional start.
                getHostView().getVideoView().pause();
                getHostView().getVideoView().release();
            }
            if (auto) {
                // Auto-start needs both auto set to true and a non-empty url.
                if (!TextUtils.isEmpty(url)) {
                    getHostView().getVideoView().start();
                }
            }

        } catch (Exception e) {
            // Any exception stops processing at the step where it occurred, while earlier steps
            // stay applied. The message is logged and shown as a toast.
            e.printStackTrace();
            Log.e("videoplayer", "e>>" + e.getMessage());
            Toast.makeText(getContext(), "param data error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @UniJSMethod
    public void play(String url, boolean isLive) {
        // An empty url is ignored. Otherwise the countdown is cleared, the current playback is
        // paused and released, and the controller is rebuilt. The live or VOD choice comes from
        // isLive, not from the url prefix, and no controller is built when hideController is set.
        // Only then are the url set and playback started.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        VideoLayout layout = getHostView();
        layout.counterLayout.setVisibility(View.GONE);
        layout.countDownView.stopCountDown();
        getHostView().getVideoView().pause();
        getHostView().getVideoView().release();
        if (!hideController) {
            if (isLive) {
                getHostView().getVideoView().initLiveController(getContext());
            } else {
                getHostView().getVideoView().initVideoController(getContext());
                if (enableGesture) enableGesture();
                if (enableLongClickSpeed) enableLongClickSpeed();
                setLongClickSpeed(times);
            }
        }
        getHostView().getVideoView().setUrl(url);
        getHostView().getVideoView().start();
    }

    @UniJSMethod
    public void replay() {
        // The url already held by the video view is reused; when there is none, nothing happens.
        String url = getHostView().getVideoView().getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        getHostView().getVideoView().pause();
        getHostView().getVideoView().release();
        getHostView().getVideoView().setUrl(url);
        getHostView().getVideoView().start();
    }

    @UniJSMethod
    public void setPosterUrl(String thumb) {
        // This behaves like the poster property: an empty value is ignored, otherwise the
        // thumbnail is shown and loaded.
        if (TextUtils.isEmpty(thumb)) {
            return;
        }
        getHostView().getThumbView().setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(thumb).into(getHostView().getThumbView());
    }

    @UniJSMethod
    public void startFullScreen() {
        getHostView().getVideoView().startFullScreen();
    }

    @UniJSMethod
    public void stopFullScreen() {
        getHostView().getVideoView().stopFullScreen();
    }

    @UniJSMethod
    public void startTinyScreen() {
        getHostView().getVideoView().startTinyScreen();
    }

    @UniJSMethod
    public void stopTinyScreen() {
        getHostView().getVideoView().stopTinyScreen();
    }

    @UniJSMethod
    public void hideControlView() {
        getHostView().getVideoView().getController().hide();
    }

    @UniJSMethod
    public void showControlView() {
        getHostView().getVideoView().getController().show();
    }

    @UniJSMethod
    public void seekTo(long position) {
        getHostView().getVideoView().seekTo(position);
    }

    @UniJSMethod
    public void setCore(String core) {
        // The core mapping matches the other setCore: "ijk" gives IJK, "media" gives MEDIA, and
        // anything else gives EXO, followed by a config re-initialisation.
        String theCore = "EXO";
        if (!TextUtils.isEmpty(core)) {
            if (core.equalsIgnoreCase("ijk")) {
                theCore = "IJK";
            } else if (core.equalsIgnoreCase("media")) {
                theCore = "MEDIA";
            }
        }
        PlayerManager.setCore(theCore);
        getHostView().getVideoView().initConfig();
    }

    @UniJSMethod
    public void setVolume(int volume) {
        // Only the upper bound is clamped on the music stream. With a maximum of 15, a volume of
        // 20 becomes 15. A flags value of 0 requests no volume UI.
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume > maxVolume ? maxVolume : volume, 0);
    }

    @UniJSMethod(uiThread = true)
    public void getVolume(UniJSCallback callback) {
        // This runs on the UI thread and returns the music stream's current and maximum volume as
        // {current, max}.
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Map<String, Object> map = new HashMap<>();
        map.put("current", current);
        map.put("max", max);
        callback.invoke(map);
    }

    @UniJSMethod
    public void release() {
        getHostView().getVideoView().release();
    }

    @UniJSMethod
    public void setScreenOrientation(int orientation) {
        // The orientation value is passed through unchanged and is ignored when the context is not
        // an Activity.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(orientation);
        }
    }

    @UniJSMethod(uiThread = true)
    public void getDuration(UniJSCallback callback) {
        // Duration and position are narrowed to int before being handed to the callback.
        callback.invoke((int) getHostView().getVideoView().getDuration());
    }

    @UniJSMethod(uiThread = true)
    public void getCurrentPosition(UniJSCallback callback) {
        callback.invoke((int) getHostView().getVideoView().getCurrentPosition());
    }

    @UniJSMethod
    public void setScaleType(int scaleType) {
        // Values outside 0 to 5 fall back to 0, so 7 becomes 0.
        if (scaleType > 5 || scaleType < 0) {
            scaleType = 0;
        }
        getHostView().getVideoView().setScreenScaleType(scaleType);
    }

    @UniJSMethod
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        getHostView().getVideoView().getTitleView().setTitle(title);
    }

    @UniJSMethod
    public void showBackWhenLoading() {
        // This does nothing until a prepare view exists.
        if (getHostView().getVideoView().getPrepareView() == null) {
            return;
        }
        getHostView().getVideoView().getPrepareView().backView.setVisibility(View.VISIBLE);
    }

    @UniJSMethod
    public void showTitleView() {
        // The title is shown again and the hidden flag is cleared, but the tp view stays hidden.
        TitleView titleView = getHostView().getVideoView().getTitleView();
        titleView.hidden = false;
        titleView.titleContainer.setVisibility(View.VISIBLE);
        titleView.tpView.setVisibility(View.GONE);
    }

    @UniJSMethod
    public void hideTitleView() {
        TitleView titleView = getHostView().getVideoView().getTitleView();
        titleView.hidden = true;
        titleView.titleContainer.setVisibility(View.GONE);
        titleView.tpView.setVisibility(View.GONE);
        Log.e("videoplayer", "hide");
    }

    @UniJSMethod
    public void setFps(String fps) {
        if (TextUtils.isEmpty(fps)) return;
        Log.e("videoplayer", "fps>>" + fps);
        // Integer.parseInt throws NumberFormatException on non-numeric text such as "30fps", and
        // nothing here catches it.
        getHostView().getVideoView().setFps(Integer.parseInt(fps));
    }

    @UniJSMethod
    public void setTinyScreenSize(int width, int height) {
        getHostView().getVideoView().setTinyScreenSize(new int[]{width, height});
    }

    @UniJSMethod
    public void playWithSpeed(float rate) {
        // Only rates from 1 to 5 inclusive are applied, so 0.5 is ignored. The speed is set once
        // for each live or small-video control component present; with none present, nothing
        // changes.
        if (rate < 1 || rate > 5) return;
        if (getHostView().getVideoView().getController().getControlView() != null) {
            VideoControllerBase videoControllerBase = getHostView().getVideoView().getController();
            for (Map.Entry<ControllerComponent, Boolean> entry : videoControllerBase.controlComponents.entrySet()) {
                ControllerComponent key = entry.getKey();
                if (key instanceof LiveControlView || key instanceof SmallVideoControlView) {
                    videoControllerBase.player.mediaPlayer.setSpeed(rate);
                }
            }
        }
    }

    @UniJSMethod
    public void startCountDown(long milli) {
        // The duration must exceed 1000 or only a toast appears. The overlay is shown and the
        // remaining time is set, then any running countdown is stopped and the runnable is posted
        // with no delay.
        if (milli > 1000) {
            VideoLayout layout = getHostView();
            layout.counterLayout.setVisibility(View.VISIBLE);
            layout.countDownView.setRemainTime(milli);
            CountDownSmallView countDownView = layout.countDownView;
            // restart the countdown if it is already running
            if (countDownView.counting) {
                countDownView.stopCountDown();
            }
            countDownView.counting = true;
            countDownView.postDelayed(countDownView.countDownRunnable, 0L);
            // The end listener is replaced on each call. When it fires, it hides the overlay,
            // stops the countdown and fires "onCountDownEnd".
            getHostView().setCountDownListener(() -> {
                layout.counterLayout.setVisibility(View.GONE);
                layout.countDownView.stopCountDown();
                fireEvent("onCountDownEnd");
            });
        } else {
            Toast.makeText(getContext(), "时间戳错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This flag is read by parseData and play when they build a controller, so it must be set
     * before them, and parseData overwrites it from its data.
     */
    boolean hideController = false;

    @UniJSMethod
    public void hideController() {
        hideController = true;
    }

    @UniJSMethod
    public void hidePoster() {
        getHostView().getThumbView().setVisibility(View.GONE);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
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

    @Override
    public boolean onActivityBack() {
        // In full screen, a locked player consumes back and stays put. Otherwise the activity is
        // forced to portrait and full screen is left before super decides the result; outside full
        // screen, super decides directly.
        if (getHostView().getVideoView().isFullScreen()) {
            if (getHostView().getVideoView().isLocked()) {
                return true;
            }
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            getHostView().getVideoView().stopFullScreen();
        }
        return super.onActivityBack();
    }
}
