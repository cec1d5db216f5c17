/*
 * Robolectric tests of the template picking screen. setUp starts the screen through its static
 * start method from a plain activity, as a caller would. It then drains the main looper so that
 * the template RecyclerView has bound its rows. One test checks the five names, the toast for
 * tapping complete before any pick, the checked state and icon alpha of a picked template, and the
 * failure path when the source clip is absent. The other places a rendered file where the screen
 * looks for it, then checks that the file is played, copied out and handed to the share screen.
 */
package com.aldebex.app.ui.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldebex.app.R;
import com.aldebex.app.data.model.TemplateItem;
import com.aldebex.app.util.AppDirs;
import com.aldebex.app.util.TemplateList;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The screen is 480 dp wide so that all five templates are laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h470dp-mdpi")
public class SelectTemplateActivityTest {
    /**
     * Path of a clip under Robolectric's external storage directory; no test here writes it to
     * disk, and the second test only registers media metadata for it.
     */
    private final String source = new File(Environment.getExternalStorageDirectory(), "clip.mp4").getPath();
    /**
     * Every MediaPlayer created while a test runs, in creation order, so the last entry is the
     * player made most recently by the activity.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private SelectTemplateActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        // The listener is registered before the activity is built so that players made while it
        // starts are recorded too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SelectTemplateActivity.start(caller, source, 0.5f);
        // The activity is built from the intent that start() really sent, so the test also covers
        // how start() packs the source path and the 0.5f value into extras.
        activity = Robolectric.buildActivity(SelectTemplateActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // Posted work does not run under Robolectric until the looper is idled, so rows may not
        // exist until this runs.
        shadowOf(getMainLooper()).idle();
        list = (RecyclerView) activity.findViewById(R.id.template_rv);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that has not been laid out, so this
     * throws a NullPointerException for such a row instead of returning a view.
     */
    private View item(int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Polls result until it is non-null or 20 s have passed, idling the main looper and sleeping
     * 20 ms between tries so that asynchronous work can post back. It returns null on timeout,
     * which is why callers wrap it in assertNotNull.
     */
    private static <T> T await(Supplier<T> result) throws InterruptedException {
        T value = result.get();
        for (long end = System.currentTimeMillis() + 20000; value == null && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
            value = result.get();
        }
        return value;
    }

    private void media(String path) {
        // MediaInfo(5000, 0) gives a 5000 ms duration with no preparation delay. The shadow player
        // rejects a data source with no registered media info, and the retriever returns the
        // 480x272 size for a file that holds no real video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "480");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "272");
    }

    @Test
    public void listsTemplatesAndClickStartsItsTask() throws Exception {
        String[] names = {"东北玩泥巴", "迷之爱杀萌", "疯狂马里奥", "倍儿爽", "PPAP"};
        // The adapter must hold exactly these five, and each row's name text is compared in
        // adapter order.
        assertEquals(names.length, list.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) item(i, R.id.tv_template_name)).getText().toString());
        }
        activity.findViewById(R.id.iv_complete).performClick();
        // Complete is tapped before any template is picked, which must only show this toast.
        assertEquals("还没有鬼畜过视频呢~", ShadowToast.getTextOfLatestToast());

        item(2, R.id.iv_template_icon).performClick();
        shadowOf(getMainLooper()).idle();
        // After picking row 2, only that template is checked in the static TemplateList, and its
        // icon alpha is 255 while the other four stay at 128 (row 0, for example, gives false and
        // 128).
        for (int i = 0; i < names.length; i++) {
            assertEquals(i == 2, TemplateList.getTemplates().get(i).isChecked());
            assertEquals(i == 2 ? 255 : 128, ((ImageView) item(i, R.id.iv_template_icon)).getImageAlpha());
        }
        // The clip isn't there, so the task fails: the spinner goes and another template can be
        // picked.
        View spinner = activity.findViewById(R.id.progress_view);
        // The supplier yields the spinner only once the latest toast is the failure text, so await
        // keeps idling until the task has reported failure on the main thread.
        assertNotNull("task failed", await(() -> "鬼畜失败了~".equals(ShadowToast.getTextOfLatestToast()) ? spinner : null));
        assertEquals(View.GONE, spinner.getVisibility());
        // Clearing toasts makes the next await wait for a fresh toast from the second pick instead
        // of returning the old failure text at once.
        ShadowToast.reset();
        // Picking row 3 after the failure shows that the screen accepts a new pick, and any toast
        // counts as that second task finishing.
        item(3, R.id.iv_template_icon).performClick();
        assertTrue(TemplateList.getTemplates().get(3).isChecked());
        assertNotNull("task failed", await(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void renderedTemplatePlaysAndCompleteSharesACopy() throws Exception {
        // The name joins the source's base name and the template name with a dash, and the test
        // treats this file as the rendered output of template 1 for clip.mp4.
        File rendered = new File(AppDirs.getEffectsDir(), "clip-迷之爱杀萌.mp4");
        Files.write(rendered.toPath(), "rendered".getBytes());
        // Both paths need media info, because the shadow player would reject either one as a data
        // source otherwise.
        media(source);
        media(rendered.getPath());
        TextureView view = (TextureView) activity.findViewById(R.id.videoView);
        // The test calls the surface listener itself with a 480x272 SurfaceTexture so that the
        // activity has a surface to play on.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 272);

        item(1, R.id.iv_template_icon).performClick();
        shadowOf(getMainLooper()).idle();
        // The newest recorded player must point at the rendered file, not at the source, and must
        // have reached STARTED.
        ShadowMediaPlayer player = shadowOf(players.get(players.size() - 1));
        assertEquals(DataSource.toDataSource(rendered.getPath()), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        activity.findViewById(R.id.iv_complete).performClick();
        // Completing does not start the share screen at once, so await polls
        // getNextStartedActivity, which returns null until an activity is started.
        Intent share = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The copy lands in a 鬼畜Play folder under external storage with the rendered file's name,
        // and its contents must equal the 8 bytes written above.
        File copy = new File(Environment.getExternalStorageDirectory(), "鬼畜Play/clip-迷之爱杀萌.mp4");
        assertEquals(copy.getPath(), share.getStringExtra("video_path"));
        assertEquals("rendered", new String(Files.readAllBytes(copy.toPath())));
        // The template extra is a parcelable, and its name must be the picked template's name.
        assertEquals("迷之爱杀萌", ((TemplateItem) share.getParcelableExtra("template")).getName());
    }
}
