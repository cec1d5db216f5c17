/*
 * Checks that MediaMerger copies the video track and then the sound's audio up to the last video
 * time, and that its failures are thrown to the caller. TimedExtractor gives the shadow extractor
 * sample times, so the cut-off can be tested. addTrack registers one-track sources with the step
 * between their samples. Reading the output file back gives the samples in the order they were
 * written.
 */
package app.video.compress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.aldebex.app.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * MediaMerger on Robolectric's extractor and muxer shadows; the muxer shadow writes the bytes of
 * every sample it is given, in order, to the output file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaMergerTest.TimedExtractor.class)
public class MediaMergerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Adds sample times to the extractor shadow: samples are one byte each, and sample n of the
     * source's track is at n times its "step-us". As on a device, each read writes from the start of
     * the buffer.
     */
    @Implements(MediaExtractor.class)
    public static class TimedExtractor extends ShadowMediaExtractor {
        /**
         * Index of the current sample in this extractor, so the first sample is at time 0 and each
         * advance moves one step.
         */
        private int sample;

        @Implementation
        protected boolean advance() {
            sample++;
            return super.advance();
        }

        @Implementation
        protected long getSampleTime() {
            // Track 0 is read because every source registered here has exactly one track.
            return sample * getTrackFormat(0).getLong("step-us");
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            buffer.clear();
            return super.readSampleData(buffer, offset);
        }
    }

    private static void addTrack(String path, MediaFormat format, long stepUs, byte[] samples) {
        // One-byte input buffers make each byte one sample; step-us is stored in the format for
        // TimedExtractor to read.
        format.setInteger("max-input-size", 1);
        format.setLong("step-us", stepUs);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, samples);
    }

    @Test
    public void audioStopsAtTheLastVideoSampleTime() throws Exception {
        // Video samples at 0 to 99999 us; audio every 20000 us, so audio at 100000 us and later is
        // cut.
        addTrack("/video.mp4", MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 16), 33333, new byte[]{1, 2, 3, 4});
        // The template's sound is read from R.raw as the app passes it; its descriptor is the track.
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(FileDescriptor fd, long offset) {
                // Every descriptor maps to the data source "raw sound", so opening the raw
                // resource finds the audio track registered next.
                return "raw sound";
            }
        });
        addTrack("raw sound", MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), 20000,
                new byte[]{11, 12, 13, 14, 15, 16, 17});
        File out = new File(folder.getRoot(), "out.mp4");

        new MediaMerger().merge("/video.mp4", new MediaSource(RuntimeEnvironment.getApplication(), R.raw.ppap), out.getPath());

        // All four video samples come first, then the five audio samples at 0 to 80000 us.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 11, 12, 13, 14, 15}, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void failuresReachTheCaller() {
        addTrack("/video.mp4", MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 16), 33333, new byte[]{1});
        try {
            // The folder none does not exist, so the output cannot be created.
            new MediaMerger().merge("/video.mp4", new MediaSource("/video.mp4"), new File(folder.getRoot(), "none/out.mp4").getPath());
            fail("merged into a missing folder");
        } catch (RuntimeException e) {
            // The cause's text is the assertion message, so an unexpected cause shows in the
            // failure.
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof IOException);
        }
        // A sound without an audio track fails before the muxer starts: that error comes out, not
        // the one of stopping a muxer that never started.
        try {
            // The sound is the video file itself, which has a video track and no audio track.
            new MediaMerger().merge("/video.mp4", new MediaSource("/video.mp4"), new File(folder.getRoot(), "out.mp4").getPath());
            fail("merged a sound without audio");
        } catch (IndexOutOfBoundsException expected) {
        }
    }
}
