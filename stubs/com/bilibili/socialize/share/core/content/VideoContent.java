package com.bilibili.socialize.share.core.content;

/**
 * Stand-in for the share SDK's video content (see README), with its video.
 */
public class VideoContent extends ShareContent {
    public ShareVideo video;

    public VideoContent(String title, String content, String targetUrl) {
        super(title, content, targetUrl);
    }

    public void setVideo(ShareVideo video) {
        this.video = video;
    }

    @Override
    public String toString() {
        return super.toString() + " | " + video;
    }
}
