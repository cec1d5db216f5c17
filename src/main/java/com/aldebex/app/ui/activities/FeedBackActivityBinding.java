/*
 * Looks up a feedback screen's title bar, text input and submit button by id and stores them in
 * the activity's fields. unbind clears those fields and the stored target, and it throws if it
 * runs a second time.
 */
package com.aldebex.app.ui.activities;

import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.aldebex.app.R;
import com.aldebex.app.view.MButton;
import com.aldebex.app.view.MTitleBar;

public class FeedBackActivityBinding<T extends FeedBackActivity> implements Unbinder {
  protected T target;

  public FeedBackActivityBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Finder throws if an id is missing from source, which leaves any fields set before the
    // failing lookup already assigned.
    target.mTitleBar = finder.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", MTitleBar.class);
    target.etFeedback = finder.findRequiredViewAsType(source, R.id.et_feedback, "field 'etFeedback'", EditText.class);
    target.btnSubmit = finder.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmit'", MButton.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleBar = null;
    target.etFeedback = null;
    target.btnSubmit = null;

    this.target = null;
  }
}
