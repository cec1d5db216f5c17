/*
 * Drives the gallery screen over a MediaStoreProvider registered under the "media" authority, so
 * the screen's video query reads three fixed rows. The test waits for the list to fill, then lays
 * out the RecyclerView so its tiles exist. It then checks each tile's duration label and what a
 * tap on it does: the first tile opens the camera only with camera and audio permissions, and
 * video tiles open SelectMatterActivity only for a long enough mp4.
 */
package com.aldebex.app.ui.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aldebex.app.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /** The device's media store: three videos, not sorted; other columns read 0. */
    public static class MediaStoreProvider extends ContentProvider {
        static final List<String> COLUMNS = Arrays.asList(MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DURATION);
        /**
         * The rows are in DATE_TAKEN order 1000, 3000, 2000 and query ignores its sort argument,
         * so any newest-first order in the list is the screen's own.
         */
        static final Object[][] VIDEOS = {
                {"/sdcard/DCIM/good.mp4", "video/mp4", 1000L, 12000L},
                {"/sdcard/DCIM/short.mp4", "video/mp4", 3000L, 7500L},
                {"/sdcard/DCIM/clip.3gp", "video/3gpp", 2000L, 65000L},
        };

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Any other URI gets null, so only video queries are answered.
            if (!uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                return null;
            }
            // Output columns follow the projection order, so a cursor read by column index still
            // lines up.
            String[] columns = new String[projection.length];
            for (int i = 0; i < columns.length; i++) {
                // "0 AS orientation" is named orientation, as SQLite names it.
                columns[i] = projection[i].replaceFirst("^.* AS ", "");
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] video : VIDEOS) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : columns) {
                    // Values come from VIDEOS by the column's position in COLUMNS; a requested
                    // column that is not listed there, such as orientation, reads 0 in every row.
                    int known = COLUMNS.indexOf(column);
                    row.add(known < 0 ? 0 : video[known]);
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void listsVideosNewestFirstAndOpensOnlyLongMp4sOrTheCamera() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.album_rv);
        // Loading is asynchronous; four items means the three videos plus the camera tile at
        // position 0. The loop waits at most 10 s.
        for (long end = System.currentTimeMillis() + 10000; list.getAdapter().getItemCount() < 4
                && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Without a measure and layout the RecyclerView binds no view holders, and tile() would
        // get null from findViewHolderForAdapterPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 600);

        assertEquals(View.GONE, tile(list, 0).findViewById(R.id.tv_duration).getVisibility());
        // Newest first by DATE_TAKEN: short.mp4 (3000, 7500 ms shown as 00:07), clip.3gp (2000,
        // 65000 ms as 01:05), then good.mp4 (1000, 12000 ms as 00:12).
        assertEquals("00:07", duration(list, 1));
        assertEquals("01:05", duration(list, 2));
        assertEquals("00:12", duration(list, 3));

        // With camera denied, a tap on the camera tile only shows the permission toast; once
        // camera and audio are granted, the same tap starts RecordVideoActivity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        click(list, 0);
        assertEquals("还未获得录像或者录音权限", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        click(list, 0);
        assertEquals(RecordVideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // short.mp4 (7500 ms) is refused with the minimum-length toast and the 3gpp clip with the
        // format toast; only good.mp4 opens SelectMatterActivity, with its path as video_path.
        click(list, 1);
        assertEquals("请选择不少于7秒钟的视频!", ShadowToast.getTextOfLatestToast());
        click(list, 2);
        assertEquals("暂时不支持您选择的视频格式", ShadowToast.getTextOfLatestToast());
        click(list, 3);
        Intent selected = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectMatterActivity.class.getName(), selected.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/good.mp4", selected.getStringExtra("video_path"));
    }

    private static View tile(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String duration(RecyclerView list, int position) {
        return ((TextView) tile(list, position).findViewById(R.id.tv_duration)).getText().toString();
    }

    /**
     * Taps the tile's iv_photo view and idles, so the toast or the started intent is there to
     * check.
     */
    private static void click(RecyclerView list, int position) {
        tile(list, position).findViewById(R.id.iv_photo).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
