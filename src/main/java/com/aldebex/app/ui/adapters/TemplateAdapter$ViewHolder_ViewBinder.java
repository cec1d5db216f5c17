/*
 * Lets ButterKnife bind a template view holder by creating a TemplateViewHolderUnbinder, which
 * looks up and assigns its views.
 */
package com.aldebex.app.ui.adapters;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TemplateAdapter$ViewHolder_ViewBinder implements ViewBinder<TemplateAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, TemplateAdapter.ViewHolder target, Object source) {
    return new TemplateViewHolderUnbinder<>(target, finder, source);
  }
}
