package app.video.compress;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the video track of a source to raw frames and sorts them into one SampleBuffer per
 * FrameRange.
 */
public class VideoDecoder {
    private MediaSource source;
    private List<FrameRange> ranges;

    public VideoDecoder(MediaSource source, List<FrameRange> ranges) {
        this.source = source;
        this.ranges = ranges;
    }

    /**
     * Frames are counted from 0 in output order, and each goes into the buffer of every range that
     * contains its index, so overlapping ranges each get a copy. Buffers come back in range order,
     * each with the decoder's VideoParams. An IOException is rethrown unchecked.
     */
    public List<SampleBuffer> decode() {
        List<SampleBuffer> buffers = new ArrayList<>();
        for (int i = 0; i < ranges.size(); i++) {
            buffers.add(new SampleBuffer());
        }
        MediaExtractor extractor = null;
        MediaCodec decoder = null;
        VideoParams params = null;

        try {
            extractor = CodecFactory.createExtractor(source);
            MediaFormat trackFormat = extractor.getTrackFormat(CodecFactory.selectVideoTrack(extractor));
            // Asks for a YUV 4:2:0 layout; the decoder reports the one it uses in its output format.
            trackFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            decoder = MediaCodec.createDecoderByType(CodecFactory.getMimeType(trackFormat));
            decoder.configure(trackFormat, null, null, 0);
            decoder.start();
            ByteBuffer[] inputBuffers = decoder.getInputBuffers();
            ByteBuffer[] outputBuffers = decoder.getOutputBuffers();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            int frameIndex = 0;
            while (!outputDone) {
                if (!inputDone) {
                    int inputIndex = decoder.dequeueInputBuffer(10000);
                    if (inputIndex >= 0) {
                        int size = extractor.readSampleData(inputBuffers[inputIndex], 0);
                        if (size < 0) {
                            decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(inputIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }

                int outputIndex = decoder.dequeueOutputBuffer(info, 10000);
                if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = decoder.getOutputBuffers();
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = decoder.getOutputFormat();
                    Log.d("VideoDecoder", "decoder output format " + format);
                    params = new VideoParams(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT),
                            format.getInteger(MediaFormat.KEY_COLOR_FORMAT));
                } else if (outputIndex >= 0) {
                    if (info.size != 0) {
                        ByteBuffer frame = outputBuffers[outputIndex];
                        frame.position(info.offset);
                        frame.limit(info.offset + info.size);
                        for (int i = 0; i < ranges.size(); i++) {
                            if (ranges.get(i).contains(frameIndex)) {
                                buffers.get(i).addSample(frame.duplicate(), info.flags, info.presentationTimeUs);
                            }
                        }
                        frameIndex++;
                    }
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    decoder.releaseOutputBuffer(outputIndex, false);
                }
            }
            Log.d("VideoDecoder", "decoded frames: " + frameIndex);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (extractor != null) {
                extractor.release();
            }
            if (decoder != null) {
                decoder.stop();
                decoder.release();
            }
        }

        for (int i = 0; i < buffers.size(); i++) {
            buffers.get(i).setFormat(params == null ? null : params.copy());
        }
        return buffers;
    }
}
