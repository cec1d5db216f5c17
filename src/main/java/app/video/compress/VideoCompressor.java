/*
 * Runs one trim-and-recompress job on its own thread. run posts a start message and calls
 * compressVideo, which decodes the chosen video track from a MediaExtractor onto a Surface,
 * redraws each kept frame onto an H.264 encoder's input Surface, and writes the encoded output to
 * an MPEG-4 muxer. The worker thread only posts messages; ProgressHandler runs the
 * CompressListener callbacks on the looper chosen at construction. Cancellation is checked through
 * throwIfCanceled, whose exception follows the error path and is reported as onCanceled.
 */
package app.video.compress;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class VideoCompressor extends Thread {
    private VideoCompressInfo info;
    private String outputPath;
    private MediaSource source;

    /**
     * Read under lock in throwIfCanceled; being volatile, a write from another thread is visible
     * either way.
     */
    private volatile boolean canceled = false;
    private final Object lock = new Object();
    private ProgressHandler handler;

    /**
     * Callbacks go to the constructing thread's looper if it has one, else to the main looper;
     * with neither, handler stays null and no callback is delivered.
     */
    public VideoCompressor(MediaSource src, String output, VideoCompressInfo vi) {
        source = src;
        outputPath = output;
        info = vi;
        Looper myLooper = Looper.myLooper();
        if (myLooper != null) {
            handler = new ProgressHandler(myLooper);
            return;
        }
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != null) {
            handler = new ProgressHandler(mainLooper);
        } else {
            handler = null;
        }
    }

    /**
     * The thrown CanceledException is caught in compressVideo, posted as ERROR, and mapped to
     * onCanceled by ProgressHandler.
     */
    private void throwIfCanceled() {
        boolean canceled;
        synchronized (lock) {
            canceled = this.canceled;
        }
        if (canceled) {
            throw new CanceledException();
        }
    }

    /**
     * Reports any exception through the handler instead of throwing it, and releases whatever was
     * created before a failure in finally.
     */
    private void compressVideo(VideoCompressInfo v) {
        MediaExtractor extractor = null;
        OutputSurface decodeSurface = null;
        InputSurface encodeSurface = null;
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        boolean muxerStarted = false;

        try {
            extractor = CodecFactory.createExtractor(source);
            int trackIndex = CodecFactory.selectVideoTrack(extractor);
            MediaFormat trackFormat = extractor.getTrackFormat(trackIndex);
            // SEEK_TO_PREVIOUS_SYNC lands on the key frame at or before startTime so decoding
            // starts on a decodable frame. Example: startTime 2,000,000 with a key frame at
            // 1,500,000 decodes from 1.5 s, and the frames before 2 s are not rendered.
            if (v.startTime > 0) {
                extractor.seekTo(v.startTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            } else {
                extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
            MediaFormat encodeFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, v.resultWidth, v.resultHeight);
            // A bitrate of 0 falls back to 921,600 bits per second; frame rate 30 and a 10-second
            // key frame interval are fixed.
            encodeFormat.setInteger(MediaFormat.KEY_BIT_RATE,   (v.bitrate==0?921600: v.bitrate));//视频码率
            encodeFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            encodeFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
            encodeFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            AtomicReference<Surface> inputSurfaceReference = new AtomicReference<>();
            encoder = CodecFactory.createEncoder(encodeFormat, inputSurfaceReference);

            encodeSurface = new InputSurface(inputSurfaceReference.get());
            // Made current before the decoder surface is created and before any frame is drawn.
            encodeSurface.makeCurrent();

            decodeSurface = new OutputSurface();

            decoder = CodecFactory.createDecoderForSurface(trackFormat, decodeSurface.getSurface());
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            boolean outputDone = false;

            int muxTrackIndex=-1;
            int inputChunk = 0;
            int decodeCount = 0;
            int encodeCount = 0;

            throwIfCanceled();
            ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
            ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
            MediaCodec.BufferInfo decoderOutputBufferInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo encoderOutputBufferInfo = new MediaCodec.BufferInfo();
            boolean decoderActive = true;
            boolean inputDone = false;
            throwIfCanceled();

            while (!outputDone) {
              Log.d("VideoCompressor", String.format("compress loop: inputFrameCount: %s decodedFrameCount %s encodedFrameCount = %s", inputChunk, decodeCount, encodeCount));
              throwIfCanceled();

                if (!inputDone) {
                    boolean proceed = false;
                    // Samples are read only while the extractor's current sample is on the video
                    // track; -1 means the extractor has no samples left.
                    int sampleTrackIndex = extractor.getSampleTrackIndex();
                    if (sampleTrackIndex == trackIndex) {
                        // If no input buffer frees up within 10,000 microseconds, nothing is
                        // queued and the same sample is tried on the next pass.
                        int index = decoder.dequeueInputBuffer(10000);
                        if (index >= 0) {
                            ByteBuffer inputBuffer = decoderInputBuffers[index];
                            int chunkSize = extractor.readSampleData(inputBuffer, 0);
                            // A negative size from readSampleData means no more data, so an empty
                            // buffer flagged end of stream is queued instead.
                            if (chunkSize < 0) {
                                decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputDone = true;
                                Log.d("VideoCompressor", "inputDone!!!");
                            } else {
                                inputChunk++;
                                // The extractor advances only after the sample is queued, so a
                                // skipped pass never loses a sample.
                                decoder.queueInputBuffer(index, 0, chunkSize, extractor.getSampleTime(), 0);
                                extractor.advance();
                            }
                        }
                    } else if (sampleTrackIndex == -1) {
                        proceed = true;
                    }
                    // At the end of the track the end-of-stream buffer waits for a free input
                    // buffer; until then inputDone stays false and this repeats each pass.
                    if (proceed) {
                        int index = decoder.dequeueInputBuffer(10000);
                        if (index >= 0) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                            Log.d("VideoCompressor", "eof inputDone!!!");
                        }
                    }
                }
                // The inner loop ends once the encoder has reported TRY_AGAIN_LATER and the
                // decoder has too, reached end of stream, or was already inactive.
                boolean waitEncoder = true;
                boolean waitDecoder=decoderActive;
                while ((waitDecoder)||(waitEncoder)) {

                    int encodeIndex = encoder.dequeueOutputBuffer(encoderOutputBufferInfo, 10000);
                    throwIfCanceled();

                    if (encodeIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        waitEncoder = false;
                    } else if (encodeIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        encoderOutputBuffers = encoder.getOutputBuffers();
                    } else if (encodeIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat newFormat = encoder.getOutputFormat();
                        Log.e("VideoCompressor", "encoder output format changed newFormat = " + newFormat);
                        // muxTrackIndex stays -1 until this branch adds the track; muxerStarted
                        // tells the cleanup that stop() is allowed.
                        muxTrackIndex= muxer.addTrack(newFormat);
                        muxer.start();
                        muxerStarted = true;

                    } else if (encodeIndex >= 0) {
                        ByteBuffer encoderData = encoderOutputBuffers[encodeIndex];
                        if (encoderOutputBufferInfo.size != 0) {
                            // encodeCount counts only non-empty encoded buffers and is the value
                            // sent as progress.
                            encodeCount++;
                            muxer.writeSampleData(muxTrackIndex, encoderData, encoderOutputBufferInfo);

                            if(handler!=null) {
                                Message message = handler.obtainMessage();
                                message.what = ProgressHandler.TAG_PROGRESS;
                                message.arg1=encodeCount;
                                message.sendToTarget();
                            }

                        }
                        if ((encoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            outputDone = true;
                        }
                        encoder.releaseOutputBuffer(encodeIndex, false);
                    }
                    // Any encoder result other than TRY_AGAIN_LATER restarts the inner loop, so
                    // the decoder is polled only when the encoder had nothing ready.
                    if (encodeIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        Log.d("VideoCompressor", "Encoder try again later ");
                        continue;
                    }
                    if (decoderActive) {
                        int index = decoder.dequeueOutputBuffer(decoderOutputBufferInfo, 10000);
                        if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            waitDecoder = false;
                        } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

                        } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                            MediaFormat newFormat = decoder.getOutputFormat();
                            Log.e("VideoCompressor", "decoder output format changed newFormat = " + newFormat);
                        } else if (index >= 0) {
                            boolean render = decoderOutputBufferInfo.size != 0;
                            // The first frame at or past endTime is not drawn; it stops input,
                            // deactivates the decoder and is marked end of stream so the block
                            // below signals the encoder. With endTime 5,000,000 a frame at
                            // 5,000,000 is dropped.
                            if (v.endTime > 0 && decoderOutputBufferInfo.presentationTimeUs >= v.endTime) {
                                inputDone = true;
                                decoderActive = false;
                                render = false;
                                decoderOutputBufferInfo.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                            }
                            // Frames before startTime, decoded only because the seek went back to
                            // a key frame, are released without rendering.
                            if (v.startTime > 0 && decoderOutputBufferInfo.presentationTimeUs < v.startTime) {
                                render = false;
                            }

                            decoder.releaseOutputBuffer(index, render);
                            if (render) {
                                // decodeCount rises before the timestamp is taken, so the first
                                // drawn frame uses frameTimeUs(1); output times follow the count
                                // of drawn frames, not the source presentationTimeUs.
                                decodeCount++;
                                Log.d("VideoCompressor", "is rendering... ");
                                decodeSurface.awaitFrame();
                                decodeSurface.drawFrame(EffectMode.NONE);
                                encodeSurface.setPresentationTime(CodecFactory.frameTimeUs(decodeCount) * 1000);
                                encodeSurface.swapBuffers();
                            }
                            if ((decoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                waitDecoder = false;
                                decoderActive = false;
                                // A Surface-fed encoder learns that input has ended only through
                                // signalEndOfInputStream; its end-of-stream output then ends the
                                // outer loop.
                                encoder.signalEndOfInputStream();
                                Log.d("VideoCompressor", "Decoder Done!!! ");
                            }
                        }
                    }
                }
            }
            if(handler!=null){
              Message message = handler.obtainMessage();
              message.what = ProgressHandler.FINISH;
              message.sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(handler!=null){
              Message message = handler.obtainMessage();
              message.what = ProgressHandler.ERROR;
              message.obj=e;
              message.sendToTarget();
            }

        } finally {
            if (extractor != null) {
                extractor.release();
            }
            if (decoder != null) {
                decoder.stop();
                decoder.release();
            }
            if (decodeSurface != null) {
                decodeSurface.release();
            }

            if (encoder != null) {
                encoder.stop();
                encoder.release();
            }

            if (encodeSurface != null) {
                encodeSurface.release();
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

    /**
     * The message is always the fixed text; the message argument is ignored.
     */
    private class CanceledException extends RuntimeException {

        public CanceledException() {
            this(null);
        }

        public CanceledException(String message) {
            super("canceled video compress conversion");
        }
    }

    private CompressListener listener;

    /**
     * Callbacks run on the handler's looper thread; onProgress receives encoded frames divided by
     * 180, and a CanceledException produces onCanceled instead of onError.
     */
    public interface CompressListener {

        void onStart();

        void onProgress(float percent) ;

        void onError(Throwable error);

        void onFinish();

        void onCanceled();
    }

    /**
     * The listener is read when each message is handled, so one set after start still gets later
     * callbacks; while it is null, messages are dropped.
     */
    public void setListener(CompressListener compressListener) {
        this.listener = compressListener;
    }

    @Override
    public void run() {
        // Thread.run does nothing here because no Runnable was passed to the Thread constructor.
        super.run();

        // Messages to one handler are handled in the order sent, so onStart comes before any
        // progress or finish callback.
        if(handler!=null) {
            Message message = handler.obtainMessage();
            message.what = ProgressHandler.START;
            message.sendToTarget();
        }
        this.compressVideo( this.info);
    }

    /**
     * message.what selects the callback; arg1 carries the encoded count and obj the exception.
     */
    private class ProgressHandler extends Handler {

        static final int ERROR = 3;
        static final int FINISH = 2;
        static final int START = 1;
        static final int TAG_PROGRESS = 4;

        ProgressHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (VideoCompressor.this.listener != null) {
                switch (message.what) {
                    case START:
                        VideoCompressor.this.listener.onStart();
                        return;
                    case FINISH:
                        VideoCompressor.this.listener.onFinish();
                        return;
                    case ERROR:
                        Throwable error = (Throwable) message.obj;
                        if (error instanceof CanceledException) {
                            VideoCompressor.this.listener.onCanceled();
                            return;
                        } else {
                            VideoCompressor.this.listener.onError(error);
                            return;
                        }
                    case TAG_PROGRESS:
                        // The divisor is fixed at 180 whatever the clip length, so 90 encoded
                        // frames give 0.5 and 360 give 2.0.
                        float progress = 1.0f * (message.arg1) / (150.0f + 30.0f);
                        VideoCompressor.this.listener.onProgress(progress);
                }
            }
        }
    }
}
