/*
 * Binds six views of the template selection screen into its activity and clears them in unbind,
 * which throws if it is called again.
 */
package com.aldebex.app.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.aldebex.app.R;
import com.aldebex.app.view.MProgressBar;

public class SelectTemplateActivityBinding<T extends SelectTemplateActivity> implements Unbinder {
  protected T target;

  public SelectTemplateActivityBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The field named videoView receives a TextureView here, not the VideoView used on the launch
    // and share screens, so code using it must treat it as a TextureView.
    target.videoView = finder.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", TextureView.class);
    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.template_rv, "field 'mRecyclerView'", RecyclerView.class);
    target.ivBack = finder.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.ivComplete = finder.findRequiredViewAsType(source, R.id.iv_complete, "field 'ivComplete'", ImageView.class);
    // Two progress views are bound under separate ids: progressView is the platform ProgressBar,
    // and progressBar is the app's MProgressBar.
    target.progressView = finder.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", ProgressBar.class);
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", MProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.videoView = null;
    target.mRecyclerView = null;
    target.ivBack = null;
    target.ivComplete = null;
    target.progressView = null;
    target.progressBar = null;

    this.target = null;
  }
}
