/*
 * Stores the gallery screen's title bar and list view in the activity on construction and nulls
 * them again in unbind, which may run only once.
 */
package com.aldebex.app.ui.activities;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.aldebex.app.R;
import com.aldebex.app.view.MTitleBar;

public class GalleryActivityBinding<T extends GalleryActivity> implements Unbinder {
  protected T target;

  public GalleryActivityBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mTitleBar = finder.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", MTitleBar.class);
    // The list is looked up under the id album_rv but is stored in the field mRecyclerView.
    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.album_rv, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleBar = null;
    target.mRecyclerView = null;

    this.target = null;
  }
}
