/*
 * Hosts a video player inside a uni-app component that can move out into a system overlay floating
 * window and back. The VideoView comes from the process-wide PipManager singleton in
 * initVideoView, which parseData runs first for the "data" prop and playWithParams; most JS
 * methods assume videoView and mPIPManager were set that way. Player events reach JS through
 * fireEvent as maps with a "detail" entry. startFloatWindow, after the overlay permission
 * (possibly via onActivityResult), attaches the player to the floating window. stopFloat, also run
 * by the manager's close listener, detaches it, rebuilds the controls and, unless the "isDestroy"
 * preference is set, puts the view back into the page.
 */
package com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fentero.player.component.VodControlView;
import com.fentero.player.config.PlayerConfig2;
import com.fentero.player.manager.PlayerManager;
import com.fentero.player.g.PipContainer;
import com.fentero.player.g.PipManager;
import com.fentero.player.videoplayer.player.VideoPlayer;
import com.fentero.player.videoplayer.player.VideoView;
import com.fentero.player.view.CountDownSmallView;
import com.fentero.player.view.FloatVideoLayout;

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

public class FloatVideoPlayerComponent extends UniVContainer<FloatVideoLayout> {


    public static String TAG = "videoplayer";
    /**
     * Remembered so that controllers rebuilt later by parseData or play get gestures switched on
     * again.
     */
    boolean enableGesture = false;
    /**
     * Remembered like enableGesture, so rebuilt VOD controllers get long-press enabled again.
     */
    boolean enableLongClickSpeed = false;
    /**
     * Long-press speed factor, 2 by default; setLongClickSpeed keeps it at 2 or 3.
     */
    int times = 2;
    //是否隐藏控制栏
    boolean hideController = false;
    /**
     * Stays null until initVideoView runs; methods that dereference it fail before the first
     * "data" prop or playWithParams.
     */
    PipManager mPIPManager;
    /**
     * The PipManager's current player, assigned in initVideoView and shared with the floating
     * window.
     */
    VideoView videoView;
    /**
     * Chooses between the live and the VOD controller whenever controls are rebuilt in parseData,
     * play and stopFloat.
     */
    boolean isLive = false;


    @UniJSMethod()
    public void enableGesture() {
        // Without a control view the flag is not set, so a call made before any controller exists
        // is not remembered for later rebuilds.
        if (videoView.getController().getControlView() != null) {
            enableGesture = true;
            videoView.getController().setEnableInNormal(true);
        }

    }

    @UniJSMethod()
    public void enableLongClickSpeed() {
        if (videoView.getController().getControlView() != null) {
            enableLongClickSpeed = true;
            videoView.getController().gestureDetector.setIsLongpressEnabled(true);
         }

    }

    @UniJSMethod()
    public void showBackWhenLoading() {
        // When no prepare view exists the call does nothing.
        if (videoView.getPrepareView() != null) {
            videoView.getPrepareView().backView.setVisibility(View.VISIBLE);
        }
     }

    @UniJSMethod()
    public void showTitleView() {
        // The hidden flag is set together with the container visibility; the tp view is hidden
        // both here and in hideTitleView.
        videoView.getTitleView().hidden = false;
        videoView.getTitleView().titleContainer.setVisibility(View.VISIBLE);
        videoView.getTitleView().tpView.setVisibility(View.GONE);

    }

    @UniJSMethod()
    public void hideTitleView() {
        videoView.getTitleView().hidden = true;
        videoView.getTitleView().titleContainer.setVisibility(View.GONE);
        videoView.getTitleView().tpView.setVisibility(View.GONE);
        Log.e("videoplayer", "hide");

    }


    @UniJSMethod()
    public void setLongClickSpeed(int times) {
        // Any value other than 2 or 3 becomes 3; for example 1 or 4 both give 3. The value is
        // stored even without a control view, so parseData and play apply it to the next
        // controller.
        if (times != 2 && times != 3) times = 3;
        this.times = times;
        if (videoView.getController().getControlView() != null) {
            videoView.getController().setLongClickSpeed(times);
        }
    }

    @UniJSMethod()
    public void hideController() {
        // Only sets the flag; controls already built stay visible, and the flag takes effect the
        // next time parseData, play or stopFloat would build a controller.
        this.hideController = true;
    }


    @UniJSMethod()
    public void startTinyScreen() {
        videoView.startTinyScreen();
    }

    @UniJSMethod()
    public void stopFullScreen() {
        videoView.stopFullScreen();
    }

    @UniJSMethod()
    public void stopTinyScreen() {
        videoView.stopTinyScreen();
    }

    @UniJSMethod()
    public void setScaleType(int scaleType) {
        // Values outside 0 to 5 fall back to 0; for example 7 becomes 0 and 3 is passed on
        // unchanged.
        if (scaleType > 5 || scaleType < 0) scaleType = 0;

        videoView.setScreenScaleType(scaleType);
    }

    @UniJSMethod()

    public void setTinyScreenSize(int w, int h) {
        // Passed as a two-element array, width first, then height.
        videoView.setTinyScreenSize(new int[]{w, h});
    }


    public FloatVideoPlayerComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData absComponentData) {
        super(instance, parent, absComponentData);
        Log.e(TAG, "VideoPlayerComponent>>");


    }

    @Override
    public FloatVideoLayout initComponentHostView(Context context) {
        return new FloatVideoLayout(context);
    }

    public void initVideoView(String tag) {
        Log.e(TAG, "initVideoView>>" + tag);
        // Set before the singleton is created, so the first component to run initVideoView
        // supplies the manager's context.
        PipManager.appContext = getContext();
        //小窗已经显示
        if (PipManager.instance != null && !TextUtils.isEmpty(tag)&& !tag.equals(PipManager.playerTag)) {
            PipManager.pipShowing = true;
            if (PlayerManager.getInstance().getPlayer(PipManager.playerTag) != null) {
                PlayerManager.getInstance().getPlayer(PipManager.playerTag).release();
                PlayerManager.getInstance().players.remove(PipManager.playerTag);
            }

        }
        // An empty tag keeps the previous playerTag, so the manager's player is reused under the
        // old key.
        if (!TextUtils.isEmpty(tag)) {
            PipManager.playerTag = tag;
        }
        // Double-checked creation: only the first caller builds the PipManager, and later
        // components share it.
        if (PipManager.instance == null) {
            synchronized (PipManager.class) {
                if (PipManager.instance == null) {
                    PipManager.instance = new PipManager(PipManager.appContext);
                }
            }
        }
        mPIPManager = PipManager.instance;
        // Replaced on each initVideoView, so the most recently initialised component handles the
        // floating window's close. When the "isDestroy" preference is true, the player is released
        // first; stopFloat then also skips re-adding it to this page.
        mPIPManager.closeListener = () -> {
            SharedPreferences sp = getContext().getSharedPreferences("ylvideoplayer", Context.MODE_PRIVATE);
            boolean isDestroy = sp.getBoolean("isDestroy", false);
            if (isDestroy) {
                mPIPManager.getCurrentPlayer().release();
                PipManager.pipShowing = true;

            }
            stopFloat();

        };
        // The manager's player is reset before being taken, so this component starts from the
        // manager's reset state.
        mPIPManager.resetPlayer();
        videoView = mPIPManager.getCurrentPlayer();

        // Binds event forwarding for the shared player to this component's fireEvent.
        addListener(videoView);
        // A player already held by the manager is pulled back from the floating window into this
        // page.
        if (mPIPManager.hasPlayer) {
            //显示小窗，需要停止
            stopFloat();
        }
        // Records this page's Activity class on the shared manager.
        mPIPManager.activityClass = getContext().getClass();

        // The view is only placed in this page's container when it has no parent; one still held
        // elsewhere is left where it is.
        if (videoView.getParent() == null) {
            getHostView().getPlayerContainer().removeAllViews();
            getHostView().getPlayerContainer().addView(videoView);
        }


    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // While the player is floating it keeps running. Otherwise it is released, loses its
        // controller, is detached from its FrameLayout and is unregistered under the current tag.
        // In both cases the destroyed flag is set.
        if (!mPIPManager.pipAttached) {
            videoView.release();
            mPIPManager.getCurrentPlayer().release();
            mPIPManager.getCurrentPlayer().setVideoController(null);
            View player = mPIPManager.getCurrentPlayer();
            if (player != null) {
                ViewParent parent = player.getParent();
                if (parent instanceof FrameLayout) {
                    ((FrameLayout) parent).removeView(player);
                }
            }
            //释放player
            PlayerManager playerManager = PlayerManager.getInstance();
            playerManager.players.remove(PipManager.playerTag);
            mPIPManager.activityClass = null;
        }
        PlayerConfig2.setDestroyed(getContext(), true);


    }

    @Override
    public boolean onActivityBack() {
        // Order matters: the player's own back handling wins first, a locked fullscreen swallows
        // back, and an unlocked fullscreen is left, in portrait, before the host handles back.
        if (!mPIPManager.pipAttached && mPIPManager.getCurrentPlayer().onBackPressed()) {
            return true;
        }
        if (videoView.isFullScreen()) {
            if (videoView.isLocked()) {
                return true;
            }
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }
            videoView.stopFullScreen();
        }


        return super.onActivityBack();

    }

    @UniJSMethod()
    public void getDuration(UniJSCallback callback) {

        // The player's duration is cast to int before being passed to the callback.
        callback.invoke((int) videoView.getDuration());
    }

    @UniJSMethod()
    public void getCurrentPosition(UniJSCallback callback) {
        callback.invoke((int) videoView.getCurrentPosition());

    }

    @UniJSMethod()
    public void setTitle(String title) {
        // A null or empty title leaves the current title unchanged.
        if (TextUtils.isEmpty(title)) return;

        videoView.getTitleView().setTitle(title);
    }

    /**
     * Every event is sent as a map whose only key is "detail". For example, player state 3 is sent
     * as {"detail": {"state": 3}}, and position events carry both "duration" and "position".
     */
    public void addListener(VideoView videoView) {
        videoView.addOnStateChangeListener(new VideoPlayer.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
                Map<String, Object> detailMap = new HashMap<>();
                detailMap.put("state", playerState);
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("detail", detailMap);
                fireEvent("onPlayerStateChanged", dataMap);
            }


            @Override
            public void onPlayStateChanged(int playState) {
                // Any positive play state hides the poster thumbnail; 0 or negative states leave
                // it as it is.
                if (playState > 0) {
                    getHostView().getThumbView().setVisibility(View.GONE);
                }


                Map<String, Object> detailMap = new HashMap<>();
                detailMap.put("state", playState);
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("detail", detailMap);
                fireEvent("onPlayStateChanged", dataMap);
            }
        });
        videoView.setOnControllerStateChangeListener(visibility -> {
            Map<String, Object> detailMap = new HashMap<>();
            // The boolean visibility is sent as 1 for shown and 0 for hidden.
            detailMap.put("state", visibility ? 1 : 0);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("detail", detailMap);
            fireEvent("onControllerStateChange", dataMap);

        });
        videoView.setOnPositionChangedListener((duration, position) -> {
            Map<String, Object> detailMap = new HashMap<>();
            detailMap.put("duration", duration);
            detailMap.put("position", position);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("detail", detailMap);
            fireEvent("onPositionChanged", dataMap);

        });


        // A retry from the player's error UI restarts the same url through replay().
        videoView.setOnRetryListener(() -> replay());

        // The back button in the player fires "back" with no detail data.
        videoView.setOnClickBackListener(() ->

                fireEvent("back")
        );
        videoView.setOnPlayerErrorListener(error -> {
            Map<String, Object> detailMap = new HashMap<>();
            detailMap.put("error", error);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("detail", detailMap);
            fireEvent("onPlayError", dataMap);
        });


    }

    /**
     * initVideoView runs first, so the options can be applied to the shared player. Missing keys
     * fall back to defaults: "auto", "isLive" and flags false, "landscape" 1, strings empty. Any
     * exception, including malformed JSON, skips the remaining steps and shows a toast with the
     * exception message.
     */
    public void parseData(String data, boolean isRelease) {
        Log.e("videoplayer", "data>>" + data);
        try {
            JSONObject json = new JSONObject(data);
            String url = json.optString("url");

            String tag = json.optString("tag");
            initVideoView(tag);
            // The page-level thumbnail is hidden; a "thumb" image is loaded into the player's
            // prepare view further down instead.
            getHostView().getThumbView().setVisibility(View.GONE);
            isLive = json.optBoolean("isLive", false);
            boolean autoPlay = json.optBoolean("auto", false);

            String core = json.optString("core");
            String errorMsg = json.optString("errorMsg");
            boolean disableFullScreen = json.optBoolean("disableFullScreen");
            String title = json.optString("title");
            boolean hideTitle = json.optBoolean("hideTitle", false);
            int landscape = json.optInt("landscape", 1);
            String thumb = json.optString("thumb");
            hideController = json.optBoolean("hideController", false);
            boolean keepBack = json.optBoolean("keepBack", false);
            boolean showTp = json.optBoolean("showTp", false);

            // The core is chosen and the config re-initialised before the url is set on the
            // player.
            setCore(core);
            videoView.setUrl(url);
            // With a player already in the manager, the controller is rebuilt and given the
            // player's position, duration and states so the controls match what is playing, and
            // VOD controllers get the remembered settings back; hideController is ignored here.
            if (mPIPManager.hasPlayer) {
                TextView floatBtn;
                if (isLive) {
                    videoView.initLiveController(getContext());
                    floatBtn = videoView.getLiveControlView().getFloatBtn();

                } else {
                    videoView.initVideoController(getContext(), !disableFullScreen);

                    floatBtn = videoView.getVodControlView().getFloatBtn();
                    if (enableGesture) enableGesture();
                    if (enableLongClickSpeed) enableLongClickSpeed();
                    setLongClickSpeed(times);
                    // The cast relies on initVideoController just having installed a VOD control
                    // view.
                    VodControlView vodControlView = (VodControlView) videoView.getController().getControlView();
                    vodControlView.setCurrTime((int) videoView.getCurrentPosition());
                    vodControlView.setTotalTime((int) videoView.getDuration());
                }
                showFloatBtn(floatBtn);

                videoView.getController().setPlayerState(videoView.getCurrentPlayerState());
                videoView.getController().setPlayState(videoView.getCurrentPlayState());
                videoView.getController().getControlView().setVisibility(View.VISIBLE);
            } else {
                // With no player carried over, "hideController" true means no controller is built
                // at all.
                if (!hideController) {
                    TextView floatBtn;

                    if (isLive) {
                        videoView.initLiveController(getContext());
                        floatBtn = videoView.getLiveControlView().getFloatBtn();

                    } else {
                        videoView.initVideoController(getContext(), !disableFullScreen);
                        floatBtn = videoView.getVodControlView().getFloatBtn();
                        if (enableGesture) enableGesture();
                        if (enableLongClickSpeed) enableLongClickSpeed();
                        setLongClickSpeed(times);
                    }
                    showFloatBtn(floatBtn);
                }
            }

            if (!TextUtils.isEmpty(errorMsg)) {
                videoView.setErrorMsg(errorMsg);
            }
            if (!TextUtils.isEmpty(title)) {
                videoView.setTitle(title);
            }
            // The back view is set on every call from "keepBack", so it is hidden unless that key
            // is true.
            videoView.getTitleView().backView.setVisibility(keepBack ? View.VISIBLE : View.GONE);
            videoView.getTitleView().setLandscape(landscape);
            videoView.getTitleView().tpView.setVisibility(showTp ? View.VISIBLE : View.GONE);
            // A tap on the tp view fires "onTp" with no detail data.
            videoView.getTitleView().setOnTpListener(() -> {
                fireEvent("onTp");
            });

            // The same steps as hideTitleView, applied after the title has been set.
            if (hideTitle) {
                videoView.getTitleView().hidden = true;
                videoView.getTitleView().titleContainer.setVisibility(View.GONE);
                videoView.getTitleView().tpView.setVisibility(View.GONE);
                Log.e("videoplayer", "hide");
            }
            // A thumbnail is only loaded for non-live playback with a non-empty "thumb".
            if (!TextUtils.isEmpty(thumb) && !isLive) {
                Glide.with(getContext()).load(thumb).into(videoView.getPrepareView().getmThumb());

            }
            // playWithParams passes true, so whatever was playing is stopped after configuration.
            // Playback resumes only through autoPlay below; setData passes false.
            if (isRelease) {
                videoView.pause();
                videoView.release();
            }
            // Auto play needs both "auto" true and a non-empty url.
            if (autoPlay && !TextUtils.isEmpty(url)) {
                videoView.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "e>>" + e.getMessage());
            Toast.makeText(getContext(), "param data error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @UniComponentProp(name = "data")
    public void setData(String data) {
        parseData(data, false);
    }

    @UniJSMethod()
    public void playWithParams(String data) {
        FloatVideoLayout host = getHostView();

        // Any running count-down overlay is hidden and stopped before the new parameters are
        // applied.
        host.countDownLayout.setVisibility(View.GONE);
        host.countDownView.stopCountDown();
        parseData(data, true);
    }

    @UniJSMethod()
    public void play(String url, boolean isLive) {
        // An empty url leaves current playback untouched. Otherwise playback is released, controls
        // are rebuilt unless hidden, and the new url starts.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Log.e("videoplayer", "play");
        FloatVideoLayout host = getHostView();

        host.countDownLayout.setVisibility(View.GONE);
        host.countDownView.stopCountDown();

        this.isLive = isLive;
        videoView.pause();
        videoView.release();

        if (!hideController) {
            if (isLive) {
                videoView.initLiveController(getContext());
            } else {
                // Unlike parseData, no fullscreen flag is passed when the VOD controller is built
                // here.
                videoView.initVideoController(getContext());
                if (enableGesture) enableGesture();
                if (enableLongClickSpeed) enableLongClickSpeed();
                setLongClickSpeed(times);
            }
        }

        videoView.setUrl(url);
        videoView.start();
    }

    @UniJSMethod()
    public void setCore(String core) {
        // Defaults to EXO. "ijk" and "media" match ignoring case; for example "Media" gives MEDIA,
        // and an unrecognised string such as "vlc" gives EXO.
        String player = "EXO";
        if (!TextUtils.isEmpty(core)) {
            if (core.equalsIgnoreCase("ijk")) {
                player = "IJK";
            } else if (core.equalsIgnoreCase("media")) {
                player = "MEDIA";
            }
        }
        PlayerManager.setCore(player);
        videoView.initConfig();
    }

    @UniComponentProp(name = "url")
    public void setUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        Log.e("videoplayer", "setUrl");


        videoView.setUrl(url);
        if (url.startsWith("rt")) {
            videoView.initLiveController(getContext());

        } else {

            videoView.initVideoController(getContext());
        }
        videoView.start();

    }


    @UniComponentProp(name = "poster")
    public void setPoster(String image) {
        if (TextUtils.isEmpty(image)) {
            return;
        }
        // The thumbnail shows until a positive play state or parseData hides it again.
        getHostView().getThumbView().setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(image).into(getHostView().getThumbView());

    }


    /**
     * Same behaviour as the "poster" prop, callable from JS.
     */
    @UniJSMethod()
    public void setPosterUrl(String image) {
        if (TextUtils.isEmpty(image)) {
            return;
        }
        getHostView().getThumbView().setVisibility(View.VISIBLE);

        Glide.with(getContext()).load(image).into(getHostView().getThumbView());

    }

    @UniJSMethod()
    public void hidePoster() {
        getHostView().getThumbView().setVisibility(View.GONE);

    }

    @UniJSMethod()
    public void startFloatWindow() {
        // Fullscreen is left first; the orientation is forced to portrait only if the player was
        // fullscreen.
        if (getContext() instanceof Activity) {
            if (videoView.isFullScreen()) {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            videoView.stopFullScreen();
        }


        // From API 23 without overlay permission, the system settings page is opened with request
        // code 10000 and onActivityResult completes the attach. Below API 23 the player is
        // attached at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));

            ((Activity) getContext()).startActivityForResult(intent, 10000);
        } else {
            // Attaches the shared player to the floating window, resumes it and forwards the
            // floating controller's position events.
            mPIPManager.attachPlayer();
            mPIPManager.getCurrentPlayer().resume();
            addFloatWindowListener();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Attaches only if the permission is granted on return; when it is still denied, nothing
        // happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == 10000 && Settings.canDrawOverlays(getContext())) {
            mPIPManager.attachPlayer();
            mPIPManager.getCurrentPlayer().resume();
            addFloatWindowListener();
        }
    }

    /**
     * Uses the same "onPositionChanged" event as the in-page player, so JS receives one position
     * stream wherever the player is shown.
     */
    public void addFloatWindowListener() {


        mPIPManager.pipController.setOnPositionChangedListener((duration, position) -> {
            Map<String, Object> detailMap = new HashMap<>();
            detailMap.put("duration", duration);
            detailMap.put("position", position);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("detail", detailMap);
            fireEvent("onPositionChanged", dataMap);

        });

    }

    public void stopFloat() {
        // When the player is floating, the floating controller's complete and error layouts are
        // hidden, the window is removed, and the in-page controls are rebuilt to match the current
        // playback.
        if (mPIPManager.pipAttached) {
            mPIPManager.pipController.getPipCompleteView().completeLayout.setVisibility(View.GONE);
            mPIPManager.pipController.getPipErrorView().errorLayout.setVisibility(View.GONE);
            PipContainer pipContainer = mPIPManager.pipContainer;

            // detach the floating window from the window manager
            if (pipContainer.windowManager != null && pipContainer.isAttachedToWindow()) {
                // The second call also removes index 1, which after the first removal is the child
                // that was at index 2, so two children after the first are removed.
                pipContainer.removeViewAt(1);
                pipContainer.removeViewAt(1);
                pipContainer.windowManager.removeViewImmediate(pipContainer);
            }
            View player = mPIPManager.getCurrentPlayer();
            if (player != null) {
                ViewParent parent = player.getParent();
                if (parent instanceof FrameLayout) {
                    ((FrameLayout) parent).removeView(player);
                }
            }


            // Cleared before the controls are rebuilt, so onActivityBack and onActivityDestroy
            // treat the player as in-page again.
            mPIPManager.pipAttached = false;
            if (!hideController) {
                TextView floatBtn;

                if (isLive) {
                    videoView.initLiveController(getContext());
                    floatBtn = videoView.getLiveControlView().getFloatBtn();

                } else {

                    videoView.initVideoController(getContext());
                    floatBtn = videoView.getVodControlView().getFloatBtn();


                    // Restores the current time and total time so the rebuilt VOD controls match
                    // playback.
                    VodControlView vodControlView = (VodControlView) videoView.getController().getControlView();
                    vodControlView.setCurrTime((int) videoView.getCurrentPosition());
                    vodControlView.setTotalTime((int) videoView.getDuration());
                }
                showFloatBtn(floatBtn);

                videoView.getController().setPlayerState(videoView.getCurrentPlayerState());
                videoView.getController().setPlayState(videoView.getCurrentPlayState());
                videoView.getController().getControlView().setVisibility(View.VISIBLE);
            }
        }
        SharedPreferences sp = getContext().getSharedPreferences("ylvideoplayer", Context.MODE_PRIVATE);
        boolean isDestroy = sp.getBoolean("isDestroy", false);
        // Runs whether or not the player was floating. When "isDestroy" is false, the view is
        // moved back into this page's container, replacing its children.
        if (!isDestroy) {
            getHostView().getPlayerContainer().removeAllViews();
            getHostView().getPlayerContainer().addView(videoView);
        }

        // Clears the destroyed flag that onActivityDestroy sets.
        PlayerConfig2.setDestroyed(getContext(), false);

    }

    @UniJSMethod()
    public void resume() {
        // Goes through the manager's current player, which initVideoView also assigned to
        // videoView.
        mPIPManager.getCurrentPlayer().resume();
    }

    @UniJSMethod()
    public void pause() {
        mPIPManager.getCurrentPlayer().pause();
    }

    @UniJSMethod()
    public void replay() {
        // Does nothing without a current url; otherwise playback is released and started again
        // from the same url.
        String url = videoView.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        videoView.pause();
        videoView.release();
        videoView.setUrl(url);
        videoView.start();
    }

    @UniJSMethod()
    public void seekTo(long pos) {
        videoView.seekTo(pos);
    }

    /**
     * The value is passed straight to the Activity as a requested orientation.
     */
    @UniJSMethod()
    public void setScreenOrientation(int orientation) {
        ((Activity) getContext()).setRequestedOrientation(orientation);
    }


    @UniJSMethod()

    public void startFullScreen() {
        videoView.startFullScreen();

    }

    /**
     * Makes the float button visible and wires a tap on it to startFloatWindow.
     */
    public void showFloatBtn(View view) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(v -> startFloatWindow());
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();

    }


    @UniJSMethod()
    public void startCountDown(long remainTime) {
        // Only values above 1000 start a count-down; 1000 or less, for example 500, only shows a
        // toast.
        if (remainTime > 1000L) {
            FloatVideoLayout host = getHostView();

            host.countDownLayout.setVisibility(View.VISIBLE);
            host.countDownView.setRemainTime(remainTime);
            CountDownSmallView countDownView = host.countDownView;
            // A running count-down is stopped before restarting, then its runnable is posted with
            // no delay and counting is marked true.
            if (countDownView.counting) {
                countDownView.stopCountDown();
            }
            countDownView.counting = true;
            countDownView.postDelayed(countDownView.countDownRunnable, 0L);
            // When the count-down finishes, the overlay is hidden and stopped and "onCountDownEnd"
            // is fired to JS.
            getHostView().setCountDownListener(() -> {
                host.countDownLayout.setVisibility(View.GONE);
                host.countDownView.stopCountDown();
                fireEvent("onCountDownEnd");

            });

        } else {
            Toast.makeText(getContext(), "时间戳错误", Toast.LENGTH_SHORT).show();

        }


    }

}
