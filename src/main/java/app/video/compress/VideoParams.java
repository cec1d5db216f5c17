package app.video.compress;

/**
 * Raw-frame format of a decoded range: the picture size and the decoder's color format, which
 * VideoEncoder is configured with to take the same frames back.
 */
public class VideoParams {
    public final int width;
    public final int height;
    public final int colorFormat;

    public VideoParams(int width, int height, int colorFormat) {
        this.width = width;
        this.height = height;
        this.colorFormat = colorFormat;
    }

    public VideoParams copy() {
        return new VideoParams(width, height, colorFormat);
    }
}
