/*
 * Pairs the source decoded for video frames with the source whose audio track is merged into the
 * result.
 */
package app.video.compress;

public class SourcePair {
    public final MediaSource videoSource;
    public final MediaSource audioSource;

    public SourcePair(MediaSource videoSource, MediaSource audioSource) {
        this.videoSource = videoSource;
        this.audioSource = audioSource;
    }
}
