/*
 * Hooks ButterKnife binding to SettingsActivity by returning a new SettingsActivityBinding built
 * from the target, finder and source, which serves as the Unbinder.
 */
package com.aldebex.app.ui.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SettingsActivity_ViewBinder implements ViewBinder<SettingsActivity> {
  @Override
  public Unbinder bind(Finder finder, final SettingsActivity target,
      Object source) {
    return new SettingsActivityBinding<>(target, finder, source);
  }
}
