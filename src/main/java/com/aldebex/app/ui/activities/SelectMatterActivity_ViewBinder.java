/*
 * ButterKnife entry for SelectMatterActivity. bind passes the target, finder and source to
 * SelectMatterActivityBinding and returns it as the Unbinder.
 */
package com.aldebex.app.ui.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SelectMatterActivity_ViewBinder implements ViewBinder<SelectMatterActivity> {
  @Override
  public Unbinder bind(Finder finder, final SelectMatterActivity target, Object source) {
    return new SelectMatterActivityBinding<>(target, finder, source);
  }
}
