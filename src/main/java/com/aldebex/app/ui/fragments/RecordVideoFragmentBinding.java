/*
 * Binds the record screen's views from a layout source into fields of a RecordVideoFragment and
 * sends clicks on five of them to its onRecordControlsClick. The constructor looks up each view
 * through the Finder and casts it to the field's type. For each clickable view it also keeps the
 * raw view in a private field, so that unbind can later detach the listener. unbind nulls every
 * target field, clears each stored listener and drops the target, and it may run only once: a
 * second call throws IllegalStateException.
 */
package com.aldebex.app.ui.fragments;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.aldebex.app.R;
import com.aldebex.app.view.MCircleProgressView;

/**
 * T is the fragment type whose fields are written directly; target stays non-null until unbind,
 * and null marks the bindings as cleared.
 */
public class RecordVideoFragmentBinding<T extends RecordVideoFragment> implements Unbinder {
    protected T target;

    /**
     * Raw views are kept only so unbind can remove their click listeners; the fragment holds the
     * cast copies.
     */
    private View switchCameraView;
    private View flashModeView;
    private View backHomeView;
    private View recordProgressRootView;
    private View galleryView;

    public RecordVideoFragmentBinding(final T target, Finder finder, Object source) {
        this.target = target;

        // The preview surface has no click handler, so it is found and cast in one step and not
        // stored here.
        target.mPreviewView = finder.findRequiredViewAsType(source, R.id.previewView, "field 'mPreviewView'", SurfaceView.class);
        // The description names both the field and the handler method, so the failure a required
        // lookup raises for a missing id says what the view was for.
        View view = finder.findRequiredView(source, R.id.iv_switch_camera, "field 'ivSwitchCamera' and method 'onRecordControlsClick'");
        target.ivSwitchCamera = finder.castView(view, R.id.iv_switch_camera, "field 'ivSwitchCamera'", ImageView.class);
        switchCameraView = view;
        // Butterknife's debouncing listener ignores further clicks until its reset has run, so
        // quick repeated taps give one onRecordControlsClick call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRecordControlsClick(v);
            }
        });

        view = finder.findRequiredView(source, R.id.iv_flash_mode, "field 'ivFlashMode' and method 'onRecordControlsClick'");
        target.ivFlashMode = finder.castView(view, R.id.iv_flash_mode, "field 'ivFlashMode'", ImageView.class);
        flashModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRecordControlsClick(v);
            }
        });

        // The hint text is not clickable, so it needs no stored view and no listener.
        target.tvRecordHint = finder.findRequiredViewAsType(source, R.id.tv_record_hint, "field 'tvRecordHint'", TextView.class);
        view = finder.findRequiredView(source, R.id.iv_back_home, "field 'ivBackHome' and method 'onRecordControlsClick'");
        target.ivBackHome = finder.castView(view, R.id.iv_back_home, "field 'ivBackHome'", ImageView.class);
        backHomeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRecordControlsClick(v);
            }
        });

        // The circular progress view is both a progress display and a tap target, so it is cast to
        // MCircleProgressView and also gets the shared click handler.
        view = finder.findRequiredView(source, R.id.record_progress_view, "field 'recordProgressView' and method 'onRecordControlsClick'");
        target.recordProgressView = finder.castView(view, R.id.record_progress_view, "field 'recordProgressView'", MCircleProgressView.class);
        recordProgressRootView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRecordControlsClick(v);
            }
        });

        view = finder.findRequiredView(source, R.id.iv_gallery, "field 'ivGallery' and method 'onRecordControlsClick'");
        target.ivGallery = finder.castView(view, R.id.iv_gallery, "field 'ivGallery'", ImageView.class);
        galleryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRecordControlsClick(v);
            }
        });

        // The controls container is bound by type only; it has no click handler to clear later.
        target.recordControlsContainer = finder.findRequiredViewAsType(source, R.id.record_controls_container, "field 'recordControlsContainer'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        // A null target means unbind has already run.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The local copy lets the fragment's fields be cleared while this.target is nulled
            // only at the very end.
            T target = this.target;
            target.mPreviewView = null;
            target.ivSwitchCamera = null;
            target.ivFlashMode = null;
            target.tvRecordHint = null;
            target.ivBackHome = null;
            target.recordProgressView = null;
            target.ivGallery = null;
            target.recordControlsContainer = null;
            // The anonymous listeners capture the target, so clearing them stops the views from
            // keeping the fragment reachable after unbinding.
            this.switchCameraView.setOnClickListener(null);
            this.switchCameraView = null;
            this.flashModeView.setOnClickListener(null);
            this.flashModeView = null;
            this.backHomeView.setOnClickListener(null);
            this.backHomeView = null;
            this.recordProgressRootView.setOnClickListener(null);
            this.recordProgressRootView = null;
            this.galleryView.setOnClickListener(null);
            this.galleryView = null;
            // Nulling the target last makes any later unbind call take the throwing branch.
            this.target = null;
        }
    }
}
