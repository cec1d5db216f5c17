package com.bilibili.socialize.share.core.d;

/**
 * Stand-in for the share SDK's video (see README): its cover, address and title.
 */
public class i {
    public final c_2 thumb;
    public final String url;
    public final String title;

    public i(c_2 thumb, String url, String title) {
        this.thumb = thumb;
        this.url = url;
        this.title = title;
    }

    @Override
    public String toString() {
        return title + " " + url + " " + thumb;
    }
}
