/*
 * Builds the demo feed for the short-video pager: a new list of twelve SmallVideoBean entries,
 * each given a cover image address and a video address, added in a fixed order. Each entry's list
 * position becomes its page index in SmallVideoPlayAdapter and ShortVideoView. Reordering the
 * entries therefore changes which video sits on which page and which neighbours get preloaded.
 * Every call builds fresh objects, so a caller can change the list or its beans without affecting
 * later calls.
 */
package com.fentero.player.shortvideo;

import java.util.ArrayList;
import java.util.List;

public class SmallVideoDataUtils {
    /**
     * Returns a mutable ArrayList and caches nothing, so two calls give equal content but distinct
     * bean instances.
     */
    public static List<SmallVideoBean> getVideos() {
        List<SmallVideoBean> videos = new ArrayList<>();
        SmallVideoBean videoBean = new SmallVideoBean();
        videoBean.setCoverImg("https://img2.woyaogexing.com/2022/07/22/e53e84a02fa9de57.jpg");

        videoBean.setVideoUrl("https://v-cdn.zjol.com.cn/280443.mp4");

        videos.add(videoBean);

        // The variable is pointed at a new bean before each entry. Reusing the old instance would
        // add the same object twice and overwrite the earlier entry's addresses.
        videoBean = new SmallVideoBean();
        videoBean.setCoverImg("https://img2.woyaogexing.com/2022/07/22/c7f596d3fdd3c447.jpg");

        videoBean.setVideoUrl("https://v-cdn.zjol.com.cn/276984.mp4");
        videos.add(videoBean);

        videoBean = new SmallVideoBean();
        videoBean.setCoverImg("https://img2.woyaogexing.com/2022/07/22/cb23fe8dbf9d5762.jpg");

        videoBean.setVideoUrl("https://v-cdn.zjol.com.cn/276982.mp4");
        videos.add(videoBean);

        videoBean = new SmallVideoBean();
        videoBean.setCoverImg("https://img2.woyaogexing.com/2022/07/22/09b956bca1ab4a5e.jpg");

        videoBean.setVideoUrl("https://v-cdn.zjol.com.cn/276985.mp4");
        videos.add(videoBean);

        videoBean = new SmallVideoBean();
        videoBean.setCoverImg("https://img2.woyaogexing.com/2022/07/22/57953d6c17e2096a.jpg");

        videoBean.setVideoUrl("https://v-cdn.zjol.com.cn/276986.mp4");
        videos.add(videoBean);

        videoBean = new SmallVideoBean();
        videoBean.setCoverImg("https://img2.woyaogexing.com/2022/07/21/147d24115deba99b.jpg");

        videoBean.setVideoUrl("https://v-cdn.zjol.com.cn/276987.mp4");
        videos.add(videoBean);

        videoBean = new SmallVideoBean();
        videoBean.setCoverImg("https://img2.woyaogexing.com/2022/07/18/43c68cb2ff1d0294.jpg");

        videoBean.setVideoUrl("https://v-cdn.zjol.com.cn/276988.mp4");
        videos.add(videoBean);

        videoBean = new SmallVideoBean();
        videoBean.setCoverImg("https://img2.woyaogexing.com/2022/07/18/b22de2b3bd251502.jpg");
        videoBean.setVideoUrl("https://v-cdn.zjol.com.cn/276989.mp4");
        videos.add(videoBean);

        videoBean = new SmallVideoBean();
        videoBean.setCoverImg("https://img2.woyaogexing.com/2022/07/18/b06730f682f3295a.jpg");
        videoBean.setVideoUrl("https://v-cdn.zjol.com.cn/276990.mp4");
        videos.add(videoBean);

        videoBean = new SmallVideoBean();
        videoBean.setCoverImg("https://img2.woyaogexing.com/2022/07/18/18aef26bb851c2f6.jpg");
        videoBean.setVideoUrl("https://v-cdn.zjol.com.cn/276991.mp4");
        videos.add(videoBean);

        videoBean = new SmallVideoBean();
        videoBean.setCoverImg("https://img2.woyaogexing.com/2022/07/17/a9a81acfe3860588.jpg");
        videoBean.setVideoUrl("https://v-cdn.zjol.com.cn/276992.mp4");
        videos.add(videoBean);

        videoBean = new SmallVideoBean();
        videoBean.setCoverImg("https://img2.woyaogexing.com/2022/07/17/fc75040f44fffd04.jpg");


        videoBean.setVideoUrl("https://v-cdn.zjol.com.cn/276993.mp4");
        videos.add(videoBean);

        // The returned list is never empty, so ShortVideoView can open on its default page index
        // of 0.
        return videos;
    }
}
