/*
 * Runs a video edit on its own thread. It decodes the ranges a subclass lists, wraps the
 * subclass's frames in head and tail, encodes and saves them without audio, merges in the audio
 * source, then removes the silent file. Progress goes out as Handler messages with what 1 and arg1
 * 1 for start, 2 for finish with the path, or 3 for error with the exception. Subclasses must list
 * the head, tail and main-sequence ranges first.
 */
package app.video.compress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.List;

public abstract class VideoEditTask extends Thread {
    protected SourcePair sources;
    protected String outputPath;
    protected int offset;
    private ProgressHandler handler;
    private ProgressListener callback;

    protected VideoEditTask(SourcePair source, String out, int offset, ProgressListener callback) {
        this.callback = callback;
        this.sources = source;
        this.offset = offset;
        this.outputPath = out;

        Looper looper;
        // Callbacks run on the constructing thread's looper if it has one, otherwise on the main
        // looper; with neither, no progress is reported.
        if ((looper = Looper.myLooper()) != null) {
            this.handler = new ProgressHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            this.handler = new ProgressHandler(this, looper);
        } else {
            this.handler = null;
        }
    }

    abstract List<FrameRange> getRanges();

    abstract FrameSequence buildFrames(List<SampleBuffer> sequences, SampleBuffer video);

    private String toSilentPath(String out) {
        // clip.mp4 becomes clip_without_audio.map4, and a name without .mp4, such as clip, becomes
        // clip_without_audio.map4 as well.
        if (out.endsWith(".mp4")) {
            out = out.substring(0, out.length() - 4) + "_without_audio.map4";
        } else {
            out = out + "_without_audio.map4";
        }

        return out;
    }

    /**
     * A failing step ends the render with an error message instead of killing the thread silently.
     */
    @Override
    public void run() {
        try {
            render();
        } catch (Exception e) {
            e.printStackTrace();
            // Neither the silent file nor a partial output is kept, so a retry renders afresh.
            new File(toSilentPath(outputPath)).delete();
            new File(outputPath).delete();
            if (this.handler != null) {
                Message m = handler.obtainMessage();
                m.what = 1;
                m.arg1 = 3;
                m.obj = e;
                m.sendToTarget();
            }
        }
    }

    private void render() {
        // The task is built without a Runnable, so Thread.run does nothing here.
        super.run();
        if (this.handler != null) {
            Message m = handler.obtainMessage();
            m.what = 1;
            m.arg1 = 1;
            m.sendToTarget();
        }

        // The decoder receives getRanges, and indexes 0, 1 and 2 of its result are taken as head,
        // tail and main sequence, so every subclass needs at least three ranges.
        List<SampleBuffer> decoded = (new VideoDecoder(this.sources.videoSource, getRanges())).decode();
        SampleBuffer head = decoded.get(0);
        SampleBuffer tail = decoded.get(1);
        SampleBuffer video = decoded.get(2);
        FrameSequence frameSequence = new FrameSequence();
        // Output order is head, then the subclass's frames with their own filters, then tail; head
        // and tail frames carry NONE.
        frameSequence.addAll(head);
        frameSequence.appendAll(buildFrames(decoded, video));
        frameSequence.addAll(tail);
        // The main sequence's format drives both encoding and saving.
        FrameSequence rendered = (new VideoEncoder()).encode(frameSequence, video.getFormat());
        String noAudioPath = toSilentPath(outputPath);
        (new VideoChunksSaver()).saveVideo(rendered, noAudioPath, video.getFormat(), CodecFactory.readMetadata(sources.videoSource).rotation);
        (new MediaMerger()).merge(noAudioPath, sources.audioSource, outputPath);
        // This line is reached only after a successful merge; on failure, run's catch deletes the
        // file instead.
        File f = new File(noAudioPath);
        if (f.exists()) {
            f.delete();
        }

        if (this.handler != null) {
            Message m = handler.obtainMessage();
            m.what = 1;
            m.arg1 = 2;
            m.obj = this.outputPath;
            m.sendToTarget();
        }
    }

    private class ProgressHandler extends Handler {
        private VideoEditTask task;

        ProgressHandler(VideoEditTask task, Looper looper) {
            super(looper);
            this.task = task;
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    this.dispatch(msg);
            }

        }

        private void dispatch(Message msg) {
            // Without a listener, every message is dropped.
            if (VideoEditTask.this.callback != null) {
                int status = msg.arg1;
                switch(status) {
                    case 1:
                        VideoEditTask.this.callback.onStart();
                        break;
                    case 2:
                        VideoEditTask.this.callback.onFinish((String)msg.obj);
                        break;
                    case 3:
                        VideoEditTask.this.callback.onError((Throwable)msg.obj);
                }
            }

        }
    }

    public interface ProgressListener {
        void onStart();

        void onFinish(String outputPath);

        void onError(Throwable error);
    }
}
