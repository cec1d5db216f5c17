/*
 * Butter Knife entry point for FeedBackActivity. It passes target, finder and source to
 * FeedBackActivityBinding, whose Unbinder releases the bound views.
 */
package com.aldebex.app.ui.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class FeedBackActivity_ViewBinder implements ViewBinder<FeedBackActivity> {
  @Override public Unbinder bind(Finder finder, FeedBackActivity target, Object source) {
    return new FeedBackActivityBinding<>(target, finder, source);
  }
}
