/*
 * Binds seven views of the matter selection screen into its activity. These are a TextureView, a
 * hint view, a seek bar, back and complete images, a progress bar and a loading view. There are no
 * click bindings, so unbind just nulls the same seven fields and then the target.
 */
package com.aldebex.app.ui.activities;

import android.view.TextureView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.aldebex.app.R;
import com.aldebex.app.view.HintView;
import com.aldebex.app.view.MLoadingView;
import com.aldebex.app.view.MProgressBar;
import com.aldebex.app.view.MSeekBar;

public class SelectMatterActivityBinding<T extends SelectMatterActivity> implements Unbinder {
  protected T target;

  public SelectMatterActivityBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Order matters only on failure: if a later id is missing, the finder throws with the earlier
    // fields already written into target.
    target.textureView = finder.findRequiredViewAsType(source, R.id.textureView, "field 'textureView'", TextureView.class);
    target.hintView = finder.findRequiredViewAsType(source, R.id.hint_view, "field 'hintView'", HintView.class);
    target.mSeekBar = finder.findRequiredViewAsType(source, R.id.seekBar, "field 'mSeekBar'", MSeekBar.class);
    target.ivBack = finder.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.ivComplete = finder.findRequiredViewAsType(source, R.id.iv_complete, "field 'ivComplete'", ImageView.class);
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", MProgressBar.class);
    target.loadingView = finder.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", MLoadingView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textureView = null;
    target.hintView = null;
    target.mSeekBar = null;
    target.ivBack = null;
    target.ivComplete = null;
    target.progressBar = null;
    target.loadingView = null;

    this.target = null;
  }
}
