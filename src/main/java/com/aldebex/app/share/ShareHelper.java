/*
 * Uploads a recorded video and a thumbnail made from its first frames, registers the video with
 * addVideo and emits the returned share URL. It also builds the share payload for a chosen
 * platform. publishVideo runs the two upload chains together and continues only if the video
 * upload reports success. The cover image is written to the image cache directory under the
 * request's cover name. buildShareContent later reads that same file when it is given the same
 * thumbName.
 */
package com.aldebex.app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.bilibili.socialize.share.core.SharePlatform;
import com.bilibili.socialize.share.core.content.ShareContent;
import com.bilibili.socialize.share.core.content.ShareImage;
import com.bilibili.socialize.share.core.content.ShareVideo;
import com.bilibili.socialize.share.core.content.VideoContent;
import com.bilibili.socialize.share.core.content.WebPageContent;
import com.aldebex.app.R;
import com.aldebex.app.data.UploadRepository;
import com.aldebex.app.data.remote.request.AddVideoRequest;
import com.aldebex.app.data.remote.response.AddVideoResponse;
import com.aldebex.app.util.AppDirs;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享助手
 */

public final class ShareHelper {

    /**
     * Created eagerly; the helper holds no state, so one shared instance serves every caller.
     */
    private static ShareHelper INSTANCE = new ShareHelper();

    private ShareHelper() {
    }

    public static ShareHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 上传视频
     */
    private Observable<Boolean> uploadVideo(final Context context, final String path, final String fileName) {
        // Nothing runs until the chain is subscribed. The path becomes a File, which is uploaded
        // under fileName with the same first argument the thumbnail upload uses.
        return Observable.just(path)
                .map(new Func1<String, File>() {
                    @Override
                    public File call(String path) {
                        return new File(path);
                    }
                })
                .flatMap(new Func1<File, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(File file) {
                        return UploadRepository.getInstance(context.getApplicationContext())
                                .uploadFile("hl-gc-video", fileName, file);
                    }
                });
    }

    /**
     * 生成视频缩略图并上传
     */
    private Observable<Boolean> uploadThumbnail(final Context context, final String path, final String fileName) {
        return Observable.just(path)
                .map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String path) {
                        // Returns null when no frame can be decoded from the video; the cover
                        // file is then left empty.
                        return ThumbnailUtils.createVideoThumbnail(path,
                                MediaStore.Images.Thumbnails.MINI_KIND);
                    }
                })
                .map(new Func1<Bitmap, File>() {
                    @Override
                    public File call(Bitmap bitmap) {
                        // The cover goes in the image cache so buildShareContent can find it later
                        // by name.
                        File file = new File(AppDirs.getImageCacheDir(), fileName);
                        try {
                            // If the stream cannot be opened, the IOException is caught and the
                            // file is still returned, so the upload is attempted anyway.
                            FileOutputStream outputStream = new FileOutputStream(file);
                            if (bitmap != null) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            }
                            // With a null bitmap nothing is written, and an empty file is created.
                            outputStream.flush();
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return file;
                    }
                })
                .flatMap(new Func1<File, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(File file) {
                        return UploadRepository.getInstance(context.getApplicationContext())
                                .uploadFile("hl-gc-video", fileName, file);
                    }
                });
    }

    public ShareContent buildShareContent(ShareType type, SharePlatform media, String url, String thumbName) {
        // The title depends on both share type and platform. Copying to the clipboard appends the
        // URL, because the copied text is the whole share. A null type leaves the title null.
        String title = null;
        if (type == ShareType.APP) {
            if (media == SharePlatform.COPY) {
                title = "天若有情天亦老，来段鬼畜好不好？ " + url;
            } else {
                title = "天若有情天亦老，来段鬼畜好不好？";
            }
        } else if (type == ShareType.VIDEO) {
            // Sina and Qzone video shares get a different slogan from the other platforms.
            if (media == SharePlatform.SINA || media == SharePlatform.QZONE) {
                title = "这碗鬼畜的风油精在下先干为敬！";
            } else if (media == SharePlatform.COPY) {
                title = "一言不合就发病！来啊，互相伤害啊 " + url;
            } else {
                title = "一言不合就发病！来啊，互相伤害啊";
            }
        }

        ShareContent result = null;
        if (type == ShareType.APP) {
            // App shares point to a web page with the bundled app icon. Video shares use the
            // cached cover file named thumbName.
            result = new WebPageContent("鬼畜Play", title, url);
            ((WebPageContent) result).setImage(new ShareImage(R.drawable.icon_guichu));
        } else if (type == ShareType.VIDEO) {
            result = new VideoContent("鬼畜Play", title, url);
            ((VideoContent) result).setVideo(new ShareVideo(
                    new ShareImage(new File(AppDirs.getImageCacheDir(), thumbName)),
                    url, "鬼畜Play"));
        }
        // Null when type is neither APP nor VIDEO, e.g. null.
        return result;
    }

    public Observable<String> publishVideo(final Context context, String path, final AddVideoRequest request) {
        // The request's resource and cover names become the upload file names, so the files land
        // under the names addVideo registers.
        String video = request.getResource();
        String thumb = request.getCover();

        // zip waits for one result from each upload. An error from either upload fails the whole
        // chain.
        return Observable.zip(uploadVideo(context, path, video), uploadThumbnail(context, path, thumb),
                new Func2<Boolean, Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean isVideoUploaded, Boolean isThumbnailUploaded) {
                        // Only the video flag counts. Example: video true, thumbnail false gives
                        // true, and registration still proceeds.
                        return isVideoUploaded;
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .flatMap(new Func1<Boolean, Observable<AddVideoResponse>>() {
                    @Override
                    public Observable<AddVideoResponse> call(Boolean success) {
                        if (success) {
                            return UploadRepository.getInstance(context.getApplicationContext())
                                    .addVideo(request);
                        } else {
                            // A false flag becomes an IOException so the subscriber's onError
                            // handles both kinds of failure.
                            return Observable.error(new IOException("video upload failed"));
                        }
                    }
                })
                .map(new Func1<AddVideoResponse, String>() {
                    @Override
                    public String call(AddVideoResponse response) {
                        // The share URL comes from the server response, not from the local path.
                        return response.getShareUrl();
                    }
                });
    }
}
