/*
 * Writes an MP4 by copying every sample of one file's video track, then the audio track of another
 * source, into a MediaMuxer, cutting the audio at the last video sample time. merge opens the two
 * extractors and the muxer and releases whichever of them were created. mergeTracks registers both
 * tracks, starts the muxer and copies samples through one reused buffer per track. The
 * muxerStarted flag, set by mergeTracks, tells merge's cleanup whether stop may be called.
 */
package app.video.compress;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaMerger {
    private boolean muxerStarted = false;

    public MediaMerger() {
    }

    /**
     * Sizes the copy buffer from the format's max-input-size key. A missing key or a negative
     * value falls back to 1048576 bytes, while zero or more is used unchanged.
     */
    private int getBufferSize(MediaFormat format) {
        int maxInputSize = -1;
        if(format.containsKey("max-input-size")) {
            maxInputSize = format.getInteger("max-input-size");
            if(maxInputSize <= -1) {
                maxInputSize = -1;
            }
        }

        if(maxInputSize < 0) {
            maxInputSize = 1048576;
        }

        return maxInputSize;
    }

    private void mergeTracks(MediaExtractor videoExtractor, MediaExtractor audioExtractor, MediaMuxer muxer, int rotation) {
        // The indexes returned here decide which track formats are registered with the muxer.
        int videoTrackIndex = CodecFactory.selectVideoTrack(videoExtractor);
        int audioTrackIndex = CodecFactory.selectAudioTrack(audioExtractor);
        MediaFormat videoFormat = videoExtractor.getTrackFormat(videoTrackIndex);
        int videoBufferSize = this.getBufferSize(videoFormat);
        // Both tracks must be added before start(), since MediaMuxer rejects addTrack after it has
        // started.
        int videoInputTrackIndex = muxer.addTrack(videoFormat);
        Log.d("MediaAVMerger", "input video format" + videoFormat);
        MediaFormat audioFormat = audioExtractor.getTrackFormat(audioTrackIndex);
        int audioBufferSize = this.getBufferSize(audioFormat);
        int audioInputTrackIndex = muxer.addTrack(audioFormat);
        Log.d("MediaAVMerger", "input audio format" + audioFormat);
        // The orientation hint must also be set before start().
        muxer.setOrientationHint(rotation);
        ByteBuffer videoByteBuffer = ByteBuffer.allocate(videoBufferSize);
        ByteBuffer audioByteBuffer = ByteBuffer.allocate(audioBufferSize);
        MediaCodec.BufferInfo videoByteBufferInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo audioByteBufferInfo = new MediaCodec.BufferInfo();
        int videoFrameCount = 0;
        int audioFrameCount = 0;
        long keepAudioTime = 0L;
        // The flag is set right after start() so that a later failure still lets merge stop the
        // muxer.
        muxer.start();
        muxerStarted = true;

        while(true) {
            Log.d("MediaAVMerger", String.format("doMergeVideoAndAudio: videoFrameCount = %s", videoFrameCount));
            videoByteBufferInfo.offset = 0;
            // readSampleData fills the buffer from offset 0 and returns a negative size once the
            // track is exhausted, which ends the loop.
            videoByteBufferInfo.size = videoExtractor.readSampleData(videoByteBuffer, videoByteBufferInfo.offset);
            if(videoByteBufferInfo.size < 0) {
                Log.d("MediaAVMerger", "Saw video extract EOS.");
                videoByteBufferInfo.size = 0;
                break;
            }

            // Keeps the time of the last video sample written, which becomes the audio cutoff;
            // with no video samples it stays 0.
            keepAudioTime = videoExtractor.getSampleTime();
            videoByteBufferInfo.presentationTimeUs = videoExtractor.getSampleTime();
            videoByteBufferInfo.flags = videoExtractor.getSampleFlags();
            muxer.writeSampleData(videoInputTrackIndex, videoByteBuffer, videoByteBufferInfo);
            ++videoFrameCount;
            // Without advance() the same sample would be read again and again.
            videoExtractor.advance();
        }

        // Audio is cut off at the last video sample time
        while(true) {
            Log.d("MediaAVMerger", String.format("doMergeVideoAndAudio: audioFrameCount = %s", audioFrameCount));
            audioByteBufferInfo.offset = 0;
            audioByteBufferInfo.size = audioExtractor.readSampleData(audioByteBuffer, audioByteBufferInfo.offset);
            if(audioByteBufferInfo.size < 0) {
                Log.d("MediaAVMerger", "Saw audio extract EOS.");
                audioByteBufferInfo.size = 0;
                return;
            }

            audioByteBufferInfo.presentationTimeUs = audioExtractor.getSampleTime();
            // Example: if the last video sample is at 2,000,000 us, an audio sample at 2,010,000
            // us ends the copy without being written, while one at exactly 2,000,000 us is kept.
            if(audioByteBufferInfo.presentationTimeUs > keepAudioTime) {
                Log.d("MediaAVMerger", "Keep audio duration with video");
                return;
            }

            audioByteBufferInfo.flags = audioExtractor.getSampleFlags();
            muxer.writeSampleData(audioInputTrackIndex, audioByteBuffer, audioByteBufferInfo);
            ++audioFrameCount;
            audioExtractor.advance();
        }
    }

    /**
     * An IOException is rethrown unchecked, so the caller learns that no merged file was written.
     */
    public void merge(String videoPath, MediaSource audioSource, String outputPath) {
        MediaExtractor videoExtractor = null;
        MediaExtractor audioExtractor = null;
        MediaMuxer muxer = null;

        try {
            MediaSource videoSource = new MediaSource(videoPath);
            videoExtractor = CodecFactory.createExtractor(videoSource);
            audioExtractor = CodecFactory.createExtractor(audioSource);
            // The MediaMuxer constructor throws IOException if outputPath cannot be opened, which
            // lands in the catch below.
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            this.mergeTracks(videoExtractor, audioExtractor, muxer, CodecFactory.readMetadata(videoSource).rotation);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if(videoExtractor != null) {
                videoExtractor.release();
            }

            if(audioExtractor != null) {
                audioExtractor.release();
            }

            if(muxer != null) {
                // stop() throws on a muxer that never started, or that got no sample; release()
                // still runs.
                try {
                    if(muxerStarted) {
                        muxer.stop();
                    }
                } finally {
                    muxer.release();
                }
            }

        }

    }
}
