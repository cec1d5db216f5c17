/*
 * Defines an edit built from three windows of the decoded sequence (A is 0 to 9, B is 18 to 21, C
 * is 21 to 24) plus two extra decoded chunks. The body runs A four times, then B four times, then
 * A followed by two B three times, then secondChunk. After that come A forward and reversed three
 * times, five C passes alternating plain and DOUBLE, thirdChunk, and the C run again.
 */
package app.video.compress;

import java.util.ArrayList;
import java.util.List;

public class TrimEditTask extends VideoEditTask {
    public TrimEditTask(SourcePair source, String out, int offset, ProgressListener callback) {
        super(source, out, offset, callback);
    }

    @Override
    FrameSequence buildFrames(List<SampleBuffer> chunks, SampleBuffer sequence) {
        // Indexes 3 and 4 line up with the ranges (45, 50) and (66, 81) in getRanges, so the
        // decoded list needs at least five entries.
        SampleBuffer secondChunk = chunks.get(3);
        SampleBuffer thirdChunk = chunks.get(4);
        SampleBuffer firstChunkA = sequence.subList(0, 9);
        SampleBuffer firstChunkB = sequence.subList(18, 21);
        SampleBuffer firstChunkC = sequence.subList(21, 24);
        FrameSequence out = new FrameSequence();
        out.addAll(firstChunkA);
        out.addAll(firstChunkA);
        out.addAll(firstChunkA);
        out.addAll(firstChunkA);
        out.addAll(firstChunkB);
        out.addAll(firstChunkB);
        out.addAll(firstChunkB);
        out.addAll(firstChunkB);
        out.addAll(firstChunkA);
        out.addAll(firstChunkB);
        out.addAll(firstChunkB);
        out.addAll(firstChunkA);
        out.addAll(firstChunkB);
        out.addAll(firstChunkB);
        out.addAll(firstChunkA);
        out.addAll(firstChunkB);
        out.addAll(firstChunkB);
        out.addAll(secondChunk);
        out.addAll(firstChunkA);
        out.addAll(firstChunkA.reverse());
        out.addAll(firstChunkA);
        out.addAll(firstChunkA.reverse());
        out.addAll(firstChunkA);
        out.addAll(firstChunkA.reverse());
        out.addAll(firstChunkC);
        out.addAllWithFilter(firstChunkC, EffectMode.DOUBLE);
        out.addAll(firstChunkC);
        out.addAllWithFilter(firstChunkC, EffectMode.DOUBLE);
        out.addAll(firstChunkC);
        out.addAll(thirdChunk);
        out.addAll(firstChunkC);
        out.addAllWithFilter(firstChunkC, EffectMode.DOUBLE);
        out.addAll(firstChunkC);
        out.addAllWithFilter(firstChunkC, EffectMode.DOUBLE);
        out.addAll(firstChunkC);
        return out;
    }

    @Override
    List<FrameRange> getRanges() {
        List<FrameRange> ranges = new ArrayList();
        // Order matters: the render takes index 0 as head, 1 as tail and 2 as the sequence passed
        // to buildFrames.
        ranges.add(new FrameRange(0, 34));
        ranges.add(new FrameRange(165, 180));
        ranges.add(new FrameRange(offset, offset + 30));
        ranges.add(new FrameRange(45, 50));
        ranges.add(new FrameRange(66, 81));
        return ranges;
    }
}
