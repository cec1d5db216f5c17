/*
 * Robolectric tests of the share screen. Before each test an ApiStandIn server starts on the port
 * named by the http.proxyPort system property, and it stops after the test. The server stores what
 * it receives in a per-test folder. open() registers metadata and a middle frame for a video path,
 * then starts the screen as a caller would. The tests cover copy-link upload and reuse, a failed
 * upload, a platform picked in the app share dialog, and the looping full-screen preview, reading
 * toasts, dialogs and the clipboard back through shadows.
 */
package com.aldebex.app.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.aldebex.app.R;
import com.aldebex.app.ui.dialog.ShareAppDialog;
import com.aldebex.app.ui.fragments.VideoPreviewFragment;
import com.aldebex.app.util.TemplateList;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import standin.ApiStandIn;

import static android.media.MediaMetadataRetriever.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File folder;
    private ApiStandIn server;
    /**
     * Read after shares to see what the copy actions put on the clipboard, and checked for no clip
     * where nothing should be copied.
     */
    private final ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);

    @Before
    public void startServer() throws Exception {
        // A new folder per test means its file count starts at zero, which the app-dialog test
        // relies on when it expects 0 stored files.
        folder = tmp.newFolder();
        server = ApiStandIn.start(Integer.getInteger("http.proxyPort"), folder);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the screen as the app does, for a 320x240, 2 s video with a frame at its middle. */
    private ShareActivity open(String path) {
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_ROTATION, "0");
        // The frame sits at 1,000,000 µs, which is 1 s and the middle of the 2000 ms duration
        // registered above.
        ShadowMediaMetadataRetriever.addFrame(path, 1000000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.start(caller, path, TemplateList.getTemplates().get(0));
        return Robolectric.buildActivity(ShareActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    @Test
    public void copyLinkUploadsOnceThenSharesTheStoredUrl() throws Exception {
        File video = new File(tmp.newFolder(), "out.mp4");
        // A real video is copied so that the upload carries actual bytes to compare, and the
        // relative path needs the working directory to be the module root.
        Files.copy(Paths.get("src/main/res/raw/intro.mp4"), video.toPath());
        ShareActivity activity = open(video.getPath());

        activity.findViewById(R.id.btn_copy_link).performClick();
        // The first copy-link tap opens a confirmation AlertDialog, identified here by its title
        // text, before anything is uploaded.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("上传并分享", ((TextView) confirm.findViewById(R.id.alertTitle)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        long end = System.currentTimeMillis() + 20000;
        // The upload finishes asynchronously, so the loop idles and sleeps in 50 ms steps for up
        // to 20 s until a clip appears; on timeout, the file reads below fail instead.
        while (!clipboard.hasPrimaryClip() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The server writes one JSON request per line to videos.jsonl, so exactly one line means
        // exactly one upload.
        List<String> videos = Files.readAllLines(new File(folder, "videos.jsonl").toPath());
        assertEquals(1, videos.size());
        JsonObject request = new JsonParser().parse(videos.get(0)).getAsJsonObject();
        String resource = request.get("resource").getAsString();
        // resource names the stored video file, which must equal the uploaded file byte for byte,
        // and cover must name a non-empty file.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(folder, resource).toPath()));
        assertTrue(new File(folder, request.get("cover").getAsString()).length() > 0);
        // Width 320 comes from the registered metadata, and duration 2 is the 2000 ms metadata
        // counted in seconds.
        assertEquals(320, request.get("width").getAsInt());
        assertEquals(2, request.get("duration").getAsInt());
        // The copied text ends with a link whose last part is the stored resource name, which
        // later shares must reuse.
        assertEquals("一言不合就发病！来啊，互相伤害啊 http://api.video.example/v/" + resource,
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("分享成功.", ShadowToast.getTextOfLatestToast());

        // a second share reuses the uploaded video: no confirmation, no upload; WeChat's app gets it
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ShareActivity");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(wechat);
        // The app's package manager needs an activity with a SEND text/plain filter in the
        // com.tencent.mm package; otherwise the share intent would not resolve and the share would
        // fail.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(wechat, send);
        // Counting stored entries before the share, then comparing that count and the number of
        // videos.jsonl lines afterwards, is how the test sees that nothing new reached the server.
        int stored = folder.list().length;
        ShadowToast.reset();
        activity.findViewById(R.id.btn_share_wechat).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("分享成功.", ShadowToast.getTextOfLatestToast());
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", shared.getPackage());
        assertEquals("一言不合就发病！来啊，互相伤害啊 http://api.video.example/v/" + resource,
                shared.getStringExtra(Intent.EXTRA_TEXT));
        // This fails if a new confirmation AlertDialog became the latest dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(stored, folder.list().length);
        assertEquals(1, Files.readAllLines(new File(folder, "videos.jsonl").toPath()).size());

        // Weibo's app is missing: the share fails and nothing is started
        activity.findViewById(R.id.btn_share_weibo).performClick();
        shadowOf(getMainLooper()).idle();
        // No activity matches the com.sina.weibo package, so ShareClient.share reports the error
        // through its listener before starting anything, and the failure toast replaces the
        // success one.
        assertEquals("分享失败.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedUploadClosesTheProgressAndSaysSo() throws Exception {
        // The path names a file that is never created, so the upload cannot read the video.
        ShareActivity activity = open(new File(tmp.getRoot(), "gone.mp4").getPath());
        activity.findViewById(R.id.btn_copy_link).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog shown after confirming is the upload progress, which must be showing before
        // the wait and closed after it.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        long end = System.currentTimeMillis() + 20000;
        // No toast has been shown yet in this test, so waiting for any toast is enough to catch
        // the upload's result.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("上传失败.", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertFalse(clipboard.hasPrimaryClip());
    }

    @Test
    public void appShareDialogPositionPicksThePlatform() {
        ShareActivity activity = open(new File(tmp.getRoot(), "out.mp4").getPath());
        activity.findViewById(R.id.btn_share_app).performClick();
        ShareAppDialog dialog = (ShareAppDialog) ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.gv_social_media);
        // The view, position and id all point at the sixth entry of the grid; that entry copies
        // invitation text to the clipboard, closes the dialog and uploads nothing, as the empty
        // folder shows.
        grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
        shadowOf(getMainLooper()).idle();
        assertEquals("天若有情天亦老，来段鬼畜好不好？ http://app.mi.com/details?id=com.aldebex.app",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(dialog.isShowing());
        assertEquals(0, folder.list().length);
    }

    @Test
    public void previewContainerOpensTheVideoFullScreenOnALoop() throws Exception {
        String path = new File(tmp.getRoot(), "out.mp4").getPath();
        // The 2000 ms media info lets the shadow player accept this path, including for the player
        // prepared below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShareActivity activity = open(path);
        // Tapping the preview container adds a VideoPreviewFragment under the tag video_preview,
        // whose VideoView is given the same path.
        activity.findViewById(R.id.videoViewContainer).performClick();
        shadowOf(getMainLooper()).idle();
        VideoPreviewFragment preview = (VideoPreviewFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("video_preview");
        VideoView video = (VideoView) preview.getView().findViewById(R.id.videoView);
        assertEquals(path, shadowOf(video).getVideoPath());
        // The test prepares its own player and hands it to the VideoView's prepared listener,
        // which must make it loop and start it.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping() && player.isPlaying());
    }
}
