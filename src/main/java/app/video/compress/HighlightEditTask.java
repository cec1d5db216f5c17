/*
 * Defines an edit that loops two windows of the decoded sequence, 0 to 15 and 15 to 21, alongside
 * slowdown-tagged and DOUBLE-tagged copies, in two nearly identical blocks. getRanges orders the
 * decoded buffers as head, tail and the window starting at offset, and they reach the render in
 * that order.
 */
package app.video.compress;

import java.util.ArrayList;
import java.util.List;

public class HighlightEditTask extends VideoEditTask {
    public HighlightEditTask(SourcePair source, String out, int offset, ProgressListener callback) {
        super(source, out, offset, callback);
    }

    @Override
    FrameSequence buildFrames(List<SampleBuffer> chunks, SampleBuffer sequence) {
        // A new EffectMode with mode 16 and scale 1.5 is created on each call.
        EffectMode slowdown = new EffectMode(16, 1.5F);
        SampleBuffer first = sequence.subList(0, 15);
        SampleBuffer second = sequence.subList(15, 21);
        FrameSequence resultChunks = new FrameSequence();
        resultChunks.addAll(first);
        resultChunks.addAllWithFilter(first, slowdown);
        resultChunks.addAllWithFilter(second, EffectMode.DOUBLE);
        resultChunks.addAll(second);
        resultChunks.addAllWithFilter(second, EffectMode.DOUBLE);
        resultChunks.addAll(first);
        resultChunks.addAllWithFilter(first, slowdown);
        resultChunks.addAll(first.repeatEach(2.0F));
        resultChunks.addAll(first);
        resultChunks.addAllWithFilter(first, slowdown);
        resultChunks.addAllWithFilter(second, EffectMode.DOUBLE);
        resultChunks.addAll(second);
        resultChunks.addAllWithFilter(second, EffectMode.DOUBLE);
        resultChunks.addAll(first);
        // In the second block this pass of first is unfiltered, where the first block used
        // slowdown at the same point.
        resultChunks.addAll(first);
        resultChunks.addAll(first.repeatEach(2.0F));
        return resultChunks;
    }

    @Override
    List<FrameRange> getRanges() {
        List<FrameRange> ranges = new ArrayList();
        ranges.add(new FrameRange(0, 25));
        ranges.add(new FrameRange(90, 180));
        ranges.add(new FrameRange(offset, offset + 30));
        return ranges;
    }
}
