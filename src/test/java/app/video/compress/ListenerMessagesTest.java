/*
 * Checks the order of listener calls from a failing edit task and a failing compressor, followed
 * by finish and progress messages sent straight to each one's private handler. Each listener
 * appends a label to calls. The main looper is idled once, so every queued message is delivered in
 * the order it was posted.
 */
package app.video.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The tasks' handlers turn their messages into listener calls on the main looper. A source with no
 * video track makes run() fail; finishing needs the device's EGL, so those messages are sent to
 * the handler directly.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenerMessagesTest {
    private final List<String> calls = new ArrayList<>();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void editTaskReportsStartErrorAndFinishWithPath() throws Exception {
        // What an earlier step may have written goes with the failure.
        File out = folder.newFile("out.mp4");
        // Created beside out, with the name the task gives its video without audio; both files
        // exist before run.
        File silent = folder.newFile("out_without_audio.map4");
        VideoEditTask task = new SpeedSequence(new SourcePair(new MediaSource("/no-video.mp4"), null), out.getPath(), 0,
                new VideoEditTask.ProgressListener() {
                    public void onStart() {
                        calls.add("start");
                    }

                    public void onFinish(String outputPath) {
                        calls.add("finish " + outputPath);
                    }

                    public void onError(Throwable error) {
                        calls.add("error");
                    }
                });
        // run executes on the test thread, yet its start and error calls only arrive when the main
        // looper is idled below.
        task.run();
        Handler handler = ReflectionHelpers.getField(task, "handler");
        // What 1 with arg1 2 and a path as obj is delivered as onFinish with that path.
        handler.obtainMessage(1, 2, 0, "/out.mp4").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("start", "error", "finish /out.mp4"), calls);
        // The failure deleted both files that existed before it.
        assertFalse(out.exists() || silent.exists());
    }

    @Test
    public void compressorReportsStartErrorProgressAndFinish() {
        VideoCompressor compressor = new VideoCompressor(new MediaSource("/no-video.mp4"), "/out.mp4", new VideoCompressInfo());
        compressor.setListener(new VideoCompressor.CompressListener() {
            public void onStart() {
                calls.add("start");
            }

            public void onProgress(float percent) {
                calls.add("progress " + percent);
            }

            public void onError(Throwable th) {
                calls.add("error");
            }

            public void onFinish() {
                calls.add("finish");
            }

            public void onCanceled() {
                calls.add("canceled");
            }
        });
        compressor.run();
        // The handler is a private field read by reflection; messages sent through it reach the
        // same listener.
        Handler handler = ReflectionHelpers.getField(compressor, "handler");
        // Progress is encoded frames over 180.
        handler.obtainMessage(4, 90, 0).sendToTarget();
        // What 2 becomes onFinish, which takes no arguments.
        handler.obtainMessage(2).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("start", "error", "progress 0.5", "finish"), calls);
    }
}
