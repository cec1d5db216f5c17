package com.bilibili.socialize.share.core.d;

/**
 * Stand-in for the share SDK's video content (see README), with its video.
 */
public class g extends a_2 {
    public i video;

    public g(String title, String content, String targetUrl) {
        super(title, content, targetUrl);
    }

    public void a(i video) {
        this.video = video;
    }

    @Override
    public String toString() {
        return super.toString() + " | " + video;
    }
}
