/*
 * Full-screen dialog fragment that plays the video file at the path given to newInstance on a loop
 * and shows the playback position in an MProgressBar. The path travels through the arguments
 * bundle, is read in onCreate and is set on the VideoView once the view exists. When the player is
 * prepared it starts looping, and a handler runnable refreshes the progress every 100 ms.
 * onDestroyView removes that runnable before stopping playback and dropping the views, because the
 * runnable dereferences them.
 */
package com.aldebex.app.ui.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.aldebex.app.R;
import com.aldebex.app.view.MProgressBar;

public class VideoPreviewFragment extends AppCompatDialogFragment {
    private VideoView videoView;
    private MProgressBar progressBar;
    private String videoPath;
    private Handler handler = new Handler();

    /**
     * The path goes into the fragment arguments under "video_path", so it is restored if the
     * fragment is recreated.
     */
    public static VideoPreviewFragment newInstance(String videoPath) {
        Bundle bundle = new Bundle();
        bundle.putString("video_path", videoPath);
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_preview,container,false);
        videoView = (VideoView) view.findViewById(R.id.videoView);
        progressBar = (MProgressBar) view.findViewById(R.id.progress_bar);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built, to get a full-screen black
        // theme with no title bar.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Without arguments videoPath stays null.
        if(getArguments() != null){
            videoPath = getArguments().getString("video_path");
        }
    }

    /** 播放进度更新 */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Fraction played, for example 4750 ms of 5000 ms gives 0.95, which the next check
            // then treats as full.
            float progress = 1.0f*videoView.getCurrentPosition()/videoView.getDuration();
            // Within the last 5% the bar snaps to full, so it reads complete just before the loop
            // restarts.
            if(progress >= 0.95){
                progress = 1.0f;
            }
            progressBar.setProgress(progress);
            // The runnable reschedules itself every 100 ms until onDestroyView removes it.
            handler.postDelayed(this, 100);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mp.start();
                // Polling starts only after preparation, when the duration is known.
                handler.post(progressUpdater);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The callback is removed before the views are nulled; a pending run would otherwise
        // dereference a null videoView.
        handler.removeCallbacks(progressUpdater);
        videoView.stopPlayback();
        videoView = null;
        progressBar = null;
    }
}
