/*
 * Loops a recorded video on a SurfaceView sized to the video's aspect ratio, with controls to play
 * or pause, discard, and finish. The path arrives in the arguments Bundle, and onViewCreated sizes
 * the surface. The surface callback then builds a MediaPlayer that prepares asynchronously.
 * onPrepared, onResume and the play button start playback; onPause and the play button pause it,
 * saving the position that the next start seeks back to. The prepared and playing flags decide
 * whether start, pause and stop are called. progressUpdater reposts itself every 100 ms to drive
 * the progress bar until pause or release removes it.
 */
package com.aldebex.app.ui.fragments;

import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.video.compress.CodecFactory;
import app.video.compress.MediaSource;
import app.video.compress.VideoInfo;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.aldebex.app.R;
import com.aldebex.app.data.event.GiveUpRecordEvent;
import com.aldebex.app.ui.activities.SelectMatterActivity;
import com.aldebex.app.ui.base.BaseFragment;
import com.aldebex.app.util.DisplayUtils;
import com.aldebex.app.view.MProgressBar;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * use MediaPlayer play video
 */
public class PlayVideoFragment extends BaseFragment {

    /**
     * Set by ButterKnife.bind in onCreateView and used in onDestroyView to clear the bound views
     * and click listeners.
     */
    Unbinder unbinder;
    @BindView(R.id.playView)
    SurfaceView mPlayView;
    @BindView(R.id.play_controls_container)
    RelativeLayout playControlsContainer;
    @BindView(R.id.iv_back_record)
    ImageView ivBackRecord;
    @BindView(R.id.iv_play)
    ImageView ivPlay;
    @BindView(R.id.iv_record_complete)
    ImageView ivRecordComplete;
    @BindView(R.id.progress_bar)
    MProgressBar progressBar;

    /**
     * Read from the arguments in onCreate and used for sizing, playback, the discard event and the
     * next screen.
     */
    private String videoPath;
    private MediaPlayer mediaPlayer = null;
    /**
     * True from onPrepared until releasePlayer; while false, startPlayback and pausePlayback do
     * nothing.
     */
    private boolean prepared = false;
    /**
     * The play button toggles on this flag, and onResume only starts playback when it is false.
     */
    private boolean playing = false;
    /**
     * Millisecond position captured on pause and sought to on the next start; at 0 the first
     * manual start plays from the beginning.
     */
    private int savedPosition = 0;
    private Handler handler = new Handler();
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            float progress = (float) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration();
            // Values near the end are snapped to the end so the bar visibly fills, e.g. 4750 ms of
            // a 5000 ms clip gives 0.95, shown as 1.0.
            if (progress >= 0.95) {
                progress = 1.0f;
            }
            progressBar.setProgress(progress);
            // Reposts itself every 100 ms; only removeCallbacks in pausePlayback or releasePlayer
            // ends the loop.
            handler.postDelayed(this, 100);
        }
    };

    /**
     * The "video_path" key must match the one read back in onCreate().
     */
    public static PlayVideoFragment newInstance(String videoPath) {
        Bundle args = new Bundle();
        args.putString("video_path", videoPath);
        PlayVideoFragment fragment = new PlayVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_video, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        // The back button also calls onLoadData, so pressing it asks for confirmation instead of
        // leaving directly.
        showGiveUpDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            videoPath = getArguments().getString("video_path");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needs videoPath from onCreate() and an attached activity for the screen size.
        adjustSurfaceSize(videoPath);

        // the player is created once the surface exists
        SurfaceHolder surfaceHolder = mPlayView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Each new surface gets a freshly built player, because prepareMediaPlayer first
                // releases any earlier one and setDisplay needs an existing surface.
                prepareMediaPlayer(videoPath);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing before unbinding stops the decoder and, while playing, the progress updates.
        releasePlayer();
        unbinder.unbind();
    }

    @OnClick({R.id.iv_back_record, R.id.iv_play, R.id.iv_record_complete})
    public void onPlayControlsClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_record:
                onLoadData();
                break;
            case R.id.iv_play:
                if (playing) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
                break;
            case R.id.iv_record_complete:
                // The same file path is handed to the next screen before this activity closes.
                SelectMatterActivity.start(getActivity(), videoPath);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the player is not prepared yet, startPlayback does nothing and onPrepared starts
        // playback once the media is ready.
        if (!playing) {
            startPlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the current position so onResume continues from where playback stopped.
        pausePlayback();
    }

    /**
     * Builds a new player on each call, releasing the previous one. Playback begins in onPrepared,
     * not here, because prepareAsync returns before the media is ready.
     */
    private void prepareMediaPlayer(String videoPath) {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        // With looping on, playback never completes by itself, so progress updates continue until
        // a pause or release.
        mediaPlayer.setLooping(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set before the resume check so that a later startPlayback from onResume is
                // allowed to run.
                prepared = true;
                // Paused meanwhile: onResume starts playback.
                if (!isResumed()) {
                    return;
                }
                // Plays from the start with no seek, unlike startPlayback, which seeks to
                // savedPosition.
                mediaPlayer.start();
                playing = true;
                handler.post(progressUpdater);
                ivPlay.setImageResource(R.drawable.ic_record_pause);
            }
        });

        try {
            mediaPlayer.setDataSource(videoPath);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        mediaPlayer.setDisplay(mPlayView.getHolder());
        mediaPlayer.prepareAsync();
    }

    private void startPlayback() {
        if (mediaPlayer != null && prepared) {
            // Seeking first makes a restart after pause continue at the saved position.
            mediaPlayer.seekTo(savedPosition);
            mediaPlayer.start();
            handler.post(progressUpdater);
            playing = true;
            ivPlay.setImageResource(R.drawable.ic_record_pause);
        }
    }

    private void pausePlayback() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
            playing = false;
            handler.removeCallbacks(progressUpdater);
            // Read after pause so the stored position is where playback actually stopped.
            savedPosition = mediaPlayer.getCurrentPosition();
            ivPlay.setImageResource(R.drawable.ic_record_play);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // stop is only called while playing; a paused or unprepared player goes straight to
            // release.
            if (playing) {
                mediaPlayer.stop();
                playing = false;
                handler.removeCallbacks(progressUpdater);
            }
            mediaPlayer.release();
            mediaPlayer = null;
            // Reset so start and pause calls are ignored until a new player reports prepared.
            prepared = false;
        }
    }

    /**
     * make the surface be properly sized with media right
     *
     * @param mediaPath is video path
     */
    private void adjustSurfaceSize(String mediaPath) {
        VideoInfo videoInfo = CodecFactory.readMetadata(new MediaSource(mediaPath));
        int videoRotation = videoInfo.rotation;
        int videoWidth = videoInfo.width;
        int videoHeight = videoInfo.height;
        int screenWidth = DisplayUtils.getScreenWidth(getActivity());
        int screenHeight = DisplayUtils.getScreenHeight(getActivity());

        // A 90° or 270° rotation means the stored frame is shown sideways, so width and height
        // swap; for example, 1280x720 at 90° becomes 720x1280.
        if (videoRotation == 90 || videoRotation == 270) {
            int temp = videoWidth;
            videoWidth = videoHeight;
            videoHeight = temp;
        }
        float videoRatio = (float) videoWidth / videoHeight;
        // fit the video inside the screen, keeping its aspect ratio
        if ((float) screenWidth / videoWidth > (float) screenHeight / videoHeight) {
            // Height is the limiting side here, e.g. a 1080x1920 screen with a 1080x2400 video:
            // 1.0 > 0.8, so width becomes 1920 × 0.45 = 864.
            screenWidth = (int) (screenHeight * videoRatio);
        } else {
            // Width is the limiting side, e.g. a 1080x1920 screen with a 1280x720 video: 0.84 <
            // 2.67, so height becomes 1080 / 1.78 ≈ 607.
            screenHeight = (int) (screenWidth / videoRatio);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayView.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        mPlayView.setLayoutParams(layoutParams);
    }

    private void showGiveUpDialog() {
        // Confirming posts GiveUpRecordEvent with the path on the default EventBus, and cancelling
        // only closes the dialog; this fragment takes no further step itself.
        new AlertDialog.Builder(getActivity())
                .setTitle("放弃视频")
                .setMessage("确定放弃这段视频吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // post event, listener will get it and deal with
                        EventBus.getDefault().post(new GiveUpRecordEvent(videoPath));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
