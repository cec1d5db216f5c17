/*
 * Plain data holder for a video's properties: MIME type, frame width and height, duration,
 * rotation angle and bitrate, with toString printing every field.
 */
package app.video.compress;

public class VideoInfo {
    public String mime;
    public int width;
    public int height;
    public long duration;

    /**
     * 视频旋转的角度
     */
    public int rotation;

    /**
     * 视频比特率
     */
    public int bitrate;

    @Override
    public String toString() {
        return "VideoInfo{" +
                "mime='" + mime + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", duration=" + duration +
                ", rotation=" + rotation +
                ", bitrate=" + bitrate +
                '}';
    }
}
