/*
 * Checks VideoDecoder, VideoEncoder and CodecFactory.readMetadata against Robolectric's codec,
 * codec list and metadata shadows. Decoding should give each requested range its own SampleBuffer
 * of the frames it covers. Encoding should keep each input's filter with its output sample and
 * give it a fresh time. Metadata keys that are missing should read as zero or null.
 */
package app.video.compress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * Decoding and encoding through Robolectric's codec shadows: each registered test codec stands in
 * for the device's, turning one input byte into a 4-byte frame and one frame back into its first
 * byte.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCodecTest {
    private static final int FLEXIBLE = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;

    @After
    public void tearDown() {
        // Registered codecs live in the shadow's static tables, so clearing them keeps one test's
        // codecs from being found by the next.
        ShadowMediaCodec.clearCodecs();
    }

    private static byte[] frame(int b) {
        // Four equal bytes: what the test decoder writes per input byte and what the test encoder
        // takes per input.
        byte[] frame = new byte[4];
        Arrays.fill(frame, (byte) b);
        return frame;
    }

    private static byte[] sample(SampleBuffer buffer, int i) {
        ByteBuffer out = ByteBuffer.allocate(16);
        buffer.copySampleTo(i, out);
        // copySampleTo leaves the position after the copied bytes, so the copy holds just the
        // sample.
        return Arrays.copyOf(out.array(), out.position());
    }

    @Test
    public void decodeAddsEachFrameToEveryRangeThatContainsIt() {
        // Input buffers of one byte make the extractor shadow read one sample per byte.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1, 4,
                (in, out) -> {
                    while (in.hasRemaining()) {
                        out.put(frame(in.get()));
                    }
                }));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/clip.mp4"),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 8), new byte[]{10, 11, 12, 13, 14, 15, 16, 17});

        List<SampleBuffer> buffers = new VideoDecoder(new MediaSource("/clip.mp4"), Arrays.asList(
                new FrameRange(0, 3), new FrameRange(2, 4), new FrameRange(6, 20), new FrameRange(0, 0))).decode();

        assertEquals(4, buffers.size());
        // Frame 12 lies in both of the first two ranges and appears in each; range 6-20 stops at
        // the clip's last frame, 17; range 0-0 still gets an empty buffer, keeping buffers
        // index-aligned with the ranges.
        int[][] expected = {{10, 11, 12}, {12, 13}, {16, 17}, {}};
        for (int r = 0; r < expected.length; r++) {
            SampleBuffer buffer = buffers.get(r);
            assertEquals(expected[r].length, buffer.getSampleCount());
            for (int i = 0; i < expected[r].length; i++) {
                assertArrayEquals(frame(expected[r][i]), sample(buffer, i));
            }
            // Every buffer, even the empty one, carries the track's 16x8 size and the flexible YUV
            // colour format.
            assertEquals(16, buffer.getFormat().width);
            assertEquals(8, buffer.getFormat().height);
            assertEquals(FLEXIBLE, buffer.getFormat().colorFormat);
        }
    }

    @Test
    public void encodeKeepsEachFramesEffectWithItsSample() {
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        // Registers an AVC encoder supporting the flexible colour format under the name the shadow
        // encoder is added with next.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(avc).setIsEncoder(true).setColorFormats(new int[]{FLEXIBLE}).build())
                .build());
        ShadowMediaCodec.addEncoder("test.avc.encoder", new ShadowMediaCodec.CodecConfig(4, 1,
                (in, out) -> {
                    if (in.hasRemaining()) {
                        out.put(in.get());
                    }
                }));
        SampleBuffer raw = new SampleBuffer();
        for (int i = 0; i < 6; i++) {
            // All times are 0, so the times checked below are assigned by encode, not carried over
            // from the input.
            raw.addSample(ByteBuffer.wrap(frame(i)), 0, 0);
        }
        FrameSequence frames = new FrameSequence();
        frames.addAll(raw.subList(0, 2));
        frames.addAllWithFilter(raw.subList(2, 4), EffectMode.DOUBLE);
        // reverse yields frames 5 then 4, and frame 0 is added again with MAX, so one sample may
        // appear twice.
        frames.addAll(raw.subList(4, 6).reverse());
        frames.addAllWithFilter(raw.subList(0, 1), EffectMode.MAX);

        FrameSequence encoded = new VideoEncoder().encode(frames, new VideoParams(16, 8, FLEXIBLE));

        assertEquals(7, encoded.getSampleCount());
        // Frames 0 and 1 plain, 2 and 3 with DOUBLE, 5 and 4 reversed, then 0 with MAX.
        byte[] firstBytes = {0, 1, 2, 3, 5, 4, 0};
        for (int i = 0; i < 7; i++) {
            assertArrayEquals(new byte[]{firstBytes[i]}, sample(encoded, i));
            // The filter objects themselves are carried over, not equal copies.
            assertSame(frames.getFilter(i), encoded.getFilter(i));
            assertEquals(CodecFactory.frameTimeUs(i), encoded.getSampleTime(i));
        }
        assertEquals(MediaFormat.MIMETYPE_VIDEO_AVC, CodecFactory.getMimeType(encoded.getMediaFormat()));
    }

    @Test
    public void readMetadataTakesEachFieldFromItsKeyAndZeroWhenMissing() {
        ShadowMediaMetadataRetriever.addMetadata("/clip.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata("/clip.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata("/clip.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        ShadowMediaMetadataRetriever.addMetadata("/clip.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");

        VideoInfo info = CodecFactory.readMetadata(new MediaSource("/clip.mp4"));

        // mime and bitrate were never set, so they read as null and 0.
        assertEquals("VideoInfo{mime='null', width=1920, height=1080, duration=6000, rotation=90, bitrate=0}", info.toString());
    }
}
