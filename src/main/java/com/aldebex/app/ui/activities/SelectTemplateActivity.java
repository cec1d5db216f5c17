/*
 * Lets the user pick an effect template for a recorded video, renders the result in the background
 * and previews it looping on a TextureView. onCreate reads the video path and a progress value,
 * turns the progress into an effect strength and fills the template list. Once the TextureView's
 * surface exists, the source video starts playing. A template click either replays a cached render
 * from the effects directory or starts an edit task, whose ProgressListener toggles the shared
 * processing flag and plays the finished file. The complete button copies the current output to
 * the external directory on an IO thread and opens ShareActivity with the copy.
 */
package com.aldebex.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.video.compress.CodecFactory;
import app.video.compress.EffectEditTask;
import app.video.compress.CutEditTask;
import app.video.compress.HighlightEditTask;
import app.video.compress.MediaSource;
import app.video.compress.SourcePair;
import app.video.compress.SpeedSequence;
import app.video.compress.TrimEditTask;
import app.video.compress.VideoEditTask;
import app.video.compress.VideoInfo;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldebex.app.R;
import com.aldebex.app.data.model.TemplateItem;
import com.aldebex.app.ui.adapters.ItemClickListener;
import com.aldebex.app.ui.adapters.TemplateAdapter;
import com.aldebex.app.ui.base.BaseActivity;
import com.aldebex.app.util.AppDirs;
import com.aldebex.app.util.DisplayUtils;
import com.aldebex.app.util.TemplateList;
import com.aldebex.app.view.MProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SelectTemplateActivity extends BaseActivity implements TextureView.SurfaceTextureListener {

    /**
     * Preview target. Its layout size is rewritten by fitVideoView for each played file, and its
     * surface callbacks drive when a player can be created and when it must be released.
     */
    @BindView(R.id.video_view) TextureView videoView;
    /**
     * Loop position bar, fed by progressUpdater with a fraction from 0 to 1.
     */
    @BindView(R.id.pb_progress) MProgressBar progressBar;

    @BindView(R.id.btn_back) ImageView ivBack;
    @BindView(R.id.btn_complete) ImageView ivComplete;
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;

    /**
     * Spinner shown while a render runs. It is hidden either by the prepared callback of the next
     * preview or by a render error.
     */
    @BindView(R.id.pb_processing) ProgressBar progressView;


    private String videoPath;
    /**
     * Strength passed to every edit task. It is computed once in onCreate from the launch progress
     * and capped at 150.
     */
    private int effectStrength;
    /**
     * Directory where renders are cached under a name built from the source file name and the
     * template name.
     */
    private String cacheDir;
    /**
     * Path of the latest render or cached file; exportAndShare copies this file.
     */
    private String outputPath;

    private TemplateAdapter templateAdapter;
    private List<TemplateItem> templates;
    /**
     * Set on every template click, before any rendering starts. A non-null value is what lets the
     * complete button export, and it is handed on to ShareActivity.
     */
    private TemplateItem selectedTemplate;

    /**
     * Current preview player; it is null between releasePlayer and the next playPreview.
     */
    private MediaPlayer mediaPlayer = null;
    private Surface surface = null;
    private boolean surfaceReady = false;
    private boolean playerPrepared = false;
    /**
     * True from start in the prepared callback until releasePlayer, which stops the player and the
     * progress loop only when this is set.
     */
    private boolean playing = false;

    /**
     * True from a task's onStart until its onFinish or onError. While set, template clicks and the
     * complete button are ignored, so only one render runs at a time.
     */
    private boolean processing = false;

    private Handler handler = new Handler();
    /**
     * Polls the player every 100 ms while a preview plays. It reads mediaPlayer directly, so it
     * must be posted only after a player is prepared and removed before that player is released,
     * as releasePlayer does.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Fraction of the loop played: position 4750 of duration 5000 gives 0.95, which the
            // next step snaps to 1.
            float progress = (float) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration();
            // snap to full when close to the end of the loop
            if (progress >= 0.95) {
                progress = 1.f;
            }
            progressBar.setProgress(progress);
            // Re-post itself so updates continue until removeCallbacks cancels them.
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Shared by every edit task started from selectTemplate. Its callbacks keep the processing
     * flag and the spinner in step with the render.
     */
    private final VideoEditTask.ProgressListener processCallback = new VideoEditTask.ProgressListener() {
        @Override
        public void onStart() {
            progressView.setVisibility(View.VISIBLE);
            processing = true;
        }

        @Override
        public void onFinish(String path) {
            // The spinner stays up here; the player's prepared callback hides it once the render
            // starts playing.
            playPreview(path);
            processing = false;
        }

        @Override
        public void onError(Throwable e) {
            progressView.setVisibility(View.GONE);
            processing = false;
            Toast.makeText(SelectTemplateActivity.this, "鬼畜失败了~", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The extra keys must match the ones read in onCreate, where a missing progress falls back to
     * 0.5.
     */
    public static void start(Context context, String videoPath, float progress) {
        Intent intent = new Intent(context, SelectTemplateActivity.class);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("progress", progress);
        context.startActivity(intent);
    }

    private String getTemplateName(int index) {
        return templates.get(index).getName();
    }

    /**
     * Replaces any current preview with a looping player for the given file. It does nothing
     * without a surface (set by onSurfaceTextureAvailable) or with an empty path. Preparation is
     * asynchronous, so playback, hiding the spinner and starting the progress loop all happen in
     * the prepared callback.
     */
    private void playPreview(String path) {
        if (surface == null) {
            return;
        }

        if (TextUtils.isEmpty(path)) {
            return;
        }

        // Release the old player first so only one player draws to the shared surface.
        // fitVideoView then resizes the view to the new file's aspect ratio.
        releasePlayer();
        fitVideoView(path);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setSurface(surface);
        mediaPlayer.setLooping(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mediaPlayer.setScreenOnWhilePlaying(true);

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                playerPrepared = true;
                mediaPlayer.start();
                playing = true;
                progressView.setVisibility(View.GONE);

                handler.removeCallbacks(null);
                handler.post(progressUpdater);
            }
        });

        try {
            mediaPlayer.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        mediaPlayer.prepareAsync();
    }

    /**
     * Shows the chosen template's result, rendering it only if no cached file exists. The cache
     * name joins the source file name, minus its last four characters, with the template name:
     * clip.mp4 with a template named foo gives clip-foo.mp4 in cacheDir. Positions 0 to 4 each map
     * to one edit task and one raw resource, and other positions start no task, so the order of
     * TemplateList must match this switch.
     */
    private void selectTemplate(int index) {
        String videoFileName = new File(videoPath).getName();
        String name = videoFileName.substring(0, videoFileName.length() - 4);
        File file = new File(cacheDir,  name + "-" + getTemplateName(index) + ".mp4");

        selectedTemplate = templates.get(index);

        // reuse an already rendered result for this template
        if (file.exists()) {
            outputPath = file.getAbsolutePath();
            playPreview(outputPath);
            return;
        }

        String outputVideo = file.getAbsolutePath();
        // Each task takes the source paired with a raw resource, writes to outputVideo and reports
        // through processCallback.
        switch (index) {
            case 0:
                new EffectEditTask(new SourcePair(new MediaSource(videoPath),
                        new MediaSource(getApplicationContext(), R.raw.wanniba)),
                        outputVideo, effectStrength, processCallback).start();
                break;

            case 1:
                new HighlightEditTask(new SourcePair(new MediaSource(videoPath),
                        new MediaSource(getApplicationContext(), R.raw.aishameng)),
                        outputVideo, effectStrength, processCallback).start();
                break;

            case 2:
                new TrimEditTask(new SourcePair(new MediaSource(videoPath),
                        new MediaSource(getApplicationContext(), R.raw.maliao)),
                        outputVideo, effectStrength, processCallback).start();
                break;

            case 3:
                new CutEditTask(new SourcePair(new MediaSource(videoPath),
                        new MediaSource(getApplicationContext(), R.raw.beishuang)),
                        outputVideo, effectStrength, processCallback).start();
                break;

            case 4:
                new SpeedSequence(new SourcePair(new MediaSource(videoPath),
                        new MediaSource(getApplicationContext(), R.raw.ppap)),
                        outputVideo, effectStrength, processCallback).start();
                break;
        }

        // outputPath names the target file as soon as the task is started, before the render has
        // finished.
        outputPath = outputVideo;
    }


    /**
     * Sizes the TextureView to fit the screen without distortion. Width and height are swapped for
     * a rotation of 90 or 270 degrees. Then the screen side that limits the scale is kept, and the
     * other side is derived from the aspect ratio. Example: a 1280x720 video on a 1080x1920 screen
     * gives a width scale of 0.84 against a height scale of 2.67, so the width stays 1080 and the
     * height becomes 1080 / 1.78 = 607.
     */
    private void fitVideoView(String videoPath) {
        VideoInfo videoInfo = CodecFactory.readMetadata(new MediaSource(videoPath));
        int rotation = videoInfo.rotation;
        int width = videoInfo.width;
        int height = videoInfo.height;

        // rotated videos are displayed with swapped dimensions
        if (rotation == 90 || rotation == 270) {
            width = videoInfo.height;
            height = videoInfo.width;
        }

        int screenWidth = DisplayUtils.getScreenWidth(getApplicationContext());
        int screenHeight = DisplayUtils.getScreenHeight(getApplicationContext());


        // fit the video into the screen keeping its aspect ratio
        float videoRatio = (float) width / height;
        float scale =  (float) screenWidth / width;
        // A smaller height scale means the height limits the fit, so screenHeight is kept and the
        // width shrinks to match the ratio.
        if (scale > ((float) screenHeight / height)) {
            screenWidth = (int) (screenHeight * videoRatio);
        } else {
            screenHeight = (int) (screenWidth / videoRatio);
        }

        // The cast requires the TextureView's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        videoView.setLayoutParams(layoutParams);
    }

    /**
     * Copies the current output file, keeping its name, to the external directory on an IO thread,
     * then opens ShareActivity on the main thread with the copy and the selected template. A copy
     * failure is rethrown as an unchecked exception and only printed by the error action, so the
     * user sees no message.
     */
    private void exportAndShare() {
        Observable.just(outputPath)
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String path) {
                        File outputFile = new File(path);
                        File targetFile = new File(AppDirs.getExternalDir(), outputFile.getName());
                        try {
                            FileUtils.copyFile(outputFile, targetFile);
                            return targetFile.getAbsolutePath();
                        } catch (IOException e) {
                            throw Exceptions.propagate(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String exportPath) {
                        ShareActivity.start(SelectTemplateActivity.this, exportPath, selectedTemplate);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Stops and frees the preview player if there is one. Calling it again does nothing, because
     * mediaPlayer is cleared.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (playing) {
                mediaPlayer.stop();
                playing = false;

                // The progress loop reads mediaPlayer, so it is cancelled before the player is
                // released.
                handler.removeCallbacks(progressUpdater);
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_template);
        ButterKnife.bind(this);

        videoPath = getIntent().getStringExtra("video_path");
        // Effect strength is defaultEffect times progress, capped at maxEffect. Progress 0.5 gives
        // 90, and any progress above about 0.83 gives 150.
        int defaultEffect = 180;
        int maxEffect = 150;
        float progress = getIntent().getFloatExtra("progress", 0.5f);
        // scale the effect by the chosen progress, capped at the maximum
        if (defaultEffect * progress > maxEffect) {
            effectStrength = maxEffect;
        } else {
            effectStrength = (int) (defaultEffect * progress);
        }
        // Playback starts from onSurfaceTextureAvailable rather than here, because the player
        // needs a surface.
        videoView.setSurfaceTextureListener(this);

        cacheDir = AppDirs.getEffectsDir().getAbsolutePath();
        templates = new ArrayList<>();
        templates.addAll(TemplateList.getTemplates());

        templateAdapter = new TemplateAdapter(this, templates);
        templateAdapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // While a render runs, a click only shows a toast. Otherwise the clicked item
                // becomes the only checked one and its template is selected.
                if (!processing) {
                    for (int i = 0; i < templates.size(); ++i) {
                        if (i == position) {
                            templates.get(i).setChecked(true);
                        } else {
                            templates.get(i).setChecked(false);
                        }
                    }
                    // The whole list is refreshed because the previously checked item can be at
                    // any position.
                    templateAdapter.notifyDataSetChanged();

                    // select and process this video
                    selectTemplate(position);
                    logEvent("Effect_Template_Selected");
                } else {
                    Toast.makeText(SelectTemplateActivity.this, "正在鬼畜视频呢~", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRecyclerView.setAdapter(templateAdapter);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ivComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while rendering, since outputPath may name a file that is not yet
                // complete.
                if (processing) {
                    return;
                }

                // selectedTemplate is set by any template click, so export works only after at
                // least one selection.
                if (selectedTemplate != null) {
                    exportAndShare();
                    logEvent("production_complete");
                } else {
                    Toast.makeText(SelectTemplateActivity.this, "还没有鬼畜过视频呢~", Toast.LENGTH_SHORT).show();
                }
            }
        });
        logEvent("production_begin");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release the player so it stops when the screen goes away.
        releasePlayer();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Wrap the texture in a Surface for MediaPlayer and start previewing the original,
        // unedited video.
        surfaceReady = true;
        this.surface = new Surface(surface);

        playPreview(videoPath);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is released before the surface it draws to. Returning true tells the
        // TextureView it may release the SurfaceTexture itself, since nothing will render to it
        // any more.
        releasePlayer();

        if(this.surface != null) {
            this.surface.release();
            surfaceReady = false;
            this.surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
