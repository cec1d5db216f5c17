/*
 * Gives ButterKnife a binder for RecordVideoFragment: each bind call builds a new
 * RecordVideoFragmentBinding for the target and returns it.
 */
package com.aldebex.app.ui.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RecordVideoFragment_ViewBinder implements ViewBinder<RecordVideoFragment> {
  @Override
  public Unbinder bind(Finder finder, final RecordVideoFragment target, Object source) {
    return new RecordVideoFragmentBinding<>(target, finder, source);
  }
}
