/*
 * ButterKnife entry for LauncherActivity. bind passes the target, finder and source to
 * LauncherActivityBinding and returns it as the Unbinder.
 */
package com.aldebex.app.ui.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LauncherActivity_ViewBinder implements ViewBinder<LauncherActivity> {
  @Override
  public Unbinder bind(Finder finder, final LauncherActivity target, Object source) {
    return new LauncherActivityBinding<>(target, finder, source);
  }
}
