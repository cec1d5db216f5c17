/*
 * Runs the app's entry screen. On creation it may play a bundled intro video full screen, then
 * cross-fades to the main content, where the camera and gallery buttons request runtime
 * permissions before opening their screens. The flags animLoaded, videoPlaying and videoCompleted
 * are shared by the video listeners, the skip button, showContent and onDestroy, so a skipped
 * intro is stopped and does not start later. After the content appears, a permission dialog may
 * show. A denied request opens app settings, and returning with request code 100 checks again.
 * Cache directories are cleared in the background one second after launch.
 */
package com.aldebex.app.ui.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.aldebex.app.R;
import com.aldebex.app.data.prefs.AppPreferences;
import com.aldebex.app.ui.base.BaseActivity;
import com.aldebex.app.ui.dialog.CheckPermissionsDialog;
import com.aldebex.app.util.AppDirs;
import com.aldebex.app.util.LaunchUtils;
import com.aldebex.app.util.Logger;
import com.aldebex.app.util.PermissionSettingsUtils;
import com.jakewharton.rxbinding.view.RxView;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LauncherActivity extends BaseActivity {

    @BindView(R.id.iv_settings)
    ImageView ivSettings;
    @BindView(R.id.tv_skip_video)
    TextView tvSkipVideo;
    @BindView(R.id.video_view)
    VideoView videoView;
    @BindView(R.id.video_container)
    RelativeLayout videoContainer;
    @BindView(R.id.iv_camera)
    ImageView ivCamera;
    @BindView(R.id.iv_movies)
    ImageView ivMovies;
    @BindView(R.id.iv_text_icon)
    ImageView ivTextIcon;
    @BindView(R.id.content_container)
    RelativeLayout contentContainer;
    @BindView(R.id.anim_view)
    SimpleDraweeView animView;
    /**
     * Guards loadAnimView so the animation controller is set at most once per instance.
     */
    boolean animLoaded = false;
    /**
     * True only after onPrepared has started the player, and false again once showContent or
     * onDestroy stops it. Both check it so stopPlayback runs only on a started intro.
     */
    boolean videoPlaying = false;
    /**
     * Set by natural completion or by the skip button; onPrepared reads it.
     */
    boolean videoCompleted = false;

    RxPermissions rxPermissions;

    /**
     * Does nothing when camera, audio and storage are all granted. With onlyOnce true,
     * the prompt shows at most once across launches, tracked in AppPreferences, and its button
     * does nothing. With false, it shows every time and its button opens the app settings.
     */
    private void showPermissionDialog(boolean onlyOnce) {
        // The three checks are independent, and all three results go to the dialog so it can mark
        // which ones are missing.
        boolean cameraGranted = ContextCompat.checkSelfPermission(LauncherActivity.this, Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED;
        boolean audioGranted = ContextCompat.checkSelfPermission(LauncherActivity.this, Manifest.permission
                .RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        boolean filesGranted = ContextCompat.checkSelfPermission(LauncherActivity.this, Manifest.permission
                .READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!(cameraGranted && audioGranted && filesGranted)) {
            // Read before branching, but only the onlyOnce branch uses it.
            boolean shown = AppPreferences.getInstance(getApplicationContext()).isPermissionShown();
            if (onlyOnce) {
                if (!shown) {
                    new CheckPermissionsDialog(LauncherActivity.this).setPermissionsGranted(cameraGranted,
                            audioGranted, filesGranted).setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                    // Written right after show(), so later onlyOnce calls skip the dialog for as
                    // long as the stored flag stays true, even if this one was dismissed.
                    AppPreferences.getInstance(getApplicationContext()).setPermissionShown(true);
                }
            } else {
                // The repeating variant, used after a denied request and after returning from
                // settings.
                new CheckPermissionsDialog(LauncherActivity.this).setPermissionsGranted(cameraGranted,
                        audioGranted, filesGranted).setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAppSettings();
                    }
                }).show();
            }
        }
    }

    /**
     * Waits one second, then calls AppDirs.clearCacheDirs off the main thread and logs its boolean
     * result. Any exception is only printed.
     */
    private void clearCacheFiles() {
        Observable.timer(1L, TimeUnit.SECONDS)
                .map(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        return AppDirs.clearCacheDirs();
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean cleared) {
                        Logger.log("LauncherActivity", "clear cache files = " + cleared);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // Must come before loadAnimView and every other step here that uses a bound view.
        ButterKnife.bind(this);
        loadAnimView();
        if (LaunchUtils.shouldPlayIntro(this)) {
            enterImmersiveMode();
            videoContainer.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
            // The android.resource URI names the raw intro resource inside this app's own package.
            videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (!videoCompleted) {
                        mp.start();
                        videoPlaying = true;
                    }
                }
            });
            // Completion sets videoCompleted before showContent runs. showContent then sees
            // videoPlaying still true and stops playback.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    videoCompleted = true;
                    showContent();
                }
            });
        } else {
            // Without the intro, showContent still runs the same cross-fade and still ends by
            // offering the once-only permission dialog.
            showContent();
        }
        // Runs on both paths, so the buttons are wired even while the intro plays.
        setupButtons();
        clearCacheFiles();
    }

    /**
     * Hides the status bar and navigation bar during the intro. The layout flags let content draw
     * under the bars without resizing when they come back.
     */
    private void enterImmersiveMode() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Drops the hide and immersive flags but keeps the layout flags, so the bars reappear while
     * the layout keeps its full-screen size.
     */
    private void exitImmersiveMode() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
    }

    private void setupButtons() {
        // Created here, before the click streams below that compose its ensure transformer.
        rxPermissions = RxPermissions.getInstance(LauncherActivity.this);
        rxPermissions.setLogging(true);
        ivSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LauncherActivity.this, SettingsActivity.class));
            }
        });

        // Each click requests camera and audio together. ensure emits one Boolean, true only when
        // both are granted, so a partial grant still leads to the settings dialog.
        RxView.clicks(ivCamera).compose(rxPermissions.ensure(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    startActivity(new Intent(LauncherActivity.this, RecordVideoActivity.class));
                } else {
                    showPermissionDialog(false);
                }
            }
        });

        // The gallery needs only storage read permission.
        RxView.clicks(ivMovies).compose(rxPermissions.ensure(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}))
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            startActivity(new Intent(LauncherActivity.this, GalleryActivity.class));
                        } else {
                            showPermissionDialog(false);
                        }
                    }
                });

        tvSkipVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps an intro that is still preparing from starting behind the content.
                videoCompleted = true;
                showContent();
            }
        });
    }

    /**
     * Builds a res: URI from the drawable's resource id, which Fresco loads as a local resource.
     * Auto-play starts the animated image as soon as it is decoded.
     */
    private void loadAnimView() {
        if (!animLoaded) {
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.dance))
                    .build();
            DraweeController ctrl = Fresco.newDraweeControllerBuilder()
                    .setUri(uri).setAutoPlayAnimations(true).build();
            animView.setController(ctrl);
            animLoaded = true;
        }
    }

    /**
     * Reached from intro completion, the skip button, or directly from onCreate. Restores the
     * system bars, stops a playing intro, then fades the video container out and the content in at
     * the same time.
     */
    private void showContent() {
        exitImmersiveMode();
        if (videoPlaying) {
            videoView.stopPlayback();
            videoPlaying = false;
        }
        AnimatorSet set = new AnimatorSet();
        Animator fadeOut = ObjectAnimator.ofFloat(videoContainer, "alpha", 1f, 0f);
        Animator fadeIn = ObjectAnimator.ofFloat(contentContainer, "alpha", 0f, 1f);
        set.playTogether(fadeOut, fadeIn);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Visibility switches only when the fade ends, so the video container stays
                // visible until it is fully transparent. The once-only dialog is then offered over
                // the content.
                videoContainer.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
                showPermissionDialog(true);
            }
        });
        set.start();

    }

    /**
     * Tries three screens in order: a manufacturer-specific permission screen when the device has
     * one and some activity can handle it, then the standard app-details page for this package,
     * then the general app list. Each is started with request code 100.
     */
    private void openAppSettings() {
        if (PermissionSettingsUtils.isManufacturerSpecific()) {
            Intent intent = PermissionSettingsUtils.getSettingsIntent(LauncherActivity.this);
            if (PermissionSettingsUtils.canHandleIntent(LauncherActivity.this, intent)) {
                startActivityForResult(intent, 100);
                return;
            }
        }
        try {
            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:" + getPackageName())), 100);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            try {
                // Last fallback. A failure here is only printed, and the user stays on this
                // screen.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), 100);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the code that every launch in openAppSettings uses. The repeating dialog shows
        // again if anything is still missing and stays hidden if all three permissions are now
        // granted.
        if (requestCode == 100) {
            showPermissionDialog(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops an intro that is still playing when the activity is destroyed before the video
        // ends.
        if (videoPlaying) {
            videoPlaying = false;
            videoView.stopPlayback();
        }
    }
}
