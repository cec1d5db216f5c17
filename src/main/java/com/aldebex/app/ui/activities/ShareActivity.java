/*
 * Plays the exported video as a muted loop and shares either the video to a social platform or the
 * app itself. A platform button goes through shareToPlatform. The first time, it uploads the file
 * through ShareHelper after the user confirms and caches the returned link and cover; later shares
 * reuse that cache. Each share then calls sendShare, which configures the share client and closes
 * the progress dialog from its callbacks, while onActivityResult forwards results to that client.
 * onDestroy closes the dialog and cancels a pending upload.
 */
package com.aldebex.app.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import app.video.compress.CodecFactory;
import app.video.compress.MediaSource;
import app.video.compress.VideoInfo;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bilibili.socialize.share.core.ShareClient;
import com.bilibili.socialize.share.core.ShareConfig;
import com.bilibili.socialize.share.core.SharePlatform;
import com.bilibili.socialize.share.core.ShareSdk;
import com.bilibili.socialize.share.core.listener.ShareListener;
import com.bilibili.socialize.share.keys.PlatformKeys;
import com.aldebex.app.R;
import com.aldebex.app.data.model.TemplateItem;
import com.aldebex.app.data.remote.request.AddVideoRequest;
import com.aldebex.app.share.ShareHelper;
import com.aldebex.app.share.ShareType;
import com.aldebex.app.ui.base.BaseActivity;
import com.aldebex.app.ui.dialog.ShareAppDialog;
import com.aldebex.app.ui.fragments.VideoPreviewFragment;
import com.aldebex.app.util.FileNames;
import com.aldebex.app.view.MButton;
import com.aldebex.app.view.MTitleBar;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ShareActivity extends BaseActivity {

    @BindView(R.id.title_bar) MTitleBar mTitleBar;
    @BindView(R.id.video_view) VideoView videoView;
    @BindView(R.id.preview_container) FrameLayout videoViewContainer;

    @Override
    @OnClick({R.id.btn_share_weibo, R.id.btn_share_moment, R.id.btn_share_wechat,
            R.id.btn_share_qq, R.id.btn_share_qzone, R.id.btn_copy_link})
    public void onClick(View view) {
        // Each button id maps to one platform. An id handled here must also be listed in @OnClick,
        // or clicks on it never reach this method.
        switch (view.getId()) {
            case R.id.btn_share_weibo:
                shareToPlatform(SharePlatform.SINA);
                break;

            case R.id.btn_share_moment:
                shareToPlatform(SharePlatform.WEIXIN_MONMENT);
                break;

            case R.id.btn_share_wechat:
                shareToPlatform(SharePlatform.WEIXIN);
                break;

            case R.id.btn_share_qq:
                shareToPlatform(SharePlatform.QQ);
                break;

            case R.id.btn_share_qzone:
                shareToPlatform(SharePlatform.QZONE);
                break;

            case R.id.btn_copy_link:
                shareToPlatform(SharePlatform.COPY);
                break;
        }


    }

    @BindView(R.id.container_share) LinearLayout shareContainer;
    @BindView(R.id.btn_share_weibo) LinearLayout btnShareWeibo;
    @BindView(R.id.btn_share_wechat) LinearLayout btnShareWechat;
    @BindView(R.id.btn_share_qq) LinearLayout btnShareQQ;
    @BindView(R.id.btn_share_qzone) LinearLayout btnShareQzone;
    @BindView(R.id.btn_copy_link) LinearLayout btnCopyLink;
    @BindView(R.id.btn_share_moment) LinearLayout btnShareMoment;

    @BindView(R.id.btn_make_again) MButton btnMakeAgain;
    @BindView(R.id.btn_share_language) TextView btnShareApp;
    @BindView(R.id.tv_save_tip) TextView tvSaveTip;

    /**
     * Exported file passed in by SelectTemplateActivity; it is used for the preview, the metadata
     * and the upload.
     */
    private String videoPath;
    private ProgressDialog progressDialog;
    /**
     * Link returned by the first successful upload. Once set, later shares reuse it and skip the
     * upload.
     */
    private String uploadedVideoUrl;
    /**
     * Cover name sent with the upload request, reused together with uploadedVideoUrl.
     */
    private String coverUrl;
    /**
     * Pending upload, unsubscribed in onDestroy so its callbacks stop once the screen is gone.
     */
    private Subscription uploadSubscription;

    /**
     * The keys must match onCreate. The template is put as an extra object, so TemplateItem must
     * be Serializable or Parcelable for putExtra to accept it.
     */
    public static void start(Context context, String path, TemplateItem template) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("video_path", path);
        intent.putExtra("template", template);
        context.startActivity(intent);
    }

    /**
     * Shares the video to a platform, uploading it first if no link is cached. The upload needs
     * confirmation in a dialog. On success the link and cover are stored and sharing proceeds; on
     * failure the progress dialog closes and a toast is shown. With a cached link, sharing starts
     * directly.
     */
    private void shareToPlatform(final SharePlatform platform) {
        // the video has to be uploaded once before it can be shared
        if (TextUtils.isEmpty(uploadedVideoUrl)) {
            new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog)
                    .setTitle("上传并分享")
                    .setMessage("分享朋友圈等社交应用会造成一些流量费用，依旧上传吗？")
                    .setNegativeButton("不了", null)
                    .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            showProgress();

                            ShareHelper shareHelper = ShareHelper.getInstance();

                            // The request is final so the success callback can read the cover name
                            // it was built with.
                            final AddVideoRequest request = buildVideoRequest();

                            // Results are observed on the main thread because they touch fields,
                            // dialogs and toasts.
                            uploadSubscription = shareHelper.publishVideo(ShareActivity.this, videoPath, request)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<String>() {
                                        @Override
                                        public void call(String shareUrl) {
                                            uploadedVideoUrl = shareUrl;
                                            coverUrl = request.getCover();
                                            sendShare(platform, ShareType.VIDEO, uploadedVideoUrl, coverUrl);
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            throwable.printStackTrace();
                                            dismissProgress();
                                            Toast.makeText(ShareActivity.this, "上传失败.", Toast.LENGTH_SHORT).show();
                                        }
                                    });

                        }
                    }).show();
        } else {
            showProgress();
            sendShare(platform, ShareType.VIDEO, uploadedVideoUrl, coverUrl);
        }
    }

    /**
     * Sets the platform keys only when the share SDK reports none, then initialises the share
     * client with a default image and the SINA auth settings. It then shares content built by
     * ShareHelper for the type, platform, URL and cover. The progress dialog is closed on success,
     * error and cancel, while onStart only shows a toast.
     */
    private void sendShare(SharePlatform platform, ShareType shareType, String url, String coverUrl) {
        if (!ShareSdk.hasPlatformKeys()) {
            PlatformKeys.setWechat("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
            PlatformKeys.setWeibo("YOUR_WEIBO_APP_KEY");
            PlatformKeys.setQq("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        }

        // Init runs again on every share, with the same configuration each time.
        ShareClient.init(new ShareConfig.Builder(getApplicationContext())
                .defaultImage(R.drawable.icon_guichu)
                .weiboAuth("http://www.sina.com",
                        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write")
                .build());

        ShareClient.share(ShareActivity.this, platform,
                ShareHelper.getInstance().buildShareContent(shareType, platform, url, coverUrl),
                new ShareListener() {
                    @Override
                    public void onStart(SharePlatform platform) {
                        Toast.makeText(ShareActivity.this, "开始分享.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(SharePlatform platform, int code) {
                        dismissProgress();
                        logEvent("Share_To");
                        Toast.makeText(ShareActivity.this, "分享成功.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onProgress(SharePlatform platform, String progress) {
                    }

                    @Override
                    public void onError(SharePlatform platform, int code, Throwable error) {
                        error.printStackTrace();
                        dismissProgress();
                        Toast.makeText(ShareActivity.this, "分享失败.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SharePlatform platform) {
                        dismissProgress();
                        Toast.makeText(ShareActivity.this, "分享取消.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Maps a row of the app-share dialog to a platform, in the same order as the cases in onClick.
     * Any position outside 0 to 5 falls back to GENERIC.
     */
    private SharePlatform getSharePlatform(int position) {
        switch (position) {
            case 0:
                return SharePlatform.SINA;

            case 1:
                return SharePlatform.WEIXIN_MONMENT;

            case 2:
                return SharePlatform.WEIXIN;

            case 3:
                return SharePlatform.QQ;

            case 4:
                return SharePlatform.QZONE;

            case 5:
                return SharePlatform.COPY;

            default:
                return SharePlatform.GENERIC;
        }
    }

    private void showShareAppDialog() {
        ShareAppDialog dialog = new ShareAppDialog(this);
        dialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shares the app rather than the video: type APP, a fixed link and no cover. No
                // progress dialog is shown for this path.
                sendShare(getSharePlatform(position), ShareType.APP, "http://app.mi.com/details?id=com.aldebex.app", null);

            }
        }).show();
    }


    /**
     * Creates the dialog lazily. dismissProgress clears it, so the first show after a dismiss
     * builds a new one.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(null);
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Builds the upload description: generated names for the video and the cover, platform type 2,
     * and the size and duration read from the file's metadata. Width and height are used as
     * stored, with no swap for rotation. The duration is divided by 1000 and truncated, so 12345
     * becomes 12.
     */
    private AddVideoRequest buildVideoRequest() {
        AddVideoRequest request = new AddVideoRequest();
        request.setResource(FileNames.createVideoFileName());
        request.setCover(FileNames.createImageFileName());
        request.setPlatformType(2);
        VideoInfo videoInfo = CodecFactory.readMetadata(new MediaSource(videoPath));
        request.setWidth(videoInfo.width);
        request.setHeight(videoInfo.height);
        request.setDuration((int) (videoInfo.duration / 1000));
        return request;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share client receives every activity result delivered to this screen.
        ShareClient.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logged after super, which finishes this screen by default.
        logEvent("back_to_edit");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ButterKnife.bind(this);

        videoPath = getIntent().getStringExtra("video_path");

        mTitleBar.setNavOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnMakeAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("video_remake");
                // CLEAR_TOP finishes the activities above an existing LauncherActivity instead of
                // stacking a new one on top.
                startActivity(new Intent(ShareActivity.this, LauncherActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });

        btnShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareAppDialog();
            }
        });

        videoView.setVideoPath(videoPath);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The inline preview loops silently; tapping the container opens the full preview.
                mp.setLooping(true);
                mp.setVolume(0f, 0f);
                mp.start();
            }
        });

        videoViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("video_preview");
                // Opens the full preview as a dialog fragment, tagged so the fragment manager can
                // find it.
                VideoPreviewFragment.newInstance(videoPath)
                        .show(getSupportFragmentManager(), "video_preview");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismiss the dialog so its window is not leaked, and cancel the upload subscription so no
        // callback touches a destroyed screen.
        dismissProgress();
        if (uploadSubscription != null) {
            uploadSubscription.unsubscribe();
        }
    }
}
