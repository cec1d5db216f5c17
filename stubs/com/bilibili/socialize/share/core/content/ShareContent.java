package com.bilibili.socialize.share.core.content;

/**
 * Stand-in for the share SDK's share content (see README): a title, the text and the target url.
 */
public class ShareContent {
    public final String title;
    public final String content;
    public final String targetUrl;

    public ShareContent(String title, String content, String targetUrl) {
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
    }

    @Override
    public String toString() {
        return title + " | " + content + " | " + targetUrl;
    }
}
