/*
 * Hosts recording and playback in one fragment slot. It starts with a recording fragment and swaps
 * in a playback fragment for the recorded file when a RecordFinishEvent arrives. On a
 * GiveUpRecordEvent it deletes that file and shows a new recording fragment. A RotationObserver
 * runs while the window is attached and passes display rotation to the latest recording fragment.
 * Events arrive on the main thread only between onResume and onPause. currentFragment records
 * which fragment is shown, so the back key can send the event to playback.
 */
package com.aldebex.app.ui.activities;

import android.os.Bundle;
import android.support.v4.hardware.display.DisplayManagerCompat;
import android.view.Display;

import com.aldebex.app.R;
import com.aldebex.app.camera.RotationObserver;
import com.aldebex.app.data.event.GiveUpRecordEvent;
import com.aldebex.app.data.event.RecordFinishEvent;
import com.aldebex.app.ui.base.BaseActivity;
import com.aldebex.app.ui.base.BaseFragment;
import com.aldebex.app.ui.fragments.PlayVideoFragment;
import com.aldebex.app.ui.fragments.RecordVideoFragment;

import java.io.File;

import org.apache.commons.io.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordVideoActivity extends BaseActivity {

    /**
     * Replaced on every give-up; the rotation callback reads this field each time, so it always
     * reaches the newest instance.
     */
    private RecordVideoFragment recordFragment;
    private PlayVideoFragment playFragment;
    private RotationObserver orientationListener;
    private BaseFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        // Built in onCreate because onAttachedToWindow, which starts it, runs later.
        orientationListener = new RotationObserver(this) {
            @Override
            public void onRotationChanged(int rotation) {
                if (recordFragment != null) {
                    recordFragment.setDisplayRotation(rotation);
                }
            }
        };
        if (recordFragment == null) {
            recordFragment = RecordVideoFragment.newInstance();
        }
        currentFragment = recordFragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_view, recordFragment, "RecordVideoFragment").commit();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Watches the default display only while attached. onDetachedFromWindow stops it, so each
        // start has a matching stop.
        orientationListener.start(DisplayManagerCompat.getInstance(this).getDisplay(Display.DEFAULT_DISPLAY));
    }

    @Override
    public void onBackPressed() {
        // While playback is shown, back calls its onLoadData instead of leaving. Otherwise the
        // default back behavior applies.
        if (currentFragment instanceof PlayVideoFragment) {
            currentFragment.onLoadData();
        }  else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        orientationListener.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means events posted while the activity is
        // paused are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordFinish(RecordFinishEvent event) {
        // A new playback fragment is built for each finished recording's path; the previous one is
        // replaced.
        playFragment = PlayVideoFragment.newInstance(event.recordedVideoPath);
        currentFragment = playFragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_view, playFragment, "PlayVideoFragment").commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiveUpRecord(GiveUpRecordEvent event) {
        // deleteQuietly swallows a missing file or a failed delete, so the swap back to recording
        // always proceeds.
        FileUtils.deleteQuietly(new File(event.videoPath));
        recordFragment = RecordVideoFragment.newInstance();
        currentFragment = recordFragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_view, recordFragment, "RecordVideoFragment").commit();
    }
}
