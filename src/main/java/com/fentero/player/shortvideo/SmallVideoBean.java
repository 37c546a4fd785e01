/*
 * Plain data holder for one feed item: a cover image URL and a video URL. Both stay null until set
 * or filled from JSON.
 */
package com.fentero.player.shortvideo;

/** One feed entry, read by Gson from the page's JSON. */
public class SmallVideoBean {
    private String coverImg;
    private String videoUrl;

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
