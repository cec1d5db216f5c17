/*
 * Drives the clip picker with Robolectric's media shadows. open() registers metadata and player
 * info for a file, lets SelectMatterActivity.start build its intent from a plain caller activity,
 * and starts the screen with that intent. touch() sends real touch events to the seek bar, so
 * tests pick a clip by pixel position. The first test checks what goes to compression, and the
 * second checks where the preview player seeks.
 */
package com.aldebex.app.ui.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.aldebex.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * A 1920x1080 video rotated 90: a drag on the seek bar picks the 7.5 s clip and the 1 s preview
 * loop, complete hands the clip to a VideoCompressor. The screen is 272 dp wide so the seek bar
 * is 240 px and the thumb (40 px) travels 200 px.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w272dp-h470dp-mdpi")
public class SelectMatterActivityTest {

    /** Opens the screen as the app does, for a 1920x1080 video rotated 90 of the given length. */
    private static SelectMatterActivity open(String path, int durationMs) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "2000000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // The caller only supplies the intent that start() builds; taking it from
        // getNextStartedActivity keeps the extras exactly as the app sets them.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SelectMatterActivity.start(caller, path);
        SelectMatterActivity activity = Robolectric.buildActivity(SelectMatterActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void dragPicksClipAndCompleteCompressesIt() throws Exception {
        String path = new File(Environment.getExternalStorageDirectory(), "clip.mp4").getPath();
        Application app = RuntimeEnvironment.getApplication();
        SelectMatterActivity activity = open(path, 20000);

        // The thumb starts at 0.5 (left edge 100 px); dragging it 20 px left gives 0.4: 8 s..15.5 s.
        View seekBar = activity.findViewById(R.id.seekBar);
        assertEquals(240, seekBar.getWidth());
        // Down at 120 lands on the thumb's centre (left edge 100 plus half of 40). Moving to 100
        // shifts the left edge to 80, and 80 / 200 = 0.4, so the clip starts at 0.4 × 20000 = 8000
        // ms and runs 7500 ms, to 15500 ms.
        touch(seekBar, MotionEvent.ACTION_DOWN, 120);
        touch(seekBar, MotionEvent.ACTION_MOVE, 100);
        touch(seekBar, MotionEvent.ACTION_UP, 100);

        View complete = activity.findViewById(R.id.iv_complete);
        complete.performClick();
        // Complete stays disabled while compression runs, so a second tap cannot start another
        // run.
        assertFalse(complete.isEnabled());
        // The clip isn't there, so the compressor fails: the screen says so and can be confirmed
        // again.
        for (long end = System.currentTimeMillis() + 20000; ShadowToast.getTextOfLatestToast() == null
                && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("视频处理失败~", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
        assertTrue(complete.isEnabled());
        // The first line starting with VideoCompressInfo: holds the settings sent to compression;
        // get() fails the test if no such line was logged.
        String info = ShadowLog.getLogsForTag("SelectMatterActivity").stream()
                .filter(l -> l.msg.startsWith("VideoCompressInfo: ")).findFirst().get().msg;
        // Output goes under the cache's videoCache directory with a name starting with clip-; the
        // part between that prefix and .mp4 is not checked.
        String out = new File(app.getCacheDir(), "videoCache/clip-").getPath();
        assertTrue(info, info.contains("originPath='" + path + "', resultPath='" + out));
        // Start and end are in microseconds: 8000 ms and 15500 ms times 1000. The source size and
        // rotation are passed on as read from the metadata.
        assertTrue(info, info.endsWith(".mp4', startTime=8000000, endTime=15500000, resultWidth=272, resultHeight=480,"
                + " rotationValue=90, originalWidth=1920, originalHeight=1080, bitrate=900000}"));
    }

    @Test
    public void dragNearTheEndOfAShortVideoKeepsTheLoopInsideIt() {
        final List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created, so the preview player can be read without reaching
        // into the activity.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        SelectMatterActivity activity = open(new File(Environment.getExternalStorageDirectory(), "short.mp4").getPath(), 9000);

        // 80 px right of the middle gives 0.9: the loop is the last second, 8 000-9 000 ms, and the
        // player goes to its start.
        View seekBar = activity.findViewById(R.id.seekBar);
        // Moving from the centre at 120 to 200 shifts the left edge to 180, and 180 / 200 = 0.9,
        // or 8100 ms of 9000. A one-second loop from there would run past the end, so it starts at
        // 9000 − 1000 = 8000 ms.
        touch(seekBar, MotionEvent.ACTION_DOWN, 120);
        touch(seekBar, MotionEvent.ACTION_MOVE, 200);
        touch(seekBar, MotionEvent.ACTION_UP, 200);
        shadowOf(getMainLooper()).idle();
        // The first player created is the preview, and after the drag it has been seeked to the
        // start of the loop.
        assertEquals(8000, players.get(0).getCurrentPosition());
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The event is placed at mid-height so it lands inside the bar; a false from
        // dispatchTouchEvent means the bar did not take it, which fails the test.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        assertTrue(view.dispatchTouchEvent(event));
        event.recycle();
    }
}
