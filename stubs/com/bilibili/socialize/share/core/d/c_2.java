package com.bilibili.socialize.share.core.d;

import java.io.File;

/**
 * Stand-in for the share SDK's image (see README): a drawable resource or a local file.
 */
public class c_2 {
    public final int resId;
    public final File file;

    public c_2(int resId) {
        this.resId = resId;
        this.file = null;
    }

    public c_2(File file) {
        this.resId = 0;
        this.file = file;
    }

    @Override
    public String toString() {
        return file != null ? file.getPath() : "res:" + resId;
    }
}
