/*
 * Covers the launcher screen: the intro video on first run, the permission dialog, the main
 * buttons and the delayed cache clean-up. Before each test the AppPreferences singleton is cleared
 * by reflection, and RxJava's hooks send computation work to the TestScheduler clock and IO work
 * to the immediate scheduler. As a result, delays pass only when a test advances clock, and IO
 * work runs on the calling thread. The hooks are reset after each test, and screens open through
 * launch() with the package's launch intent.
 */
package com.aldebex.app.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.aldebex.app.R;
import com.aldebex.app.data.prefs.AppPreferences;
import com.aldebex.app.ui.dialog.CheckPermissionsDialog;
import com.aldebex.app.util.AppDirs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // The clean-up timer runs on this clock, so no launch's timer outlives its test.
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void resetPreferences() throws Exception {
        // Clearing the static instance keeps one test's stored settings from reaching the next
        // test through a cached object.
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
    }

    @After
    public void resetSchedulers() {
        RxJavaHooks.reset();
    }

    private Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    private static void idle() {
        // Advances the main looper's clock by 2 s and runs everything posted within that time;
        // RxJava delays on clock are not moved by it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static int iconOf(Dialog dialog, int id) {
        // Gives the resource id the ImageView's drawable was loaded from, which tells the denied
        // icon from the granted one.
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void introPlaysOnceThenContentAndPermissionDialogOnce() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Only CAMERA is denied, so in the dialog only the camera row stays clickable; the other
        // two rows show the granted icon and take no clicks.
        Activity first = launch();
        // On the first launch the intro plays and the main content stays hidden until the intro
        // ends or is skipped.
        assertEquals(View.VISIBLE, first.findViewById(R.id.video_container).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.content_container).getVisibility());
        assertEquals("android.resource://com.aldebex.app/2131099652",
                shadowOf((android.widget.VideoView) first.findViewById(R.id.videoView)).getVideoURIString());

        first.findViewById(R.id.tv_skip_video).performClick();
        idle();
        assertEquals(View.GONE, first.findViewById(R.id.video_container).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.content_container).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CheckPermissionsDialog && dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.btn_camera_permission).isClickable());
        assertFalse(dialog.findViewById(R.id.btn_record_permission).isClickable());
        assertFalse(dialog.findViewById(R.id.btn_gallery_permission).isClickable());
        assertEquals(R.drawable.icon_permission_camera, iconOf(dialog, R.id.iv_camera_permission));
        assertEquals(R.drawable.ic_permission_granted, iconOf(dialog, R.id.iv_record_permission));
        dialog.dismiss();

        // The second launch skips the intro, and after idling the latest dialog is still the
        // dismissed one, so the permission dialog is shown only once.
        Activity second = launch();
        assertEquals(View.GONE, second.findViewById(R.id.video_container).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.content_container).getVisibility());
        idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cameraWithoutPermissionsLeadsToAppSettingsUntilGranted() {
        // These preferences are stored before launch; the dialog asserted next comes from tapping
        // the camera button while camera and audio are denied.
        AppPreferences.getInstance(app).setVersionCode(1);
        AppPreferences.getInstance(app).setPermissionShown(true);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = launch();
        idle();
        activity.findViewById(R.id.iv_camera).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CheckPermissionsDialog && dialog.isShowing());

        // The permission button closes the dialog and opens this app's details page in settings,
        // for a result with request code 100.
        dialog.findViewById(R.id.btn_camera_permission).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.aldebex.app", settings.intent.getDataString());
        assertEquals(100, settings.requestCode);
        // Returning while permissions are still denied opens a new dialog; after granting both and
        // returning with RESULT_OK, no new dialog appears.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again instanceof CheckPermissionsDialog && again.isShowing());

        again.findViewById(R.id.btn_camera_permission).performClick();
        settings = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void buttonsOpenTheirScreensWhenGranted() {
        AppPreferences.getInstance(app).setVersionCode(1);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = launch();
        idle();
        // With all three permissions granted and the version code stored, no dialog appears at
        // all.
        assertNull(ShadowDialog.getLatestDialog());
        int[] buttons = {R.id.iv_camera, R.id.iv_movies, R.id.iv_settings};
        Class<?>[] screens = {RecordVideoActivity.class, GalleryActivity.class, SettingsActivity.class};
        // getNextStartedActivity removes the intent it returns, so each pass of the loop sees only
        // the screen its own click started.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void cacheFilesAreClearedASecondAfterLaunch() throws Exception {
        // One file is put in each cache directory, so the check covers deleting a directory that
        // is not empty.
        File[] dirs = {AppDirs.getVideoCacheDir(), AppDirs.getEffectsDir(), AppDirs.getImageCacheDir()};
        for (File dir : dirs) {
            assertTrue(new File(dir, "old.mp4").createNewFile());
        }
        launch();
        // The timer runs on clock, so nothing fires until clock is advanced: at 999 ms the
        // directories remain, and the last millisecond, reaching 1000 ms, deletes all three, with
        // the IO part running at once on the immediate scheduler.
        clock.advanceTimeBy(999, TimeUnit.MILLISECONDS);
        assertTrue(dirs[0].exists());
        clock.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        for (File dir : dirs) {
            assertFalse(dir.getPath(), dir.exists());
        }
    }
}
