/*
 * Re-encodes an in-memory sample sequence into an MPEG-4 file. saveVideo builds an H.264 encoder
 * fed from a Surface, a decoder that renders into an OutputSurface, and a muxer, then runs one
 * loop that moves data through all three. Each pass feeds at most one sample to the decoder, takes
 * at most one decoded frame and draws it with a per-frame filter onto the encoder surface, and
 * takes at most one encoded buffer into the muxer. The muxerStarted field is set inside the loop
 * and read by saveVideo's cleanup to decide whether the muxer may be stopped.
 */
package app.video.compress;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class VideoChunksSaver {
    /**
     * Set when the encoder reports its output format and the track is added; saveVideo's finally
     * block reads it after the loop ends or throws.
     */
    private boolean muxerStarted = false;

    /**
     * Returns only after the encoder emits a buffer flagged end of stream; each codec call waits
     * at most 10,000 microseconds, so an idle stage just logs and lets the next stage run.
     */
    private void runDecodeEncodeLoop(FrameSequence reader, MediaCodec decoder, OutputSurface decodeSurface, MediaCodec encoder, InputSurface encodeSurface, MediaMuxer muxer,int rotation) {


        int decodeReads = 0;
        int encodeWrite = 0;
        boolean decodeDone = false;
        boolean encodeDone= false;
        boolean inputDone = false;
        MediaFormat videoEncoderOutputVideoFormat = null;
        ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
        ByteBuffer[] decoderOutputBuffers = decoder.getOutputBuffers();
        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        MediaCodec.BufferInfo decoderOutputInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo encoderOutputInfo = new MediaCodec.BufferInfo();
        int outputIndex;
        // trackIndex stays -1 until the encoder's format change adds the track; presentIndex
        // counts non-config decoder outputs and picks the filter for each drawn frame.
        int trackIndex = -1;
        int presentIndex = 0;

        while (!encodeDone) {

            Log.d("VideoChunksSaver", String.format("save loop: inputChunk:%s decoded:%s encoded:%s",decodeReads, presentIndex, encodeWrite));

            // Input feeding waits only while an encoder format is known but the muxer is not
            // started; the encoder format-change branch below sets both in one step.
            if (!inputDone && (videoEncoderOutputVideoFormat == null || muxerStarted)) {
                int frameIndex = decoder.dequeueInputBuffer(10000);
                if (frameIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // Draining the outputs below is what frees an input buffer.
                    Log.d("VideoChunksSaver", "no video decoder input buffer");
                } else if (decodeReads == reader.getSampleCount()) {
                    // Once every sample has been queued, an empty buffer flagged end of stream is
                    // queued; with an empty reader this is the first input.
                    decoder.queueInputBuffer(frameIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    Log.d("VideoChunksSaver", "input data EOS");
                    inputDone = true;
                } else {
                    ByteBuffer frameData = decoderInputBuffers[frameIndex];
                    // clear() resets position to 0, so after the copy position() equals the sample
                    // length; a 4,096-byte sample is queued with size 4096.
                    frameData.clear();
                    reader.copySampleTo(decodeReads, frameData);

                    decoder.queueInputBuffer(frameIndex, 0, frameData.position(), reader.getSampleTime(decodeReads), reader.getSampleFlags(decodeReads));
                    // decodeReads advances only after a successful queue, so a TRY_AGAIN_LATER
                    // pass retries the same sample next time.
                    decodeReads += 1;
                }
            }

            if (!decodeDone) {
                if (videoEncoderOutputVideoFormat == null || muxerStarted) {
                    outputIndex = decoder.dequeueOutputBuffer(decoderOutputInfo, 10000);
                    if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        Log.d("VideoChunksSaver", "no video decoder output buffer");
                    } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        Log.d("VideoChunksSaver", "video decoder: output buffers changed");
                        decoderOutputBuffers = decoder.getOutputBuffers();
                    } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        Log.d("VideoChunksSaver", "video decoder: output buffers changed");
                        decoderOutputBuffers = decoder.getOutputBuffers();
                    } else if (outputIndex >= 0) {
                        ByteBuffer outputBuffer = decoderOutputBuffers[outputIndex];
                        if ((decoderOutputInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            Log.d("VideoChunksSaver", "video decoder: codec config buffer");
                            // Codec config buffers hold no picture; continue skips the encoder
                            // stage for this pass.
                            decoder.releaseOutputBuffer(outputIndex, false);
                            continue;
                        } else {
                            // An empty output, such as a bare end-of-stream buffer, is released
                            // without rendering, so nothing is drawn for it.
                            boolean doRender = (decoderOutputInfo.size != 0);
                            // Releasing with render true sends the frame to the decoder's output
                            // Surface; awaitFrame is called next, before drawing.
                            decoder.releaseOutputBuffer(outputIndex, doRender);
                            if (doRender) {
                                Log.d("VideoChunksSaver", "output surface: await new image");
                                decodeSurface.awaitFrame();
                                Log.d("VideoChunksSaver", "output surface: draw image");
                                // presentIndex counts every earlier non-config output, empty ones
                                // included.
                                decodeSurface.drawFrame(reader.getFilter(presentIndex));
                                // presentationTimeUs is in microseconds and is multiplied by 1000
                                // before setPresentationTime, so 33,333 becomes 33,333,000.
                                encodeSurface.setPresentationTime(decoderOutputInfo.presentationTimeUs * 1000);
                                Log.d("VideoChunksSaver", "input surface: swap buffers");
                                encodeSurface.swapBuffers();
                                Log.d("VideoChunksSaver", "video encoder: notified of new frame");
                            }
                            if ((decoderOutputInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                Log.d("VideoChunksSaver", "video decoder: EOS");
                                decodeDone = true;
                                // A Surface-fed encoder has no input buffers to flag, so decoder
                                // end of stream is passed on with signalEndOfInputStream.
                                encoder.signalEndOfInputStream();
                            }
                            presentIndex += 1;
                        }
                    }
                }
            }
            if (!encodeDone) {
                if (videoEncoderOutputVideoFormat == null || muxerStarted) {
                    outputIndex = encoder.dequeueOutputBuffer(encoderOutputInfo, 10000);
                    if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        Log.d("VideoChunksSaver", "no video encoder output buffer");
                    } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        Log.d("VideoChunksSaver", "video encoder: output buffers changed");
                        encoderOutputBuffers = encoder.getOutputBuffers();
                    } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // The encoder's format change is where the track is added; the rotation
                        // hint is set before start(), as MediaMuxer requires.
                        videoEncoderOutputVideoFormat = encoder.getOutputFormat();
                        Log.d("VideoChunksSaver", "video encoder: output media format changed" + videoEncoderOutputVideoFormat);
                        trackIndex = muxer.addTrack(videoEncoderOutputVideoFormat);
                        muxerStarted = true;
                        muxer.setOrientationHint(rotation);// 视频角度
                        muxer.start();
                    } else if (outputIndex >= 0) {
                        ByteBuffer encodedData = encoderOutputBuffers[outputIndex];
                        if ((encoderOutputInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            Log.d("VideoChunksSaver", "video encoder: codec config buffer");
                            // Config buffers are released without being written to the muxer and
                            // are not counted in encodeWrite.
                            encoder.releaseOutputBuffer(outputIndex, false);
                        } else {
                            if (encoderOutputInfo.size != 0) {
                                // Position and limit bound the payload so writeSampleData reads
                                // exactly size bytes from offset; offset 0 and size 5,000 give
                                // limit 5,000.
                                encodedData.position(encoderOutputInfo.offset);
                                encodedData.limit(encoderOutputInfo.offset + encoderOutputInfo.size);

                                muxer.writeSampleData(trackIndex, encodedData, encoderOutputInfo);
                            }
                            // The end-of-stream buffer may be empty; it is still released and
                            // counted, and it ends the loop.
                            if ((encoderOutputInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                encodeDone = true;
                                Log.d("VideoChunksSaver", "video encoder: EOS");
                            }
                            encoder.releaseOutputBuffer(outputIndex, false);
                            encodeWrite += 1;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the codecs and muxer in a fixed order, runs the loop, and tears everything down in
     * finally whether the loop returned or threw. An IOException from codec or muxer creation is
     * rethrown unchecked.
     */
    public void saveVideo(FrameSequence reader, String path, VideoParams videoParams,int rotation) {
        // Bit rate in bits per second, fixed here; of videoParams only width and height are read.
        int encodeBitrate = 921600;

        InputSurface encodeSurface = null;
        OutputSurface decodeSurface = null;
        MediaCodec encoderCodec = null;
        MediaCodec decoderCodec = null;
        MediaMuxer muxer = null;

        try {
            AtomicReference<Surface> inputSurfaceReference = new AtomicReference<>();

            MediaFormat encoderOutputFormat = MediaFormat.createVideoFormat("video/avc", videoParams.width, videoParams.height);
            encoderOutputFormat.setInteger(MediaFormat.KEY_BIT_RATE, encodeBitrate);
            encoderOutputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            // KEY_I_FRAME_INTERVAL is in seconds, so this requests a key frame every 10 seconds,
            // about every 300 frames at 30 fps.
            encoderOutputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
            // COLOR_FormatSurface lets the encoder take its input from createInputSurface instead
            // of from buffers.
            encoderOutputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

            String mime = CodecFactory.getMimeType(encoderOutputFormat);
            MediaCodecInfo encoderInfo = CodecFactory.findEncoder(mime);
            encoderCodec = MediaCodec.createByCodecName(encoderInfo.getName());
            encoderCodec.configure(encoderOutputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // createInputSurface must run after configure and before start; the AtomicReference
            // only holds the Surface between those steps.
            inputSurfaceReference.set(encoderCodec.createInputSurface());
            encoderCodec.start();

            encodeSurface = new InputSurface(inputSurfaceReference.get());
            // The encoder surface is made current before the decoder surface is built and before
            // any drawing in the loop.
            encodeSurface.makeCurrent();

            MediaFormat decoderFormat = reader.getMediaFormat();
            decodeSurface = new OutputSurface();

            decoderCodec = MediaCodec.createDecoderByType(CodecFactory.getMimeType(decoderFormat));
            // The decoder renders into the OutputSurface's Surface, which is why the loop releases
            // with render true instead of reading decoded bytes.
            decoderCodec.configure(decoderFormat, decodeSurface.getSurface(), null, 0);
            decoderCodec.start();

            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            runDecodeEncodeLoop(reader, decoderCodec, decodeSurface, encoderCodec, encodeSurface, muxer,rotation);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            Log.d("VideoChunksSaver", "shutting down decoder,encoder, muxer");
            if (encoderCodec != null) {
                encoderCodec.stop();
                encoderCodec.release();
            }
            if (decoderCodec != null) {
                decoderCodec.stop();
                decoderCodec.release();
            }
            if (encodeSurface != null) {
                encodeSurface.release();
            }
            if (decodeSurface != null) {
                decodeSurface.release();
            }
            if (muxer != null) {
                // stop() throws on a muxer that never started.
                if (muxerStarted) {
                    muxer.stop();
                }
                muxer.release();
            }
        }
    }
}
