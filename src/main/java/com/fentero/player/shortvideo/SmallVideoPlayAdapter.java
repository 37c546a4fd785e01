/*
 * Supplies the pages of the vertical short-video pager and keeps the shared PreloadManager's task
 * map in step with the pages that exist. instantiateItem takes a recycled page view from a pool or
 * inflates a new one. It then registers a preload task for the page's video unless that video is
 * already cached, submits the task at once when preloading is enabled, and loads the cover image.
 * destroyItem removes the page, cancels or drops its task, and returns the view to the pool. Each
 * page view carries its ViewHolder as its tag, and ShortVideoView reads the holder's mPosition to
 * find the page to play in.
 */
package com.fentero.player.shortvideo;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.fentero.player.preload.PreloadManager;
import com.fentero.player.preload.PreloadTask;
import com.fentero.player.videocontroller.component.SmallVideoControlView;
import com.videocontroller.R;

import java.util.ArrayList;
import java.util.List;

public class SmallVideoPlayAdapter extends PagerAdapter {
    /**
     * Backing data. getCount treats null as an empty feed, but instantiateItem and destroyItem
     * index into it directly.
     */
    private List<SmallVideoBean> mVideoBeans;

    /**
     * Views of destroyed pages waiting to be reused. Views are taken from the front, so the oldest
     * returned view is reused first.
     */
    private List<View> mViewPool = new ArrayList<>();

    public SmallVideoPlayAdapter(List<SmallVideoBean> videoBeans) {
        this.mVideoBeans = videoBeans;
    }

    @Override
    public int getCount() {
        return mVideoBeans == null ? 0 : mVideoBeans.size();
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page is keyed by its own root view, because instantiateItem returns the view it
        // adds to the container.
        return view == object;
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View item = (View) object;
        container.removeView(item);
        // The bean is looked up by position to find the preload task, which is keyed by its video
        // address.
        SmallVideoBean smallVideo = mVideoBeans.get(position);
        Context context = container.getContext();
        // Creates the shared PreloadManager lazily with double-checked locking, using the
        // application context so the singleton does not keep the pager's Activity.
        if (PreloadManager.instance == null) {
            synchronized (PreloadManager.class) {
                if (PreloadManager.instance == null) {
                    PreloadManager.instance = new PreloadManager(context.getApplicationContext());
                }
            }
        }
        PreloadManager preloadManager = PreloadManager.instance;
        //取消并移除预加载任务
        String videoUrl = smallVideo.getVideoUrl();
        PreloadTask task = preloadManager.preloadTasks.get(videoUrl);
        if (task != null) {
            // Only a task that was already submitted gets the canceled flag. Either way its map
            // entry is removed, so ShortVideoView's idle pass cannot resubmit it.
            if (task.executed) {
                task.canceled = true;
            }
            preloadManager.preloadTasks.remove(videoUrl);
        }
        //回收View，供instantiateItem复用
        mViewPool.add(item);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Context context = container.getContext();
        //有View缓存
        View cacheView = null;
        // Reuses the oldest pooled view if there is one. Its holder comes back from the tag set in
        // the ViewHolder constructor.
        if (mViewPool.size() > 0) {
            cacheView = mViewPool.get(0);
            mViewPool.remove(0);
        }
        ViewHolder viewHolder;
        if (cacheView == null) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.fragment_small_video_play2, container, false);
            viewHolder = new ViewHolder(itemView);
            cacheView = itemView;
        } else {
            viewHolder = (ViewHolder) cacheView.getTag();
        }
        SmallVideoBean smallVideoBean = mVideoBeans.get(position);
        if (PreloadManager.instance == null) {
            synchronized (PreloadManager.class) {
                if (PreloadManager.instance == null) {
                    PreloadManager.instance = new PreloadManager(context.getApplicationContext());
                }
            }
        }
        PreloadManager preloadManager = PreloadManager.instance;
        //添加预加载任务
        String videoUrl = smallVideoBean.getVideoUrl();
        Log.e("videoplayer", "addPreloadTask>>");
        // Cached videos get no task. Otherwise a new unsubmitted task replaces any existing map
        // entry for the same address.
        if (!preloadManager.isPreloaded(videoUrl)) {
            PreloadTask task = new PreloadTask();
            task.rawUrl = videoUrl;
            task.position = position;
            task.cacheServer = preloadManager.cacheServer;
            preloadManager.preloadTasks.put(videoUrl, task);
            // ShortVideoView sets startPreload to false while a scroll is under way. Tasks created
            // then wait in the map until the pager settles and submits them.
            if (preloadManager.startPreload) {
                Log.e("videoplayer", "\u5f00\u59cb\u7f13\u5b58\u8d44\u6e90>>" + videoUrl);
                if (!task.executed) {
                    task.executed = true;
                    preloadManager.executorService.submit(task);
                }
            }
        }

        // The cover is loaded on every bind, because a recycled view still shows the previous
        // page's thumbnail.
        Glide.with(context)
                .load(smallVideoBean.getCoverImg())
                .into(viewHolder.mSmallVideoPreView.getThumb());
        // Rebinding overwrites the position, so a recycled view reports its new page to
        // playCurrentVideo.
        viewHolder.mPosition = position;
        container.addView(cacheView);
        return cacheView;
    }

    public static class ViewHolder {
        public RelativeLayout rootView;
        public TextView tv_title, tv_username;
        public SmallVideoControlView mSmallVideoPreView;
        public int mPosition;

        public ViewHolder(View itemView) {
            // Stores the holder as the view's tag so instantiateItem and
            // ShortVideoView.playCurrentVideo can fetch it back from the view alone.
            itemView.setTag(this);
            rootView = itemView.findViewById(R.id.rootView);
            mSmallVideoPreView = itemView.findViewById(R.id.mSmallVideoPreView);

        }
    }
}
