package com.bilibili.socialize.share.core.content;

/**
 * Stand-in for the share SDK's video (see README): its cover, address and title.
 */
public class ShareVideo {
    public final ShareImage thumb;
    public final String url;
    public final String title;

    public ShareVideo(ShareImage thumb, String url, String title) {
        this.thumb = thumb;
        this.url = url;
        this.title = title;
    }

    @Override
    public String toString() {
        return title + " " + url + " " + thumb;
    }
}
