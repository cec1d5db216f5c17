/*
 * Lets the user pick a fixed-length segment of a video and compress it. A seek-bar fraction
 * chooses the segment, a MediaPlayer on a TextureView loops a one-second preview at that point,
 * and the complete button passes the segment to VideoCompressor. readVideoInfo must run first in
 * onCreate, because layoutTextureView and compressVideo use the sizes, rotation, bitrate and
 * duration it stores. Clip bounds share the scale of duration (info.duration times 1000), while
 * loop bounds are player milliseconds. updateClipRange derives both from one fraction. On success,
 * the output path and seek progress go to SelectTemplateActivity.
 */
package com.aldebex.app.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.video.compress.CodecFactory;
import app.video.compress.MediaSource;
import app.video.compress.VideoCompressInfo;
import app.video.compress.VideoCompressor;
import app.video.compress.VideoInfo;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldebex.app.R;
import com.aldebex.app.ui.base.BaseActivity;
import com.aldebex.app.util.AppDirs;
import com.aldebex.app.util.DisplayUtils;
import com.aldebex.app.util.FileNames;
import com.aldebex.app.view.HintView;
import com.aldebex.app.view.MLoadingView;
import com.aldebex.app.view.MProgressBar;
import com.aldebex.app.view.MSeekBar;

import java.io.File;
import java.io.IOException;

public class SelectMatterActivity extends BaseActivity implements TextureView.SurfaceTextureListener {

    private String videoPath = null;
    private String outputPath = null;
    private long clipStart = 0;
    /**
     * updateClipRange overwrites both bounds whenever the preview becomes prepared or the seek bar
     * is dragged.
     */
    private long clipEnd = 6 * 1000 * 1000;
    private int rotation = 0;
    private int sourceWidth = 0;
    private int sourceHeight = 0;
    /**
     * Already swapped for a 90 or 270 rotation, unlike sourceWidth and sourceHeight.
     */
    private int outputWidth = 0;
    private int outputHeight = 0;

    private long duration = 0;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_complete)
    ImageView ivComplete;
    @BindView(R.id.textureView)
    TextureView textureView;
    @BindView(R.id.m_seek_bar)
    MSeekBar mSeekBar;
    @BindView(R.id.progress_bar)
    MProgressBar progressBar;
    @BindView(R.id.hint_view)
    HintView hintView;
    @BindView(R.id.loading_view)
    MLoadingView loadingView;
    /**
     * Source bitrate, capped at 900000 by readVideoInfo.
     */
    private int bitrate = 0;
    private ObjectAnimator hintAnimator;

    /**
     * Maps a fraction to a clip of 7_500_000 units that starts at the fraction's position, pinned
     * to either end when too close. Example with duration 20_000_000: progress 0.5 gives
     * 10_000_000 to 17_500_000; 0.3 gives a position of 6_000_000, which is not past 7_500_000, so
     * the clip is 0 to 7_500_000; 0.8 leaves 4_000_000, so the clip is 12_500_000 to 20_000_000.
     */
    private void updateClipRange(float progress) {
        if ((duration * progress) <= 7.5f * 1000 * 1000) {
            clipStart = 0;
            clipEnd = 7_500_000;
        } else if ((duration * (1 - progress)) <= 7.5f * 1000 * 1000) {
            clipStart = duration - 7_500_000;
            clipEnd = duration;
        } else {
            clipStart = (long) (duration * progress);
            clipEnd = clipStart + 7_500_000;
        }
        int playTime = 1000;
        // Only the right end is pinned for the loop. With playerDuration 10000, progress 0.5 gives
        // 5000 to 6000, and 0.95 leaves 500, which is under 1000, so the loop is 9000 to 10000.
        if ((playerDuration * (1 - progress)) <= playTime) {
            loopStart = playerDuration - playTime;
            loopEnd = playerDuration;
        } else {
            loopStart = (int) (playerDuration * progress);
            loopEnd = loopStart + playTime;
        }
    }

    /**
     * The "video_path" extra is the only input that onCreate reads.
     */
    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, SelectMatterActivity.class);
        intent.putExtra("video_path", videoPath);
        context.startActivity(intent);
    }

    /**
     * Created with the activity on the main thread, so progressUpdater runs on the UI thread.
     */
    private Handler handler = new Handler();
    private MediaPlayer mediaPlayer = null;
    /**
     * prepared is set once, in onPrepared. playing changes on pause and resume and gates
     * restartLoop, onResume and the first start in onPrepared.
     */
    private boolean prepared = false;
    private boolean playing = false;
    private int playerDuration = 0;
    private int loopStart = 0;
    private int loopEnd = 1000;
    /**
     * Saved in onPause and restored by onResume and by attachSurface.
     */
    private int resumePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_matter);
        ButterKnife.bind(this);
        videoPath = getIntent().getStringExtra("video_path");
        readVideoInfo(videoPath);
        layoutTextureView();
        initMediaPlayer();

        textureView.setSurfaceTextureListener(this);

        // Matches the updateClipRange(0.5f) in onPrepared, so the first preview loop sits under
        // the thumb's starting position.
        mSeekBar.setProgress(0.5f);
        mSeekBar.setOnSeekBarDragListener(new MSeekBar.OnSeekBarDragListener() {
            @Override
            public void onDragStart() {
                stopHintAnimation();
                if (hintView.getVisibility() == View.VISIBLE) {
                    hintView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onDragProgress(float progress) {
                // Each drag step recomputes both windows and jumps the preview to the new loop
                // start.
                updateClipRange(progress);
                restartLoop();
            }

            @Override
            public void onDragEnd() {
            }

        });


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ivComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so repeated taps cannot start a second compression. Only onFinish or
                // onError enables it again.
                ivComplete.setEnabled(false);
                logEvent("edit_confirm_step");
                compressVideo();
            }
        });
    }

    /**
     * Stores source size, rotation and duration, then derives the output size. The longer side is
     * scaled to 480 keeping the aspect ratio, each side is rounded up to a multiple of 16, and the
     * pair is swapped for 90 or 270. Example: 1920x1080 at rotation 90 gives scale 0.25, then
     * 480x270, then 480x272, stored as outputWidth 272 and outputHeight 480.
     */
    private void readVideoInfo(String videoPath) {
        VideoInfo info = CodecFactory.readMetadata(new MediaSource(videoPath));
        Log.d("SelectMatterActivity", "getVideoInfo: " + info.toString());

        sourceWidth = info.width;
        sourceHeight = info.height;
        bitrate = info.bitrate;

        if (bitrate > 900000) {
            bitrate = 900000;
        }
        int w = info.width;
        int h = info.height;

        if (w > 480 || h > 480) {
            float scale;

            if (w > h) {
                scale = 480f / w;
            } else {
                scale = 480f / h;
            }

            w = (int) (w * scale);
            h = (int) (h * scale);
        }

        if (w % 16 != 0) {
            // Rounds up to the next multiple of 16: 270 becomes 256 + 16 = 272. Exact multiples
            // skip this step.
            w = w / 16 * 16 + 16;
        }
        if (h % 16 != 0) {
            h = h / 16 * 16 + 16;
        }

        rotation = info.rotation;

        if (rotation == 90 || rotation == 270) {
            outputWidth = h;
            outputHeight = w;
        } else {
            outputWidth = w;
            outputHeight = h;
        }
        duration = info.duration * 1000L;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            playing = false;
            // Saves the position and stops the progress ticks. Clearing playing lets onResume
            // restart the player.
            resumePosition = mediaPlayer.getCurrentPosition();
            handler.removeCallbacks(progressUpdater);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before onPrepared has run, this does nothing, and onPrepared starts playback itself.
        if (mediaPlayer != null && prepared && !playing) {
            mediaPlayer.seekTo(resumePosition);
            mediaPlayer.start();
            playing = true;
            handler.post(progressUpdater);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        startHintAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopHintAnimation();
    }

    /**
     * Acts only while playing, so a paused player is left untouched.
     */
    private void restartLoop() {
        if (mediaPlayer != null && prepared && playing) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(loopStart);
            mediaPlayer.start();

            // Empties the bar at once; progressUpdater refills it on its next tick.
            progressBar.setProgress(0);
        }
    }

    /**
     * Prepares asynchronously. If setDataSource fails, prepared stays false, so onResume,
     * restartLoop and the seek in attachSurface do nothing.
     */
    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                playerDuration = mp.getDuration();
                updateClipRange(0.5f);
                // The loop start becomes the resume point, so a pause before the first tick
                // resumes inside the loop.
                resumePosition = loopStart;
                prepared = true;
                if (!playing) {
                    playing = true;
                    mediaPlayer.seekTo(loopStart);
                    mediaPlayer.start();
                    handler.post(progressUpdater);
                }
            }
        });
        try {
            mediaPlayer.setDataSource(videoPath);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        mediaPlayer.prepareAsync();
    }

    /**
     * Reschedules itself every 100 ms. Reaching loopEnd seeks back to loopStart, which gives the
     * one-second repeat, and the time elapsed in the loop is shown as a 0 to 1 fraction. Example:
     * loopStart 5000 and position 5600 give (5600 - 5000) / 1000 = 0.6. The divisor must stay
     * equal to playTime in updateClipRange.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            float progress = mediaPlayer.getCurrentPosition();

            // A position before loopStart, as right after a seek, shows as an empty bar.
            if (progress <= loopStart) {
                progress = loopStart;
            } else if (progress >= loopEnd) {
                progress = loopStart;
                mediaPlayer.pause();
                mediaPlayer.seekTo(loopStart);
                mediaPlayer.start();
            }

            progress = (progress - loopStart) / 1000;

            // A 100 ms tick may never land on the loop's end, so 0.96, for example, is shown as
            // full.
            if (progress >= 0.95) {
                progress = 1f;
            }

            progressBar.setProgress(progress);
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Bounces the hint up 14 pixels and back every 700 ms, repeating until onStop or the first
     * drag cancels it.
     */
    private void startHintAnimation() {
        if (hintAnimator == null) {
            hintAnimator = ObjectAnimator.ofFloat(hintView, "translationY", 0, -14, 0);
            hintAnimator.setDuration(700);
            hintAnimator.setInterpolator(new LinearInterpolator());
            hintAnimator.setRepeatMode(ValueAnimator.RESTART);
            hintAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        hintAnimator.start();
    }

    private void stopHintAnimation() {
        if (hintAnimator != null) {
            hintAnimator.cancel();
            // Nulling the field lets the next onStart build a fresh animator.
            hintAnimator = null;
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                // stop() throws on a player that never finished preparing.
                if (prepared) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                // Nulled only on success, after which onPause and attachSurface skip the player.
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fits the rotated frame on screen keeping its aspect ratio, and the smaller scale factor
     * decides which screen side is kept. Example: 1920x1080 at rotation 90 is a 1080x1920 frame.
     * On a 1080x2340 screen scale_w is 1.0 and scale_h is about 1.22, so the width stays 1080 and
     * the height becomes 1080 / 0.5625 = 1920.
     */
    private void layoutTextureView() {
        int screenWidth = DisplayUtils.getScreenWidth(getApplicationContext());
        int screenHeight = DisplayUtils.getScreenHeight(getApplicationContext());

        int bufferWidth = ((rotation == 90 || rotation == 270) ? sourceHeight : sourceWidth);
        int bufferHeight = ((rotation == 90 || rotation == 270) ? sourceWidth : sourceHeight);

        float bufferRatio = (float) bufferWidth / bufferHeight;

        float scale_w = screenWidth / (float) bufferWidth;
        float scale_h = screenHeight / (float) bufferHeight;

        if (scale_w > scale_h) {
            screenWidth = (int) (screenHeight * bufferRatio);
        } else {
            screenHeight = (int) (screenWidth / bufferRatio);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textureView.getLayoutParams();
        lp.width = screenWidth;
        lp.height = screenHeight;
        textureView.setLayoutParams(lp);
    }

    /**
     * Writes the output into the video cache directory under a name built from the source path.
     * The clip bounds, the rotation-swapped output size and the capped bitrate all come from
     * readVideoInfo and updateClipRange.
     */
    private void compressVideo() {
        File tempFile = new File(AppDirs.getVideoCacheDir(), FileNames.createVideoFileName(videoPath));
        outputPath = tempFile.getAbsolutePath();
        VideoCompressInfo info = new VideoCompressInfo();
        info.originPath = videoPath;
        info.resultPath = outputPath;
        info.startTime = clipStart;
        info.endTime = clipEnd;
        info.resultWidth = outputWidth;
        info.resultHeight = outputHeight;
        info.rotationValue = rotation;
        info.originalWidth = sourceWidth;
        info.originalHeight = sourceHeight;
        info.bitrate = bitrate;

        Log.d("SelectMatterActivity", "VideoCompressInfo: " + info.toString());
        VideoCompressor compressor = new VideoCompressor(new MediaSource(videoPath), outputPath, info);
        compressor.setListener(new VideoCompressor.CompressListener() {

            @Override
            public void onStart() {
                // Starting from alpha 0 makes the loading view fade in instead of appearing at
                // once.
                loadingView.setAlpha(0f);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.animate().alpha(1f).start();
            }

            @Override
            public void onProgress(float progress) {
                loadingView.setProgress(progress);
            }

            @Override
            public void onFinish() {
                ivComplete.setEnabled(true);
                loadingView.setAlpha(1f);
                loadingView.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        loadingView.setVisibility(View.GONE);
                    }
                }).start();
                // Passes the seek-bar fraction along with the output path, so the next screen
                // receives the chosen position.
                SelectTemplateActivity.start(SelectMatterActivity.this,
                        outputPath,
                        mSeekBar.getProgress());
            }

            @Override
            public void onError(Throwable cause) {
                ivComplete.setEnabled(true);
                loadingView.setVisibility(View.GONE);
                // Hides the loading view at once and shows a short error toast.
                Toast.makeText(SelectMatterActivity.this, "视频处理失败~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCanceled() {
            }
        });
        compressor.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        logEvent("edit_back_step");
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        attachSurface();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Detaches the player before returning true, which tells the TextureView to release the
        // SurfaceTexture itself.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Runs when the texture becomes available, which may happen before or after onPrepared. Once
     * prepared, the seek shows a frame at the saved position.
     */
    private void attachSurface() {
        if (textureView != null && textureView.isAvailable() && mediaPlayer != null) {
            try {
                mediaPlayer.setSurface(new Surface(textureView.getSurfaceTexture()));
                if (prepared) {
                    mediaPlayer.seekTo(resumePosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
