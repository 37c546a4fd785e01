/*
 * Hosts a vertical pager of short videos and moves one shared VideoView into whichever page is
 * current, so only one player exists however many pages are built. initViews gets the shared
 * PreloadManager and creates the looping player and its controller. setData then installs
 * SmallVideoPlayAdapter, whose pages register preload tasks, and plays the start page after
 * layout. Once a scroll has moved the pager off the current page, playback pauses, preloading
 * stops and started tasks behind the scroll direction are canceled. When the pager settles on a
 * new page, waiting tasks ahead are submitted and playCurrentVideo re-parents the player.
 */
package com.fentero.player.videolayout;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.fentero.player.controller.ControlWrapper;
import com.fentero.player.g.LockControlView;
import com.fentero.player.preload.PreloadManager;
import com.fentero.player.preload.PreloadTask;
import com.fentero.player.shortvideo.SmallVideoBean;
import com.fentero.player.shortvideo.SmallVideoPlayAdapter;
import com.fentero.player.shortvideo.VerticalViewPager;
import com.fentero.player.videocontroller.component.SmallVideoControlView;
import com.fentero.player.videoplayer.player.VideoView;
import com.videocontroller.R;

import java.util.List;
import java.util.Map;

public final class ShortVideoView extends FrameLayout {
    public final VerticalViewPager viewPager;

    /**
     * The single player shared by all pages. playCurrentVideo detaches it from the previous page's
     * root layout and inserts it into the current one.
     */
    public VideoView videoView;

    public final ImageView backView;

    public LockControlView controller;

    public PreloadManager preloadManager;

    public List<SmallVideoBean> videos;
    /**
     * Index of the playing page. It starts at 0, is the page setData opens on, and changes only
     * when the pager goes idle on a different page.
     */
    public int currentIndex;
    public PageScrollListener scrollListener;
    public final Context context;
    /**
     * True when the last onPageScrolled reported a position below currentIndex, meaning the user
     * is heading toward earlier pages. It decides which side's preload tasks are resumed or
     * canceled.
     */
    public boolean reverseScroll;

    public interface PageScrollListener {
        /**
         * Receives every scroll state change together with the pager's current item, before the
         * feed checks whether the page changed.
         */
        void onPageChanged(int state, int position);
    }

    public ShortVideoView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_my_short_videoview, this, true);
        viewPager = findViewById(R.id.viewPager);
        backView = findViewById(R.id.iv_back);
        this.context = context;
        initViews();
    }

    public ImageView getBackView() {
        return backView;
    }

    public VideoView getVideoView() {
        return videoView;
    }

    /**
     * Must run before setData, because the scroll listener and playCurrentVideo use
     * preloadManager, videoView and controller. The constructor calls it.
     */
    public final void initViews() {
        //获取预加载管理器单例
        if (PreloadManager.instance == null) {
            synchronized (PreloadManager.class) {
                if (PreloadManager.instance == null) {
                    PreloadManager.instance = new PreloadManager(context.getApplicationContext());
                }
            }
        }
        preloadManager = PreloadManager.instance;
        //创建VideoView
        videoView = new VideoView(context);
        videoView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        //创建控制器
        controller = videoView.initSmallVideoController2(context);
        videoView.setLooping(true);
        videoView.setScreenScaleType(5);
    }



    /**
     * The videos must be non-empty and currentIndex must be in range, since playCurrentVideo reads
     * videos.get(currentIndex).
     */
    public void setData(List<SmallVideoBean> videos) {
        this.videos = videos;
        SmallVideoPlayAdapter adapter = new SmallVideoPlayAdapter(videos);
        viewPager.setAdapter(adapter);
        //去除ViewPager的越界滑动效果，并设置预加载页数
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Keeps up to four pages built on each side of the current one. Building a page is what
        // registers its preload task, so this limit bounds how far ahead preloading reaches.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // scrollListener is optional: a feed without one still scrolls and plays.
                if (scrollListener != null) scrollListener.onPageChanged(state, viewPager.getCurrentItem());
                // When a drag starts, the current item still equals currentIndex, so nothing below
                // runs until the pager has switched to another page.
                if (viewPager.getCurrentItem() == currentIndex) {
                    return;
                }
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Example: going forward from page 3 to page 4 sets currentIndex to 4. Tasks
                    // at positions 5 to 8 that are neither cached nor already submitted are then
                    // submitted.
                    currentIndex = viewPager.getCurrentItem();
                    //恢复滑动方向上尚未缓存的预加载任务
                    preloadManager.startPreload = true;
                    for (Map.Entry<String, PreloadTask> entry : preloadManager.preloadTasks.entrySet()) {
                        PreloadTask task = entry.getValue();
                        int taskPosition = task.position;
                        if (reverseScroll
                                ? taskPosition < currentIndex && !preloadManager.isPreloaded(task.rawUrl)
                                : taskPosition > currentIndex && !preloadManager.isPreloaded(task.rawUrl)) {
                            // Already submitted tasks are skipped, so the same task is not queued
                            // twice.
                            if (task.executed) {
                                continue;
                            }
                            task.executed = true;
                            preloadManager.executorService.submit(task);
                        }
                    }
                    // Called after the submissions, so playback starts on the newly settled page.
                    playCurrentVideo();
                } else {
                    // Pauses the player unless it reports play state 4.
                    if (videoView.getCurrentPlayState() != 4) {
                        videoView.pause();
                    }
                    //暂停预加载，取消滑动方向反侧正在执行的任务
                    preloadManager.startPreload = false;
                    for (Map.Entry<String, PreloadTask> entry : preloadManager.preloadTasks.entrySet()) {
                        PreloadTask task = entry.getValue();
                        int taskPosition = task.position;
                        // Example: scrolling forward from page 3 flags submitted tasks at
                        // positions 0 to 3 as canceled and leaves those ahead alone. Setting
                        // startPreload to false also stops instantiateItem from submitting new
                        // tasks until the pager is idle.
                        if ((reverseScroll ? taskPosition >= currentIndex : taskPosition <= currentIndex) && task.executed) {
                            task.canceled = true;
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // Re-evaluated on every scroll callback. Dragging from page 5 toward page 4
                // reports position 4, which is below 5, so the scroll counts as reverse.
                reverseScroll = position < currentIndex;
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });
        // Jumps straight to currentIndex without animation.
        viewPager.setCurrentItem(currentIndex, false);
        // Deferred until after the pager has laid out its children, because playCurrentVideo finds
        // the page by scanning those child views.
        viewPager.post(this::playCurrentVideo);
    }

    public void setOnScrollListener(PageScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Scans the pager's children for the page whose holder position equals currentIndex. If that
     * page is not built yet, nothing is played.
     */
    public final void playCurrentVideo() {
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View itemView = viewPager.getChildAt(i);
            SmallVideoPlayAdapter.ViewHolder viewHolder = (SmallVideoPlayAdapter.ViewHolder) itemView.getTag();
            int position = viewHolder.mPosition;
            //对应位置的视频播放
            if (position == currentIndex) {
                //将VideoView移除
                if (videoView.getParent() != null) {
                    // The old clip is released before the player leaves its previous page. The
                    // parent is cast to RelativeLayout, matching the page root it was inserted
                    // into.
                    videoView.release();
                    ((RelativeLayout) videoView.getParent()).removeView(videoView);
                }
                SmallVideoBean videoBean = videos.get(currentIndex);
                String playUrl = videoBean.getVideoUrl();
                //取消当前视频的预加载任务
                PreloadTask task = preloadManager.preloadTasks.get(playUrl);
                // Stops a running preload for the clip about to play, because the player now loads
                // that clip itself.
                if (task != null && task.executed) {
                    task.canceled = true;
                }
                //已缓存时使用缓存地址播放
                if (preloadManager.isPreloaded(playUrl)) {
                    // A clip that is already cached plays through the cache server's proxy address
                    // instead of its original address.
                    Log.e("videoplayer", "\u52a0\u8f7d\u7f13\u5b58\u8d44\u6e90>>" + preloadManager.cacheServer.getProxyUrl(playUrl));
                    playUrl = preloadManager.cacheServer.getProxyUrl(playUrl);
                }
                videoView.setUrl(playUrl);
                //设置视频控制器
                SmallVideoControlView mSmallVideoPreView = viewHolder.mSmallVideoPreView;
                // Registers the page's preview control view with the controller. It is attached to
                // the controller's wrapper when one exists, so it follows the player now placed on
                // its page.
                controller.controlComponents.put(mSmallVideoPreView, Boolean.TRUE);
                ControlWrapper controlWrapper = controller.controlWrapper;
                if (controlWrapper != null) {
                    mSmallVideoPreView.attach(controlWrapper);
                }
                // Index 0 puts the player beneath the page root's other children, so they draw on
                // top of it.
                viewHolder.rootView.addView(videoView, 0);
                videoView.start();
                // Only one page can match currentIndex, so the scan stops at the first match.
                break;
            }
        }
    }


}
