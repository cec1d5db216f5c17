/*
 * Hooks ButterKnife binding to ShareActivity by returning a new ShareActivityBinding built from
 * the target, finder and source, which serves as the Unbinder.
 */
package com.aldebex.app.ui.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ShareActivity_ViewBinder implements ViewBinder<ShareActivity> {
  @Override
  public Unbinder bind(Finder finder, final ShareActivity target,
      Object source) {
    return new ShareActivityBinding<>(target, finder, source);
  }
}
