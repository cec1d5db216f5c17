package com.bilibili.socialize.share.core.d;

/**
 * Stand-in for the share SDK's web page content (see README), with its image.
 */
public class h extends a_2 {
    public c_2 image;

    public h(String title, String content, String targetUrl) {
        super(title, content, targetUrl);
    }

    public void a(c_2 image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return super.toString() + " | " + image;
    }
}
