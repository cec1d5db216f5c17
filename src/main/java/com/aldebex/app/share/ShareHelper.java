package com.aldebex.app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.bilibili.socialize.share.core.d.c_2;
import com.bilibili.socialize.share.core.d.h;
import com.bilibili.socialize.share.core.d.i;
import com.bilibili.socialize.share.core.g;
import com.aldebex.app.R;
import com.aldebex.app.data.UploadRepository;
import com.aldebex.app.data.remote.request.AddVideoRequest;
import com.aldebex.app.data.remote.response.AddVideoResponse;
import com.aldebex.app.util.AppDirs;

import d.c.e_2;
import d.c.f;
import d.d_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享助手
 */

public final class ShareHelper {

    /**
     * Created eagerly. It holds no state, so one shared instance serves all callers.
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
    private d_2<Boolean> uploadVideo(final Context context, final String path, final String fileName) {
        // Uploads the file at path under fileName to the "hl-gc-video" bucket.
        return d_2.a(path)
                .c(new e_2<String, File>() {
                    @Override
                    public File call(String path) {
                        return new File(path);
                    }
                })
                .b(new e_2<File, d_2<Boolean>>() {
                    @Override
                    public d_2<Boolean> call(File file) {
                        return UploadRepository.getInstance(context.getApplicationContext())
                                .uploadFile("hl-gc-video", fileName, file);
                    }
                });
    }

    /**
     * 生成视频缩略图并上传
     */
    private d_2<Boolean> uploadThumbnail(final Context context, final String path, final String fileName) {
        return d_2.a(path)
                .c(new e_2<String, Bitmap>() {
                    @Override
                    public Bitmap call(String path) {
                        // Returns null when no frame can be decoded from the video.
                        return ThumbnailUtils.createVideoThumbnail(path,
                                MediaStore.Images.Thumbnails.MINI_KIND);
                    }
                })
                .c(new e_2<Bitmap, File>() {
                    @Override
                    public File call(Bitmap bitmap) {
                        // Stored under the cover name in the image cache, where buildShareContent
                        // later reads it by thumbName.
                        File file = new File(AppDirs.getImageCacheDir(), fileName);
                        try {
                            FileOutputStream outputStream = new FileOutputStream(file);
                            assert bitmap != null;
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            outputStream.flush();
                            outputStream.close();
                        } catch (IOException e) {
                            // An IOException is only printed. The file is still returned and
                            // uploaded.
                            e.printStackTrace();
                        }
                        return file;
                    }
                })
                .b(new e_2<File, d_2<Boolean>>() {
                    @Override
                    public d_2<Boolean> call(File file) {
                        return UploadRepository.getInstance(context.getApplicationContext())
                                .uploadFile("hl-gc-video", fileName, file);
                    }
                });
    }

    /**
     * Title depends on the share type and target. COPY targets get the url appended, since the
     * copied text is all that is shared. thumbName must match the cover file written by
     * uploadThumbnail. Returns null for any other type.
     */
    public com.bilibili.socialize.share.core.d.a_2 buildShareContent(ShareType type, g media, String url, String thumbName) {
        String title = null;
        if (type == ShareType.APP) {
            if (media == g.COPY) {
                title = "天若有情天亦老，来段鬼畜好不好？ " + url;
            } else {
                title = "天若有情天亦老，来段鬼畜好不好？";
            }
        } else if (type == ShareType.VIDEO) {
            if (media == g.SINA || media == g.QZONE) {
                title = "这碗鬼畜的风油精在下先干为敬！";
            } else if (media == g.COPY) {
                title = "一言不合就发病！来啊，互相伤害啊 " + url;
            } else {
                title = "一言不合就发病！来啊，互相伤害啊";
            }
        }

        com.bilibili.socialize.share.core.d.a_2 result = null;
        if (type == ShareType.APP) {
            result = new h("鬼畜Play", title, url);
            ((h) result).a(new c_2(R.drawable.icon_guichu));
        } else if (type == ShareType.VIDEO) {
            result = new com.bilibili.socialize.share.core.d.g("鬼畜Play", title, url);
            ((com.bilibili.socialize.share.core.d.g) result).a(new i(
                    new c_2(new File(AppDirs.getImageCacheDir(), thumbName)),
                    url, "鬼畜Play"));
        }
        return result;
    }

    public d_2<String> publishVideo(final Context context, String path, final AddVideoRequest request) {
        // The resource and cover names from the request become the uploaded file names. The same
        // request is then sent to addVideo.
        String video = request.getResource();
        String thumb = request.getCover();

        // Both uploads run together.
        return d_2.a(uploadVideo(context, path, video), uploadThumbnail(context, path, thumb),
                new f<Boolean, Boolean, Boolean>() {
                    @Override
                    public Boolean a(Boolean isVideoUploaded, Boolean isThumbnailUploaded) {
                        // Only the video result decides whether the video is added. The thumbnail
                        // outcome is ignored.
                        return isVideoUploaded;
                    }
                })
                .b(d.g.a_2.b()).a(d.g.a_2.b())
                .b(new e_2<Boolean, d_2<AddVideoResponse>>() {
                    @Override
                    public d_2<AddVideoResponse> call(Boolean success) {
                        if (success) {
                            return UploadRepository.getInstance(context.getApplicationContext())
                                    .addVideo(request);
                        } else {
                            return null;
                        }
                    }
                })
                .c(new e_2<AddVideoResponse, String>() {
                    @Override
                    public String call(AddVideoResponse response) {
                        // The final value is the share url returned by the server.
                        return response.getShareUrl();
                    }
                });
    }
}
