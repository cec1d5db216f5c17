/*
 * Tests the record screen's two fragments, RecordVideoFragment and PlayVideoFragment, which
 * fragment() finds by tag. The setup registers a back camera with torch, a front camera with no
 * flash modes and a 720p camcorder profile for camera 0. record() taps the record button, feeds
 * the output file's metadata and player info, and idles past the 7.5 s limit until the play
 * fragment opens. Tests end with controller.pause(), which the third test shows releases a running
 * recorder.
 */
package com.aldebex.app.ui.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;

import com.aldebex.app.R;
import com.aldebex.app.ui.fragments.PlayVideoFragment;
import com.aldebex.app.ui.fragments.RecordVideoFragment;
import com.aldebex.app.util.AppDirs;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecordVideoActivityTest {

    private Camera.Parameters back;
    private Camera.Parameters front;

    @Before
    public void cameras() {
        // Butter Knife's debouncing stays off when a test ends right after a click.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        back = camera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        shadowOf(back).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        // A front camera without a flash, as on most devices.
        front = camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270, Camera.Parameters.FOCUS_MODE_FIXED);
        // Without the flash-mode list, the front camera's parameters report no supported flash
        // modes.
        front.remove("flash-mode-values");
        // Only camera 0 gets a profile, at QUALITY_720P with 1280x720 video.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(7500, CamcorderProfile.QUALITY_720P, 2, 2, 4000000, 30,
                        1280, 720, 3, 96000, 44100, 1));
    }

    /** Registers a camera; its parameters stay shared with whoever opens it later. */
    private static Camera.Parameters camera(int id, int facing, int orientation, String focusMode) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        // The camera is opened and released at once, only to get its Parameters object to
        // configure.
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFocusModes(focusMode);
        camera.release();
        return parameters;
    }

    @Test
    public void recordsThenGivesUpOrCompletes() throws Exception {
        ActivityController<RecordVideoActivity> controller = Robolectric.buildActivity(RecordVideoActivity.class).setup();
        RecordVideoActivity activity = controller.get();
        Fragment recordFragment = fragment(activity, "RecordVideoFragment");
        assertTrue(recordFragment instanceof RecordVideoFragment);

        // record returns the output path; the file is created so the give-up step can be checked
        // to delete it.
        File recorded = new File(record(activity, recordFragment));
        assertTrue(recorded.createNewFile());
        PlayVideoFragment play = (PlayVideoFragment) fragment(activity, "PlayVideoFragment");
        // Fitted inside 320x470 by the video's shown size, 720x1280.
        SurfaceView playView = (SurfaceView) play.getView().findViewById(R.id.playView);
        // 720x1280 fitted inside 320x470 is bound by height: 720 × 470 / 1280 = 264.4, kept as
        // 264.
        assertEquals(264, playView.getLayoutParams().width);
        assertEquals(470, playView.getLayoutParams().height);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(playView).getFakeSurfaceHolder();
        // surfaceCreated is sent by hand to every registered callback to start playback; the pause
        // icon then shows the video is playing.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(getMainLooper()).idle();
        ImageView playButton = (ImageView) play.getView().findViewById(R.id.iv_play);
        assertEquals(R.drawable.ic_record_pause, shadowOf(playButton.getDrawable()).getCreatedFromResId());
        // back from the background, the surface is new: the first player goes
        MediaPlayer first = ReflectionHelpers.getField(play, "mediaPlayer");
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // Going back asks for confirmation; the positive button deletes the recorded file, removes
        // the play fragment and puts a new RecordVideoFragment in its place.
        click(play.getView(), R.id.iv_back_record);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(recorded.exists());
        assertNull(fragment(activity, "PlayVideoFragment"));
        Fragment newRecordFragment = fragment(activity, "RecordVideoFragment");
        assertNotSame(recordFragment, newRecordFragment);

        String path = record(activity, newRecordFragment);
        // Complete starts SelectMatterActivity with the new recording's path and finishes this
        // screen.
        click(fragment(activity, "PlayVideoFragment").getView(), R.id.iv_record_complete);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectMatterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getStringExtra("video_path"));
        assertTrue(activity.isFinishing());
        controller.pause();
    }

    @Test
    public void camerasFollowDisplayRotationAndFlashFallsBackToOffWithoutTorch() {
        // The display is turned 90 before setup. The back camera (sensor 90) and the front camera
        // (sensor 270) both end at rotation 0: 90 − 90 = 0 for the back, and 270 + 90 = 360, which
        // wraps to 0, for the front.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        ActivityController<RecordVideoActivity> controller = Robolectric.buildActivity(RecordVideoActivity.class).setup();
        View view = fragment(controller.get(), "RecordVideoFragment").getView();
        assertEquals(0, shadowOf(back).getRotation());
        click(view, R.id.iv_flash_mode);
        // The back camera supports torch, so the flash button turns it on.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getFlashMode());

        click(view, R.id.iv_switch_camera);
        assertEquals(0, shadowOf(front).getRotation());
        // The front camera lists no flash modes, so its flash stays off; switching back leaves the
        // back camera off as well rather than restoring torch.
        click(view, R.id.iv_flash_mode);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, front.getFlashMode());
        click(view, R.id.iv_switch_camera);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, back.getFlashMode());
        controller.pause();
    }

    @Test
    public void pausingWhileRecordingEndsTheRecording() {
        ActivityController<RecordVideoActivity> controller = Robolectric.buildActivity(RecordVideoActivity.class).setup();
        Fragment recordFragment = fragment(controller.get(), "RecordVideoFragment");
        // A tap on the record button starts a recording, and pausing in the middle of it must
        // release the recorder.
        click(recordFragment.getView(), R.id.record_progress_view);
        MediaRecorder recorder = ReflectionHelpers.getField(recordFragment, "mediaRecorder");
        controller.pause();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        // the recording's timer is gone with it
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertNull(ReflectionHelpers.getField(recordFragment, "mediaRecorder"));
    }

    /** A recorder that the device can't prepare: its prepare() throws an IOException. */
    @Implements(MediaRecorder.class)
    public static class UnpreparedRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            // IOException is checked and prepare() declares no exceptions here, so raise() throws
            // it unchecked: the cast to E is erased at run time, and the caller receives the
            // IOException itself.
            UnpreparedRecorder.<RuntimeException>raise(new IOException("no recorder"));
        }

        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void raise(Throwable e) throws E {
            throw (E) e;
        }
    }

    @Test
    @Config(shadows = UnpreparedRecorder.class)
    public void aRecordingThatCanNotStartLeavesTheButtonUsable() {
        ActivityController<RecordVideoActivity> controller = Robolectric.buildActivity(RecordVideoActivity.class).setup();
        View view = fragment(controller.get(), "RecordVideoFragment").getView();
        // With prepare() failing, the tap must leave the record button clickable so the user can
        // try again.
        click(view, R.id.record_progress_view);
        assertTrue(view.findViewById(R.id.record_progress_view).isClickable());
        controller.pause();
    }

    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        // Idles after the click so posted work, such as fragment swaps and dialogs, finishes
        // before anything is checked.
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the record button, checks the recorder runs and lets the 7.5 s run out; returns its path. */
    private static String record(RecordVideoActivity activity, Fragment recordFragment) {
        click(recordFragment.getView(), R.id.record_progress_view);
        MediaRecorder recorder = ReflectionHelpers.getField(recordFragment, "mediaRecorder");
        // Recording must be under way right away, writing into the app's video cache directory.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        String path = shadowOf(recorder).getOutputPath();
        assertEquals(AppDirs.getVideoCacheDir(), new File(path).getParentFile());
        // Metadata read back for this path: a 1280x720 video rotated 90, so it shows as 720x1280,
        // and 7500 ms long for the player.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(7500, 0));

        // 7 s is before the 7.5 s end, so there is no play fragment yet; 2 more seconds, 9 s in
        // all, pass the end, and the play fragment opens with this path.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(fragment(activity, "PlayVideoFragment"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(path, fragment(activity, "PlayVideoFragment").getArguments().getString("video_path"));
        return path;
    }

    private static Fragment fragment(RecordVideoActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
