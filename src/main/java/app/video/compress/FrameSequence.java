/*
 * Extends SampleBuffer with one EffectMode per sample, kept in a parallel list so that sample i
 * and filter i belong together, plus a MediaFormat set from outside. Every add path goes through
 * addFrame, which appends to both lists in one step.
 */
package app.video.compress;

import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class FrameSequence extends SampleBuffer {
    private MediaFormat mediaFormat;
    private ArrayList<EffectMode> filters;

    public FrameSequence() {
        this.filters=new ArrayList<EffectMode>();
    }

    public MediaFormat getMediaFormat() {return this.mediaFormat;}

    public EffectMode getFilter(int i){
        return this.filters.get(i);
    }

    public void setFormat(MediaFormat format){
        this.mediaFormat=format;
    }

    /**
     * Copies each frame together with the filter it already carries, so other must have a filter
     * for every sample or getFilter throws.
     */
    public void appendAll(FrameSequence other) {
        int l = other.getSampleCount();

        for(int i=0;i<l;i++){
            this.addFrame(
                    ByteBuffer.wrap(other.getSample(i)),
                    other.getSampleFlags(i),
                    other.getSampleTime(i),
                    other.getFilter(i));
        }
    }

    public void addAll(SampleBuffer other){
        this.addAllWithFilter(other,EffectMode.NONE);
    }

    public void addAllWithFilter(SampleBuffer other,EffectMode mode){
        int l = other.getSampleCount();

        for(int i=0;i<l;i++){
            // ByteBuffer.wrap shares the sample array rather than copying it.
            this.addFrame(
                    ByteBuffer.wrap(other.getSample(i)),
                    other.getSampleFlags(i),
                    other.getSampleTime(i),
                    mode);
        }
    }

    public void addFrame(ByteBuffer sample, int sampleFlags, long sampleTime, EffectMode filter){
        super.addSample(sample, sampleFlags, sampleTime);
        this.filters.add(filter);
    }
}
