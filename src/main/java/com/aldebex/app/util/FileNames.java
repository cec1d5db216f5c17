/*
 * Builds media file names from a hashed id that mixes the clock, the installation id and a random
 * number below 999999.
 */
package com.aldebex.app.util;

import com.aldebex.app.GuichuApplication;

import org.apache.commons.io.FilenameUtils;

import java.util.Random;

public class FileNames {

    /**
     * 生成视频文件名
     */
    public static String createVideoFileName() {
        return createUniqueId() + ".mp4";
    }

    public static String createVideoFileName(String title) {
        // getBaseName drops folders and extension. Example: "clips/dance.mov" gives "dance-", then
        // the id's first six characters, then ".mp4".
        return FilenameUtils.getBaseName(title) + "-" + createUniqueId().substring(0, 6) + ".mp4";
    }

    public static String createImageFileName() {
        return createUniqueId() + ".jpg";
    }

    private static String createUniqueId() {
        return HashUtil.hash("android" + String.valueOf(System.currentTimeMillis())
                + InstallationId.getInstallationId(GuichuApplication.getInstance())
                + String.valueOf(new Random().nextInt(999999)));
    }
}
