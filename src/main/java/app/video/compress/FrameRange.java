/*
 * Holds a start and an end frame index, stored both in the Pair and in its own typed fields.
 */
package app.video.compress;

import android.util.Pair;

public class FrameRange extends Pair<Integer, Integer> {
    public final Integer start;
    public final Integer end;

    public FrameRange(Integer start,Integer end) {
        super(start, end);
        this.start=start;
        this.end=end;
    }

    public boolean contains(Integer i){
        // The range is half-open, so (0, 22) holds 21 but not 22; a null i throws on unboxing.
        if(i>=this.start&&i<this.end){
            return true;
        }else {
            return false;
        }
    }
}
