/*
 * Fills a grid album holder's three view fields from the source when constructed and clears them
 * on unbind. Each lookup is by id, with a field name for error messages. After the first unbind
 * the target reference is nulled, so a second call throws IllegalStateException.
 */
package com.aldebex.app.ui.adapters;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.aldebex.app.R;

public class GridAlbumViewHolderUnbinder<T extends GridAlbumAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public GridAlbumViewHolderUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.ivPhoto = finder.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", SimpleDraweeView.class);
    target.shadowView = finder.findRequiredView(source, R.id.view_shadow, "field 'shadowView'");
    target.tvDuration = finder.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivPhoto = null;
    target.shadowView = null;
    target.tvDuration = null;

    this.target = null;
  }
}
