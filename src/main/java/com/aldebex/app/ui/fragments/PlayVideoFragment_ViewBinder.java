/*
 * Gives ButterKnife a binder for PlayVideoFragment: each bind call builds a new
 * PlayVideoFragmentBinding and returns it.
 */
package com.aldebex.app.ui.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PlayVideoFragment_ViewBinder implements ViewBinder<PlayVideoFragment> {
  @Override
  public Unbinder bind(Finder finder, final PlayVideoFragment target, Object source) {
    return new PlayVideoFragmentBinding<>(target, finder, source);
  }
}
