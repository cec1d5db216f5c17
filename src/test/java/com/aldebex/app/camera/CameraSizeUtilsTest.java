/*
 * Checks which size CameraSizeUtils.chooseOptimalSize returns for three targets, where the answer
 * must also be one of the preview sizes.
 */
package com.aldebex.app.camera;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraSizeUtilsTest {

    @Test
    public void picksNearestSupportedHeightOfTheRatioElseOfAnyRatio() {
        // Camera.Size is an inner class, so a Camera instance, here Robolectric's shadow of camera
        // 0, is needed to construct sizes.
        Camera camera = Camera.open(0);
        Camera.Size vga = camera.new Size(640, 480);
        Camera.Size hd = camera.new Size(1280, 720);
        // 1920x1080 appears only among the video sizes, so it is never a valid answer.
        List<Camera.Size> video = Arrays.asList(camera.new Size(1920, 1080), vga, hd);
        List<Camera.Size> preview = Arrays.asList(vga, hd);
        // 1920x1080 is nearer but no preview size.
        assertEquals(hd, CameraSizeUtils.chooseOptimalSize(video, preview, 1000, 1778));
        // 640x480 is nearer but 4:3; without video sizes the preview sizes are chosen from.
        assertEquals(hd, CameraSizeUtils.chooseOptimalSize(null, preview, 500, 889));
        // Nothing near 1:1.
        assertEquals(vga, CameraSizeUtils.chooseOptimalSize(video, preview, 500, 500));
    }
}
