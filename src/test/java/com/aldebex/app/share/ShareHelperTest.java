package com.aldebex.app.share;

import android.graphics.Bitmap;

import com.aldebex.app.data.remote.request.AddVideoRequest;
import com.bilibili.socialize.share.core.g;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.adapter.rxjava.HttpException;
import standin.ApiStandIn;

import static android.media.MediaMetadataRetriever.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aVideoThatWasNeverUploadedIsNotPublished() throws Exception {
        File folder = tmp.newFolder();
        String missing = new File(tmp.getRoot(), "gone.mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(missing, METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(missing, METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(missing, METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(missing, 1000000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        AddVideoRequest request = new AddVideoRequest();
        request.setResource("gone.mp4");
        request.setCover("gone.jpg");
        AtomicReference<Object> result = new AtomicReference<>();
        ApiStandIn server = ApiStandIn.start(Integer.getInteger("http.proxyPort"), folder);
        try {
            ShareHelper.getInstance().publishVideo(RuntimeEnvironment.getApplication(), missing, request)
                    .subscribe(result::set, result::set);
            long end = System.currentTimeMillis() + 20000;
            while (result.get() == null && System.currentTimeMillis() < end) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(50);
            }
        } finally {
            server.stop();
        }
        assertEquals(404, ((HttpException) result.get()).code());
        assertTrue(new File(folder, "gone.jpg").isFile());
        assertFalse(new File(folder, "videos.jsonl").exists());
    }

    @Test
    public void titlesFollowTypeAndPlatform() {
        ShareHelper helper = ShareHelper.getInstance();
        String url = "http://api.video.example/v/a.mp4";
        assertEquals("这碗鬼畜的风油精在下先干为敬！", helper.buildShareContent(ShareType.VIDEO, g.SINA, url, "a.jpg").content);
        assertEquals("这碗鬼畜的风油精在下先干为敬！", helper.buildShareContent(ShareType.VIDEO, g.QZONE, url, "a.jpg").content);
        assertEquals("一言不合就发病！来啊，互相伤害啊", helper.buildShareContent(ShareType.VIDEO, g.QQ, url, "a.jpg").content);
        assertEquals("天若有情天亦老，来段鬼畜好不好？", helper.buildShareContent(ShareType.APP, g.WEIXIN, url, null).content);
    }
}
