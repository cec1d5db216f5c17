/*
 * Butter Knife entry point for GalleryActivity. It passes target, finder and source to
 * GalleryActivityBinding, whose Unbinder releases the bound views.
 */
package com.aldebex.app.ui.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class GalleryActivity_ViewBinder implements ViewBinder<GalleryActivity> {
  @Override public Unbinder bind(Finder finder, GalleryActivity target, Object source) {
    return new GalleryActivityBinding<>(target, finder, source);
  }
}
