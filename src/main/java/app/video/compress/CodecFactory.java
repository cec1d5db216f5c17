package app.video.compress;

import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Static helpers that open a MediaSource and create the codecs the library uses. Output frames
 * are timed at 30 frames a second.
 */
public class CodecFactory {

    /**
     * A path wins over a raw resource (context and resource id), which wins over the file descriptor.
     */
    public static MediaExtractor createExtractor(MediaSource source) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        if (source.path != null) {
            extractor.setDataSource(source.path);
        } else if (source.context != null) {
            AssetFileDescriptor afd = source.context.getResources().openRawResourceFd(source.resId);
            extractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        } else {
            extractor.setDataSource(source.fileDescriptor);
        }
        return extractor;
    }

    private static int selectTrack(MediaExtractor extractor, String prefix) {
        int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            String mime = getMimeType(extractor.getTrackFormat(i));
            if (mime != null && mime.startsWith(prefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    public static int selectVideoTrack(MediaExtractor extractor) {
        return selectTrack(extractor, "video/");
    }

    public static int selectAudioTrack(MediaExtractor extractor) {
        return selectTrack(extractor, "audio/");
    }

    private static int readInt(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * Width and height are as stored, before rotation; duration is in milliseconds.
     */
    public static VideoInfo readMetadata(MediaSource source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        VideoInfo info = new VideoInfo();
        try {
            if (source.path != null) {
                retriever.setDataSource(source.path);
            } else if (source.context != null) {
                AssetFileDescriptor afd = source.context.getResources().openRawResourceFd(source.resId);
                retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                retriever.setDataSource(source.fileDescriptor);
            }
            info.mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            info.width = readInt(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            info.height = readInt(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            info.duration = duration == null ? 0 : Long.parseLong(duration);
            info.rotation = readInt(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            info.bitrate = readInt(retriever, MediaMetadataRetriever.METADATA_KEY_BITRATE);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d("CodecFactory", "readMetadata: " + info);
        return info;
    }

    /**
     * Configures an encoder for surface input, puts its input surface into the reference and
     * starts it.
     */
    public static MediaCodec createEncoder(MediaFormat format, AtomicReference<Surface> surfaceReference) throws IOException {
        MediaCodec encoder = MediaCodec.createByCodecName(findEncoder(getMimeType(format)).getName());
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        surfaceReference.set(encoder.createInputSurface());
        encoder.start();
        return encoder;
    }

    public static MediaCodec createDecoderForSurface(MediaFormat format, Surface surface) throws IOException {
        MediaCodec decoder = MediaCodec.createDecoderByType(getMimeType(format));
        decoder.configure(format, surface, null, 0);
        decoder.start();
        return decoder;
    }

    public static String getMimeType(MediaFormat format) {
        return format.getString(MediaFormat.KEY_MIME);
    }

    /**
     * The first encoder in the codec list that takes this mime type, or null.
     */
    public static MediaCodecInfo findEncoder(String mime) {
        MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        for (int i = 0; i < infos.length; i++) {
            if (!infos[i].isEncoder()) {
                continue;
            }
            String[] types = infos[i].getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mime)) {
                    return infos[i];
                }
            }
        }
        return null;
    }

    public static long frameTimeUs(int frame) {
        return frame * 1000000L / 30;
    }
}
