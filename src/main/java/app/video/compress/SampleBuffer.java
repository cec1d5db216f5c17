/*
 * Keeps a clip's compressed samples in memory as three parallel lists (bytes, codec flags,
 * timestamps) and derives new buffers from them by sampling, repeating, slicing, reversing or
 * holding one sample. Each derived buffer starts from copy(), which clones this object and gives
 * the copy its own format copy. Each operation then assigns lists on the copy instead of
 * reassigning this buffer's fields.
 */
package app.video.compress;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

public class SampleBuffer implements Cloneable {

    protected VideoParams format;
    /**
     * Index i in buffers, flags and timestamps describes one sample; addSample appends to all
     * three together, which keeps them the same length.
     */
    protected ArrayList<byte[]> buffers = new ArrayList<>();
    protected ArrayList<Integer> flags = new ArrayList<>();
    protected ArrayList<Long> timestamps = new ArrayList<>();

    /**
     * The ratio is truncated to int, so 2.9 acts as 2, and the same call runs on all three lists
     * to keep them aligned; repeatEach follows the same pattern. A failed clone returns this
     * buffer itself.
     */
    public SampleBuffer takeEvery(float ratio) {
        SampleBuffer copy;
        try {
            copy = copy();
            copy.buffers = ListSampler.takeEvery(buffers, (int) ratio);
            copy.flags = ListSampler.takeEvery(flags, (int) ratio);
            copy.timestamps = ListSampler.takeEvery(timestamps, (int) ratio);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return this;
        }
        return copy;
    }
    
    public SampleBuffer subList(int start, int end) {
        SampleBuffer result = new SampleBuffer();
        // A window outside the buffer, or one whose start exceeds its end, yields an empty buffer
        // with no format.
        if (start >= 0 && end <= getSampleCount()) {
            int count = end - start;
            for (int i = 0; i < count; i++) {
                // addSample copies the wrapped bytes into a new array, so the slice holds its own
                // sample arrays.
                result.addSample(ByteBuffer.wrap(getSample(start + i)), getSampleFlags(start + i), getSampleTime(start + i));
            }
        }
        return result;
    }

    public int getSampleCount() {
        return buffers.size();
    }

    /**
     * put advances the target's position by the sample length; VideoChunksSaver queues that
     * position as the input size.
     */
    public void copySampleTo(int index, ByteBuffer buffer) {
        buffer.put(getSample(index));
    }

    protected byte[] getSample(int index) {
        return buffers.get(index);
    }

    public int getSampleFlags(int index) {
        return flags.get(index);
    }

    public void setFormat(VideoParams format) {
        this.format = format;
    }

    public SampleBuffer repeatEach(float ratio) {
        SampleBuffer copy;
        try {
            copy = copy();
            copy.buffers = ListSampler.repeatEach(buffers, (int) ratio);
            copy.flags = ListSampler.repeatEach(flags, (int) ratio);
            copy.timestamps = ListSampler.repeatEach(timestamps, (int) ratio);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return this;
        }
        return copy;
    }



    public void addSample(ByteBuffer buffer, int flags, long timestamp) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        buffers.add(bytes);
        this.flags.add(flags);
        this.timestamps.add(timestamp);
    }

    public VideoParams getFormat() {
        return this.format;
    }

    /**
     * The one sample at index is repeated count times. On an
     * empty buffer the clamp gives -1, so the lookup throws.
     */
    public SampleBuffer takeFrom(int index, int count) {
        SampleBuffer result = new SampleBuffer();
        // clamp to the last available sample
        if (index >= getSampleCount()) {
            index = getSampleCount() - 1;
        }
        // Example: with 3 samples, takeFrom(7, 2) clamps to index 2 and yields two copies of that
        // sample; a count of zero or less yields an empty buffer.
        for (int i = 0; i < count; i++) {
            result.addSample(ByteBuffer.wrap(getSample(index)), getSampleFlags(index), getSampleTime(index));
        }
        return result;
    }

    public SampleBuffer reverse() {
        SampleBuffer copy;
        try {
            copy = copy();
            // The clone shares this buffer's lists, so they are copied before reversing to leave
            // this buffer's order unchanged.
            copy.buffers = new ArrayList<>(buffers);
            copy.flags = new ArrayList<>(flags);
            copy.timestamps = new ArrayList<>(timestamps);
            Collections.reverse(copy.buffers);
            Collections.reverse(copy.flags);
            Collections.reverse(copy.timestamps);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();

            return this;
        }
        return copy;
    }

    public long getSampleTime(int index) {
        return this.timestamps.get(index);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }

    protected SampleBuffer copy() throws CloneNotSupportedException {
        SampleBuffer copy = (SampleBuffer) super.clone();
        if (getFormat() != null) {
            copy.setFormat(getFormat().copy());
        }
        return copy;
    }
}
