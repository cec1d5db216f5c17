/*
 * Defines one edit whose body is a fixed montage of the decoded sequence: windows of it are
 * repeated, reversed and effect-tagged, with an extra decoded chunk in the middle. getRanges tells
 * the render what to decode, and buildFrames receives the decoded buffers in that same order, so
 * the two methods must change together.
 */
package app.video.compress;

import java.util.ArrayList;
import java.util.List;

public class  CutEditTask extends VideoEditTask {
    /**
     * Built once per task with mode 16 and scale 1.5, then attached to chosen passes in
     * buildFrames.
     */
    private EffectMode effect;

    public CutEditTask(SourcePair source, String out, int offset, ProgressListener callback) {
        super(source, out, offset, callback);
        this.effect= new EffectMode(16,1.5f);
    }

    @Override
    FrameSequence buildFrames(List<SampleBuffer> chunks, SampleBuffer sequence) {
        // Index 3 lines up with the fourth range in getRanges, which runs from 0 to 26; if fewer
        // than four buffers are decoded, get(3) fails.
        SampleBuffer midChunk = chunks.get(3);
        FrameSequence out = new FrameSequence();
        SampleBuffer cutSequence=sequence.subList(3, 12);
        out.addAll(cutSequence);
        out.addAll(cutSequence);
        out.addAll(sequence.subList(3, 9));
        out.addAll(sequence.subList(3, 15).repeatEach(2));
        out.addAll(sequence.subList(9, 15));
        out.addAll(sequence.subList(9, 15));
        // Filtered forward passes of the 15 to 21 window alternate three times with unfiltered
        // passes of the same window reversed.
        out.addAllWithFilter(sequence.subList(15, 21), effect);
        out.addAll(sequence.subList(15, 21).reverse());
        out.addAllWithFilter(sequence.subList(15, 21), effect);
        out.addAll(sequence.subList(15, 21).reverse());
        out.addAllWithFilter(sequence.subList(15, 21), effect);
        out.addAll(sequence.subList(15, 21).reverse());
        out.addAll(sequence.subList(9, 15));
        out.addAll(sequence.subList(9, 15));
        out.addAll(sequence.subList(9, 15));

        out.addAll(sequence.takeFrom(3, 9));
        // Samples 0 to 3 are tagged EffectMode.MAX and placed between the three takeFrom passes.
        out.addAllWithFilter(sequence.subList(0,3),EffectMode.MAX);
        out.addAll(sequence.takeFrom(18,9));
        out.addAllWithFilter(sequence.subList(0,3),EffectMode.MAX);
        out.addAll(sequence.takeFrom(27,15));

        out.addAll(sequence.subList(9, 15));
        out.addAll(sequence.subList(9, 15));
        out.addAll(sequence.subList(15, 21));
        out.addAll(sequence.subList(15, 21).reverse());
        out.addAll(sequence.subList(15, 21));
        out.addAll(sequence.subList(15, 21).reverse());
        out.addAll(sequence.subList(15, 21));
        out.addAll(sequence.subList(15, 21).reverse());
        out.addAll(midChunk);
        out.addAll(sequence.subList(18, 24));
        out.addAll(sequence.subList(18, 21));
        out.addAll(sequence.subList(18, 24));
        out.addAll(sequence.subList(18, 21));
        out.addAll(sequence.subList(18, 21));
        out.addAll(sequence.subList(18, 21));
        out.addAll(sequence.subList(18, 21));
        out.addAll(sequence.subList(18, 24).repeatEach(4));
        return out;
    }

    @Override
    List<FrameRange> getRanges() {
        List<FrameRange> ranges = new ArrayList();
        ranges.add(new FrameRange(0, 22));
        // This range becomes the render's tail. By FrameRange.contains it holds no index, because
        // no i satisfies 0 <= i < 0.
        ranges.add(new FrameRange(0, 0));
        ranges.add(new FrameRange(offset, offset + 30));
        ranges.add(new FrameRange(0, 26));
        return ranges;
    }

}
