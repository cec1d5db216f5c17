package com.aldebex.app.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * 摄像头尺寸选择工具类
 */

public final class CameraSizeUtils {

    /**
     * Picks the size closest in height to targetHeight, which may be below it, and only among
     * sizes also present in supportedSizes. Returns null if none is. supportedSizes must not be
     * null.
     */
    public static Camera.Size chooseOptimalSize(List<Camera.Size> surfaceSizes,
                                                List<Camera.Size> supportedSizes,
                                                int targetHeight, int targetWidth) {
        Camera.Size optimalSize = null;

        final double ASPECT_TOLERANCE = 0.15;
        // Width over height, e.g. 1280x720 gives 1.78, so ratios from about 1.63 to 1.93 pass.
        double targetRatio = (double) targetWidth / targetHeight;
        // Try to find an size match aspect ratio and size
        double minDiff = Double.MAX_VALUE;

        // A null surfaceSizes falls back to supportedSizes.
        if (surfaceSizes == null) {
            surfaceSizes = supportedSizes;
        }

        for (Camera.Size size : surfaceSizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // Strict less-than keeps the first of two equally close heights.
            if (Math.abs(size.height - targetHeight) < minDiff && supportedSizes.contains(size)) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Second pass drops the ratio test, e.g. when targetHeight is 0 and the target ratio is
        // infinite.
        if (optimalSize == null) {
            // Cannot find the one match the aspect ratio, ignore the requirement
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : surfaceSizes) {
                if (Math.abs(size.height - targetHeight) < minDiff && supportedSizes.contains(size)) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }
}
