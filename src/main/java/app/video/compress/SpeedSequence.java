package app.video.compress;

import java.util.ArrayList;
import java.util.List;

/**
 * Speed edit: the working range (offset to offset + 30) plays at normal speed, sped up by
 * takeEvery and slowed down by repeatEach, with one fast rewind.
 */
public class SpeedSequence extends VideoEditTask {
    public SpeedSequence(SourcePair source, String out, int offset, ProgressListener callback) {
        super(source, out, offset, callback);
    }

    @Override
    FrameSequence buildFrames(List<SampleBuffer> chunks, SampleBuffer sequence) {
        // Frames 0-14 and 15-29 of the working range, so it must decode to 30 frames.
        SampleBuffer whole = sequence.subList(0, 30);
        SampleBuffer first = sequence.subList(0, 15);
        SampleBuffer second = sequence.subList(15, 30);
        FrameSequence out = new FrameSequence();
        out.addAll(whole);
        // Every second frame, then every third: two and three times as fast.
        out.addAll(whole.takeEvery(2.0F));
        out.addAll(whole.takeEvery(3.0F));
        // Each frame twice, then three times: half and a third of the speed.
        out.addAll(first.repeatEach(2.0F));
        out.addAll(second.repeatEach(3.0F));
        out.addAll(whole.takeEvery(2.0F).reverse());
        out.addAll(first.takeEvery(3.0F));
        out.addAll(second.repeatEach(2.0F));
        out.addAll(whole);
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
