/*
 * Hands ButterKnife binding of a grid album view holder to a GridAlbumViewHolderUnbinder, whose
 * constructor looks up and assigns the holder's views.
 */
package com.aldebex.app.ui.adapters;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GridAlbumAdapter$ViewHolder_ViewBinder implements ViewBinder<GridAlbumAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, GridAlbumAdapter.ViewHolder target, Object source) {
    return new GridAlbumViewHolderUnbinder<>(target, finder, source);
  }
}
