package app.video.compress;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Encodes raw frames to AVC samples, keeping each frame's EffectMode with its encoded sample.
 */
public class VideoEncoder {
    public VideoEncoder() {
    }

    /**
     * Frame i is queued at CodecFactory.frameTimeUs(i), and each encoded sample takes the EffectMode
     * of the frame with its presentation time. Codec config output is left out, since the output
     * format set on the result carries it for VideoChunksSaver's decoder. An IOException is
     * rethrown unchecked.
     */
    public FrameSequence encode(FrameSequence frames, VideoParams params) {
        FrameSequence out = new FrameSequence();
        HashMap<Long, EffectMode> filters = new HashMap<>();
        MediaCodec encoder = null;

        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, params.width, params.height);
            // Kept above VideoChunksSaver's 921600 bits/s, since these samples are encoded again
            // there.
            format.setInteger(MediaFormat.KEY_BIT_RATE, 4 * 921600);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, params.colorFormat);
            encoder = MediaCodec.createByCodecName(CodecFactory.findEncoder(MediaFormat.MIMETYPE_VIDEO_AVC).getName());
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            ByteBuffer[] inputBuffers = encoder.getInputBuffers();
            ByteBuffer[] outputBuffers = encoder.getOutputBuffers();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int count = frames.getSampleCount();
            int queued = 0;
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    int inputIndex = encoder.dequeueInputBuffer(10000);
                    if (inputIndex >= 0) {
                        long time = CodecFactory.frameTimeUs(queued);
                        if (queued == count) {
                            encoder.queueInputBuffer(inputIndex, 0, 0, time, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            ByteBuffer input = inputBuffers[inputIndex];
                            input.clear();
                            frames.copySampleTo(queued, input);
                            filters.put(time, frames.getFilter(queued));
                            encoder.queueInputBuffer(inputIndex, 0, input.position(), time, 0);
                            queued++;
                        }
                    }
                }

                int outputIndex = encoder.dequeueOutputBuffer(info, 10000);
                if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = encoder.getOutputBuffers();
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    out.setFormat(encoder.getOutputFormat());
                    Log.d("VideoEncoder", "encoder output format " + out.getMediaFormat());
                } else if (outputIndex >= 0) {
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size != 0) {
                        ByteBuffer data = outputBuffers[outputIndex];
                        data.position(info.offset);
                        data.limit(info.offset + info.size);
                        // The end-of-stream flag is dropped: VideoChunksSaver queues these flags
                        // as they are and sends its own end of stream.
                        out.addFrame(data, info.flags & ~MediaCodec.BUFFER_FLAG_END_OF_STREAM, info.presentationTimeUs,
                                filters.get(info.presentationTimeUs));
                    }
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    encoder.releaseOutputBuffer(outputIndex, false);
                }
            }
            Log.d("VideoEncoder", "encoded samples: " + out.getSampleCount() + " of " + count);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (encoder != null) {
                encoder.stop();
                encoder.release();
            }
        }
        return out;
    }
}
