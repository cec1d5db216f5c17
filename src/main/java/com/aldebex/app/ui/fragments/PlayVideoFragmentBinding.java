/*
 * Connects PlayVideoFragment's view fields and its click handler to the inflated layout, and
 * undoes this on unbind. The constructor looks up each required view by id and stores it in the
 * fragment's field. Clicks on the three control buttons go through DebouncingOnClickListener to
 * onPlayControlsClick. unbind nulls those fields, detaches the listeners and drops the target, so
 * a second unbind throws.
 */
package com.aldebex.app.ui.fragments;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.aldebex.app.R;
import com.aldebex.app.view.MProgressBar;

public class PlayVideoFragmentBinding<T extends PlayVideoFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the listener from the same view.
   */
  private View backRecordView;

  private View playButtonView;

  private View completeButtonView;

  public PlayVideoFragmentBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Fails at once if the id is missing or the view has another type; the string names the field
    // in that error.
    target.mPlayView = finder.findRequiredViewAsType(source, R.id.playView, "field 'mPlayView'", SurfaceView.class);
    view = finder.findRequiredView(source, R.id.iv_back_record, "field 'ivBackRecord' and method 'onPlayControlsClick'");
    target.ivBackRecord = finder.castView(view, R.id.iv_back_record, "field 'ivBackRecord'", ImageView.class);
    backRecordView = view;
    // Rapid repeat clicks are suppressed before doClick forwards the view to the fragment's
    // handler, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayControlsClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_play, "field 'ivPlay' and method 'onPlayControlsClick'");
    target.ivPlay = finder.castView(view, R.id.iv_play, "field 'ivPlay'", ImageView.class);
    playButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayControlsClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_record_complete, "field 'ivRecordComplete' and method 'onPlayControlsClick'");
    target.ivRecordComplete = finder.castView(view, R.id.iv_record_complete, "field 'ivRecordComplete'", ImageView.class);
    completeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayControlsClick(v);
      }
    });
    target.playControlsContainer = finder.findRequiredViewAsType(source, R.id.play_controls_container, "field 'playControlsContainer'", RelativeLayout.class);
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", MProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind, so unbind may run once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPlayView = null;
    target.ivBackRecord = null;
    target.ivPlay = null;
    target.ivRecordComplete = null;
    target.playControlsContainer = null;
    target.progressBar = null;

    // Detaching the listeners stops later clicks from reaching a fragment whose views are already
    // cleared.
    backRecordView.setOnClickListener(null);
    backRecordView = null;
    playButtonView.setOnClickListener(null);
    playButtonView = null;
    completeButtonView.setOnClickListener(null);
    completeButtonView = null;

    this.target = null;
  }
}
