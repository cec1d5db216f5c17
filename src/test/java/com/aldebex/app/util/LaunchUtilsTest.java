/*
 * Robolectric test that once a version code is stored, shouldPlayIntro answers true on its first
 * call and false on the next.
 */
package com.aldebex.app.util;

import android.content.Context;

import com.aldebex.app.data.prefs.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LaunchUtilsTest {

    @Test
    public void introPlaysAgainOnlyOnceAfterAnUpdate() throws Exception {
        // Robolectric resets the application between tests but not static fields, so the
        // AppPreferences singleton is cleared by reflection to be rebuilt on this test's context.
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance(context).setVersionCode(7);
        assertTrue(LaunchUtils.shouldPlayIntro(context));
        assertFalse(LaunchUtils.shouldPlayIntro(context));
    }
}
