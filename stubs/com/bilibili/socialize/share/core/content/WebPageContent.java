package com.bilibili.socialize.share.core.content;

/**
 * Stand-in for the share SDK's web page content (see README), with its image.
 */
public class WebPageContent extends ShareContent {
    public ShareImage image;

    public WebPageContent(String title, String content, String targetUrl) {
        super(title, content, targetUrl);
    }

    public void setImage(ShareImage image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return super.toString() + " | " + image;
    }
}
