/*
 * Binds the settings screen. The title bar goes into the activity's field. Four buttons get
 * debounced click listeners, and each calls the activity's single onClick with the tapped view.
 * The buttons are held in this object, which unbind uses to detach each listener after clearing
 * the title bar field; it then drops the target.
 */
package com.aldebex.app.ui.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.aldebex.app.R;
import com.aldebex.app.view.MTitleBar;

public class SettingsActivityBinding<T extends SettingsActivity> implements Unbinder {
  protected T target;

  /**
   * This binding never writes these four buttons into the activity, so these references are how
   * unbind reaches them.
   */
  private View aboutButtonView;

  private View feedbackButtonView;

  private View evaluationButtonView;

  private View zhezheButtonView;

  /**
   * target is final so the anonymous listeners below can capture it; they hold this parameter
   * itself, not this.target.
   */
  public SettingsActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mTitleBar = finder.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", MTitleBar.class);

    view = finder.findRequiredView(source, R.id.about_button, "method 'onClick'");
    aboutButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All four buttons call the same method, so the view passed in is what tells the clicks
        // apart.
        target.onClick(v);
      }
    });

    view = finder.findRequiredView(source, R.id.feedback_button, "method 'onClick'");
    feedbackButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    view = finder.findRequiredView(source, R.id.evaluation_button, "method 'onClick'");
    evaluationButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    view = finder.findRequiredView(source, R.id.zhezhe_button, "method 'onClick'");
    zhezheButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleBar = null;

    aboutButtonView.setOnClickListener(null);
    aboutButtonView = null;
    feedbackButtonView.setOnClickListener(null);
    feedbackButtonView = null;
    evaluationButtonView.setOnClickListener(null);
    evaluationButtonView = null;
    zhezheButtonView.setOnClickListener(null);
    zhezheButtonView = null;
    this.target = null;
  }
}
