/*
 * Resolves the app's working directories and creates each one on every call if it is missing:
 * effects in internal files, video and image caches in the cache dir, and a folder on external
 * storage. GuichuApplication.onCreate must have run first. The mkdirs result is not checked.
 */
package com.aldebex.app.util;

import android.os.Environment;

import com.aldebex.app.GuichuApplication;

import org.apache.commons.io.FileUtils;

import java.io.File;

public class AppDirs {

    public static File getEffectsDir() {
        File dir = new File(GuichuApplication.getInstance().getFilesDir(), "videoEffects");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static File getVideoCacheDir() {
        File dir = new File(GuichuApplication.getInstance().getCacheDir(), "videoCache");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static File getImageCacheDir() {
        File dir = new File(GuichuApplication.getInstance().getCacheDir(), "imageCache");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static File getExternalDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "鬼畜Play");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * Because of &&, once one delete returns false the later directories are skipped and false is
     * returned.
     */
    public static boolean clearCacheDirs() {
        // Calling the getters creates the directories before each one is deleted.
        return FileUtils.deleteQuietly(getVideoCacheDir())
                && FileUtils.deleteQuietly(getEffectsDir())
                && FileUtils.deleteQuietly(getImageCacheDir());
    }
}
