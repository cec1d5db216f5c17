package com.bilibili.socialize.share.core.content;

import java.io.File;

/**
 * Stand-in for the share SDK's image (see README): a drawable resource or a local file.
 */
public class ShareImage {
    public final int resId;
    public final File file;

    public ShareImage(int resId) {
        this.resId = resId;
        this.file = null;
    }

    public ShareImage(File file) {
        this.resId = 0;
        this.file = file;
    }

    @Override
    public String toString() {
        return file != null ? file.getPath() : "res:" + resId;
    }
}
