/*
 * Plain data holder for one compression job: source and output paths, a trim window, output and
 * source frame sizes, rotation and target bitrate; toString prints every field.
 */
package app.video.compress;

/**
 * VideoCompressor trims only when startTime or endTime is above zero, and a bitrate of 0 makes it
 * use 921,600 bits per second.
 */
public class VideoCompressInfo {

    /**
     * 原始文件地址
     */
    public String originPath;

    /**
     * 处理完成保存路径
     */
    public String resultPath;


    /**
     * 裁剪起始时间(微秒)
     */
    public long startTime;

    /**
     * 裁剪结束时间(微秒)
     */
    public long endTime;

    /**
     * 输出的视频宽度
     */
    public int resultWidth;

    /**
     * 输出视频高度
     */
    public int resultHeight;

    /**
     * 视频旋转的角度
     */
    public int rotationValue;

    /**
     * 输入的宽度
     */
    public int originalWidth;

    /**
     * 输入的高度
     */
    public int originalHeight;

    /**
     * 压缩后的比特率
     */
    public int bitrate;


    @Override
    public String toString() {
        return "VideoCompressInfo{" +
                "originPath='" + originPath + '\'' +
                ", resultPath='" + resultPath + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", resultWidth=" + resultWidth +
                ", resultHeight=" + resultHeight +
                ", rotationValue=" + rotationValue +
                ", originalWidth=" + originalWidth +
                ", originalHeight=" + originalHeight +
                ", bitrate=" + bitrate +
                '}';
    }
}
