package app.video.compress;

import java.util.ArrayList;
import java.util.List;

/**
 * Effect edit: the working range (offset to offset + 30) is replayed in thirds, each plain pass
 * followed by an effect-marked one, then whole under the colour split and in a quick run of all
 * four effects.
 */
public class EffectEditTask extends VideoEditTask {
    // Codes drawn by OutputSurface: 1 mirrors, 8 inverts, 32 greys and 64 splits the colours.
    private final EffectMode mirror = new EffectMode(1, 0);
    private final EffectMode invert = new EffectMode(8, 0);
    private final EffectMode grey = new EffectMode(32, 0);
    private final EffectMode split = new EffectMode(64, 1.5f);

    public EffectEditTask(SourcePair source, String out, int offset, ProgressListener callback) {
        super(source, out, offset, callback);
    }

    @Override
    FrameSequence buildFrames(List<SampleBuffer> chunks, SampleBuffer sequence) {
        // Frames 0-9, 10-19 and 20-29 of the working range, so it must decode to 30 frames.
        SampleBuffer first = sequence.subList(0, 10);
        SampleBuffer second = sequence.subList(10, 20);
        SampleBuffer third = sequence.subList(20, 30);
        SampleBuffer whole = sequence.subList(0, 30);
        FrameSequence out = new FrameSequence();
        out.addAll(first);
        out.addAllWithFilter(first, mirror);
        out.addAll(second);
        out.addAllWithFilter(second, invert);
        out.addAll(third);
        out.addAllWithFilter(third, grey);
        // Forward then reversed under the split.
        out.addAllWithFilter(whole, split);
        out.addAllWithFilter(whole.reverse(), split);
        out.addAllWithFilter(third, mirror);
        out.addAllWithFilter(third, invert);
        out.addAllWithFilter(third, grey);
        out.addAllWithFilter(third, split);
        out.addAll(third);
        return out;
    }

    @Override
    List<FrameRange> getRanges() {
        List<FrameRange> ranges = new ArrayList();
        // Index 0 becomes the head, 1 the tail and 2 the working range built from offset.
        ranges.add(new FrameRange(0, 30));
        ranges.add(new FrameRange(150, 180));
        ranges.add(new FrameRange(offset, offset + 30));
        return ranges;
    }
}
