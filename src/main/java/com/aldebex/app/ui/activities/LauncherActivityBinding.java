/*
 * Fills nine view fields of the launch screen's activity from the layout in source. These are a
 * video player with its skip label and container, an animated image, four image views and a
 * content container. No listeners are attached here, so unbind only nulls those fields and drops
 * the target. Calling unbind again throws.
 */
package com.aldebex.app.ui.activities;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.aldebex.app.R;

public class LauncherActivityBinding<T extends LauncherActivity> implements Unbinder {
  protected T target;

  public LauncherActivityBinding(T target, Finder finder, Object source) {
    this.target = target;

    // VideoView here and the SimpleDraweeView below must match the class given, or the lookup
    // fails instead of returning a view of another type.
    target.videoView = finder.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", VideoView.class);
    target.tvSkipVideo = finder.findRequiredViewAsType(source, R.id.tv_skip_video, "field 'tvSkipVideo'", TextView.class);
    target.videoContainer = finder.findRequiredViewAsType(source, R.id.video_container, "field 'videoContainer'", RelativeLayout.class);
    target.animView = finder.findRequiredViewAsType(source, R.id.anim_view, "field 'animView'", SimpleDraweeView.class);
    target.ivTextIcon = finder.findRequiredViewAsType(source, R.id.iv_text_icon, "field 'ivTextIcon'", ImageView.class);
    target.ivSettings = finder.findRequiredViewAsType(source, R.id.iv_settings, "field 'ivSettings'", ImageView.class);
    target.ivMovies = finder.findRequiredViewAsType(source, R.id.iv_movies, "field 'ivMovies'", ImageView.class);
    target.ivCamera = finder.findRequiredViewAsType(source, R.id.iv_camera, "field 'ivCamera'", ImageView.class);
    target.contentContainer = finder.findRequiredViewAsType(source, R.id.content_container, "field 'contentContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.videoView = null;
    target.tvSkipVideo = null;
    target.videoContainer = null;
    target.animView = null;
    target.ivTextIcon = null;
    target.ivSettings = null;
    target.ivMovies = null;
    target.ivCamera = null;
    target.contentContainer = null;

    // Clearing target last marks the binding as used, which is what the null check at the top of
    // unbind tests.
    this.target = null;
  }
}
