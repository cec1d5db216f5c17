/*
 * Hooks ButterKnife binding to SelectTemplateActivity by returning a new
 * SelectTemplateActivityBinding built from the target, finder and source, which serves as the
 * Unbinder.
 */
package com.aldebex.app.ui.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SelectTemplateActivity_ViewBinder implements ViewBinder<SelectTemplateActivity> {
  @Override
  public Unbinder bind(Finder finder,
      final SelectTemplateActivity target, Object source) {
    return new SelectTemplateActivityBinding<>(target, finder, source);
  }
}
