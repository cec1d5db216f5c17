/*
 * Publishes videos through ShareHelper to an ApiStandIn server started for each call, and checks
 * the share texts per share type and platform. publish registers the video's metadata, subscribes
 * to the result and pumps the main looper until a value or an error arrives. The tests then
 * inspect what the server left in its folder.
 */
package com.aldebex.app.share;

import android.graphics.Bitmap;

import com.aldebex.app.data.remote.request.AddVideoRequest;
import com.bilibili.socialize.share.core.SharePlatform;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicReference;

import standin.ApiStandIn;

import static android.media.MediaMetadataRetriever.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Publishes a 2 s video at path as name.mp4 with cover name.jpg; returns the url or the error. */
    private static Object publish(File folder, String path, String name) throws Exception {
        // Metadata is keyed by path, so these reads work whether or not a file exists there.
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, "2000");
        AddVideoRequest request = new AddVideoRequest();
        request.setResource(name + ".mp4");
        request.setCover(name + ".jpg");
        AtomicReference<Object> result = new AtomicReference<>();
        // The server listens on the port given by the http.proxyPort system property and keeps
        // what it receives in folder.
        ApiStandIn server = ApiStandIn.start(Integer.getInteger("http.proxyPort"), folder);
        try {
            ShareHelper.getInstance().publishVideo(RuntimeEnvironment.getApplication(), path, request)
                    .subscribe(result::set, result::set);
            long end = System.currentTimeMillis() + 20000;
            // Polls for up to 20 s, idling so work posted to the main looper runs and sleeping to
            // give background work time; a timeout leaves null.
            while (result.get() == null && System.currentTimeMillis() < end) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(50);
            }
        } finally {
            // Stopped in finally, so a failure or timeout still frees the port.
            server.stop();
        }
        return result.get();
    }

    @Test
    public void onlyAnUploadedVideoIsPublishedWithOrWithoutItsCover() throws Exception {
        File folder = tmp.newFolder();
        String missing = new File(tmp.getRoot(), "gone.mp4").getPath();
        // gone.mp4 is never created; only a frame at 1 s is registered for it, which is enough for
        // a cover.
        ShadowMediaMetadataRetriever.addFrame(missing, 1000000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        Object failed = publish(folder, missing, "gone");
        assertEquals("video upload failed", ((IOException) failed).getMessage());
        // The cover was uploaded even though the video upload then failed, and nothing was
        // recorded in videos.jsonl.
        assertTrue(new File(folder, "gone.jpg").isFile());
        assertFalse(new File(folder, "videos.jsonl").exists());

        // no frame of this video can be decoded for its cover
        File video = tmp.newFile("clip.mp4");
        Files.copy(Paths.get("src/main/res/raw/intro.mp4"), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertEquals("http://api.video.example/v/clip.mp4", publish(folder, video.getPath(), "clip"));
        // The server's copy matches the source byte for byte.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(folder, "clip.mp4").toPath()));
    }

    @Test
    public void titlesFollowTypeAndPlatform() {
        ShareHelper helper = ShareHelper.getInstance();
        String url = "http://api.video.example/v/a.mp4";
        // Two platforms share one video title and a third gets another; the app share has its own
        // title and needs no cover.
        assertEquals("这碗鬼畜的风油精在下先干为敬！", helper.buildShareContent(ShareType.VIDEO, SharePlatform.SINA, url, "a.jpg").content);
        assertEquals("这碗鬼畜的风油精在下先干为敬！", helper.buildShareContent(ShareType.VIDEO, SharePlatform.QZONE, url, "a.jpg").content);
        assertEquals("一言不合就发病！来啊，互相伤害啊", helper.buildShareContent(ShareType.VIDEO, SharePlatform.QQ, url, "a.jpg").content);
        assertEquals("天若有情天亦老，来段鬼畜好不好？", helper.buildShareContent(ShareType.APP, SharePlatform.WEIXIN, url, null).content);
    }
}
