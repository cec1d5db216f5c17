/*
 * Runs each edit template against a synthetic clip through Robolectric's codec and extractor
 * shadows and checks the frame sequence it builds. The decoder passes each one-byte sample
 * through, so a decoded frame's only byte is its frame number. build compares the template's
 * ranges first, then decodes them and hands the chunks to buildFrames, plus the third chunk again,
 * the one starting at the offset. Then it checks count and effect runs. frame and runs read the
 * result back for the assertions.
 */
package app.video.compress;

import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * Each template's ranges decoded by VideoDecoder from a synthetic 180-frame clip whose frame i is
 * the byte i, then rebuilt by the task's buildFrames. Effects are written as runs "mode x count".
 */
@RunWith(RobolectricTestRunner.class)
public class EditTasksTest {
    private static final String CLIP = "/clip180.mp4";
    /**
     * Each template's third range begins at this frame, so its frames read back as OFFSET plus
     * their place in that range.
     */
    private static final int OFFSET = 40;

    @Before
    public void setUp() {
        // One-byte input and output buffers with a copying codec keep every frame one byte long.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1, 1, (in, out) -> out.put(in)));
        byte[] clip = new byte[180];
        for (int i = 0; i < clip.length; i++) {
            clip[i] = (byte) i;
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(CLIP), MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 16), clip);
    }

    private static SourcePair source() {
        return new SourcePair(new MediaSource(CLIP), null);
    }

    static String runs(FrameSequence frames) {
        StringBuilder s = new StringBuilder();
        int start = 0;
        for (int i = 1; i <= frames.getSampleCount(); i++) {
            // Testing i against the count first ends the last run without reading a filter past
            // the end; modes 0, 0, 4 give "0x2 4x1", and an empty sequence gives an empty string.
            if (i == frames.getSampleCount() || frames.getFilter(i).getMode() != frames.getFilter(start).getMode()) {
                s.append(frames.getFilter(start).getMode()).append('x').append(i - start).append(' ');
                start = i;
            }
        }
        return s.toString().trim();
    }

    static int frame(SampleBuffer buffer, int i) {
        ByteBuffer b = ByteBuffer.allocate(1);
        buffer.copySampleTo(i, b);
        // Masking with 0xff reads the byte unsigned, so frames 128 to 179 come back as themselves
        // and not as negatives.
        return b.get(0) & 0xff;
    }

    private static FrameSequence build(VideoEditTask task, String ranges, int count, String runs) {
        StringBuilder r = new StringBuilder();
        for (FrameRange range : task.getRanges()) {
            r.append(range.start).append('-').append(range.end).append(' ');
        }
        assertEquals(ranges, r.toString().trim());
        List<SampleBuffer> chunks = new VideoDecoder(new MediaSource(CLIP), task.getRanges()).decode();
        // The third chunk, the one starting at OFFSET, is passed a second time as buildFrames'
        // second argument.
        FrameSequence out = task.buildFrames(chunks, chunks.get(2));
        assertEquals(count, out.getSampleCount());
        assertEquals(runs, runs(out));
        return out;
    }

    @Test
    public void effectTaskFollowsEachPlainThirdWithAnEffectPass() {
        FrameSequence out = build(new EffectEditTask(source(), "/o.mp4", OFFSET, null), "0-30 150-180 40-70", 170,
                "0x10 1x10 0x10 8x10 0x10 32x10 64x60 1x10 8x10 32x10 64x10 0x10");
        // Sample 20 opens the second plain run and holds OFFSET + 10; sample 90 holds OFFSET + 29,
        // the last frame of range 40-70, whose end is exclusive.
        assertEquals(OFFSET + 10, frame(out, 20));
        assertEquals(OFFSET + 29, frame(out, 90));
    }

    @Test
    public void highlightTaskMarksSlowdownAndDoublePasses() {
        FrameSequence out = build(new HighlightEditTask(source(), "/o.mp4", OFFSET, null), "0-25 90-180 40-70", 216,
                "0x15 16x15 2x6 0x6 2x6 0x15 16x15 0x45 16x15 2x6 0x6 2x6 0x60");
        // Sample 30, where the first run of mode 2 starts, holds OFFSET + 15.
        assertEquals(OFFSET + 15, frame(out, 30));
    }

    @Test
    public void trimTaskInsertsItsTwoExtraRangesWhole() {
        FrameSequence out = build(new TrimEditTask(source(), "/o.mp4", OFFSET, null), "0-34 165-180 40-70 45-50 66-81", 197,
                "0x155 2x3 0x3 2x3 0x21 2x3 0x3 2x3 0x3");
        // Samples 93 and 167 hold the first frames of the fourth and fifth ranges, 45 and 66.
        assertEquals(45, frame(out, 93));
        assertEquals(66, frame(out, 167));
        // From frame 98, six passes over frames 0-8: forward, reversed, forward, and so on.
        for (int pass = 0; pass < 6; pass++) {
            // Pass 1, for example, starts at sample 107 and, being reversed, holds OFFSET + 8,
            // frame 48.
            assertEquals(OFFSET + pass % 2 * 8, frame(out, 98 + 9 * pass));
        }
    }

    @Test
    public void cutTaskPlacesMaxFramesAndTheFourthRange() {
        FrameSequence out = build(new CutEditTask(source(), "/o.mp4", OFFSET, null), "0-22 0-0 40-70 0-26", 278,
                "0x60 16x6 0x6 16x6 0x6 16x6 0x33 128x3 0x9 128x3 0x140");
        // The empty 0-0 range adds no frames; sample 123, the first of mode 128, holds OFFSET, and
        // samples 201 to 226 are the fourth range, frames 0 to 25.
        assertEquals(OFFSET, frame(out, 123));
        assertEquals(0, frame(out, 201));
        assertEquals(25, frame(out, 226));
    }

    @Test
    public void speedTaskSkipsFramesToSpeedUpAndRepeatsThemToSlowDown() {
        // Every sample keeps mode 0: speed changes which frames appear, not their filter.
        FrameSequence out = build(new SpeedSequence(source(), "/o.mp4", OFFSET, null), "0-30 150-180 40-70", 210, "0x210");
        int[] at = {31, 46, 56, 57, 88, 130};
        int[] expected = {2, 3, 0, 1, 16, 28};
        for (int i = 0; i < at.length; i++) {
            // Samples 56 and 57 read OFFSET and OFFSET + 1 after sample 46 read OFFSET + 3, so the
            // range's start is shown more than once.
            assertEquals(OFFSET + expected[i], frame(out, at[i]));
        }
    }

    @Test
    public void appendAllKeepsEachFrameWithItsFilter() {
        // Only chunks 0 and 1 are used, the ranges 0-25 and 90-180, so they start at frames 0 and
        // 90 whatever the offset.
        List<SampleBuffer> chunks = new VideoDecoder(new MediaSource(CLIP), new HighlightEditTask(source(), "/o.mp4", 0, null).getRanges()).decode();
        FrameSequence middle = new FrameSequence();
        middle.addAllWithFilter(chunks.get(0).subList(0, 2), EffectMode.QUAD);
        middle.addAll(chunks.get(0).subList(2, 4));
        FrameSequence all = new FrameSequence();
        all.addAll(chunks.get(1).subList(0, 1));
        // appendAll carries middle's frames with their own filters, QUAD on the first two and none
        // on the next two, giving runs 4x2 then 0x2.
        all.appendAll(middle);
        all.addAllWithFilter(chunks.get(1).subList(1, 2), EffectMode.MAX);

        assertEquals("0x1 4x2 0x2 128x1", runs(all));
        int[] expected = {90, 0, 1, 2, 3, 91};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], frame(all, i));
        }
    }
}
