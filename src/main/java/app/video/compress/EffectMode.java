/*
 * Pairs an integer mode with a scale and derives a group number from the mode. All four constants
 * have scale 0, and NONE is the tag FrameSequence.addAll gives to frames.
 */
package app.video.compress;

public class EffectMode {
    private final int mode;
    private final float scale;
    private final int group;

    public EffectMode(int mode,float scale) {
        this.mode=mode;
        this.scale=scale;
        // Modes 1, 8 and 64 give group 2; modes 2, 4, 16, 32 and 128 give group 1; any other
        // value, such as 0 for NONE, gives 0.
        switch(mode){
            case 1:
                group=2;
                break;
            case 2:
                group=1;
                break;
            case 4:
                group=1;
                break;
            case 8:
                group=2;
                break;
            case 16:
                group=1;
                break;
            case 32:
                group=1;
                break;
            case 64:
                group=2;
                break;
            case 128:
                group=1;
                break;
            default:
                group=0;
        }
    }

    public int getMode(){ return this.mode; }

    public float getScale(){return this.scale;}

    public static final EffectMode NONE = new EffectMode(0,0);
    public static final EffectMode DOUBLE= new EffectMode(2, 0);
    public static final EffectMode QUAD = new EffectMode(4, 0);
    public static final EffectMode MAX = new EffectMode(128, 0);
}
