/*
 * Robolectric test that createVideoFileName drops the directory and only the last extension,
 * keeping "my.clip", then appends a dash, six lowercase hex digits and .mp4.
 */
package com.aldebex.app.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileNamesTest {

    @Test
    public void videoFileNameIsBaseNameDashSixHexMp4() {
        String name = FileNames.createVideoFileName("/sdcard/DCIM/my.clip.mp4");
        assertTrue(name, name.matches("my\\.clip-[0-9a-f]{6}\\.mp4"));
    }
}
