/*
 * Connects an about screen's views to its activity. The constructor looks up a title bar, an image
 * view and a version label by resource id and writes them into the activity's fields. It then
 * attaches debounced click listeners to three more views, and each of these listeners forwards to
 * the activity's onClick. unbind undoes both steps and can run only once per binding.
 */
package com.aldebex.app.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.aldebex.app.R;
import com.aldebex.app.view.MTitleBar;

public class AboutActivityBinding<T extends AboutActivity> implements Unbinder {
  protected T target;

  /**
   * These three clicked views are held here, not in the activity, so unbind can remove the
   * listeners the constructor added.
   */
  private View businessCooperationView;

  private View guichuWeiboView;

  private View qqGroupView;

  public AboutActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from source or the view has another type, and the
    // quoted text names the field in that error. Lookups run in order, so a failure leaves the
    // earlier fields already set.
    target.mTitleBar = finder.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", MTitleBar.class);
    target.picGuichu = finder.findRequiredViewAsType(source, R.id.pic_guichu, "field 'picGuichu'", SimpleDraweeView.class);
    target.tvAppVersion = finder.findRequiredViewAsType(source, R.id.tv_app_version, "field 'tvAppVersion'", TextView.class);
    view = finder.findRequiredView(source, R.id.tv_guichu_weibo, "method 'onClick'");
    guichuWeiboView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so one tap
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_qq_group, "method 'onClick'");
    qqGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_business_cooperation, "method 'onClick'");
    businessCooperationView = view;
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
    // A second call finds target null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleBar = null;
    target.picGuichu = null;
    target.tvAppVersion = null;

    guichuWeiboView.setOnClickListener(null);
    guichuWeiboView = null;
    qqGroupView.setOnClickListener(null);
    qqGroupView = null;
    businessCooperationView.setOnClickListener(null);
    businessCooperationView = null;
    this.target = null;
  }
}
