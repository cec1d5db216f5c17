/*
 * Binds the share screen's views into its activity and routes six buttons to the activity's
 * onClick through debounced listeners. Most views are plain field lookups. Each of the six buttons
 * is looked up once, written into an activity field as a LinearLayout, and also kept here so
 * unbind can remove its listener. unbind nulls all thirteen activity fields, detaches the six
 * listeners, then drops the target, and it throws if called a second time.
 */
package com.aldebex.app.ui.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.aldebex.app.R;
import com.aldebex.app.view.MButton;
import com.aldebex.app.view.MTitleBar;

public class ShareActivityBinding<T extends ShareActivity> implements Unbinder {
  protected T target;

  /**
   * These are the same View objects as the matching button fields on the activity. They are held
   * separately so unbind can still reach them after it has nulled those fields.
   */
  private View shareWeiboView;

  private View shareMomentView;

  private View shareWechatView;

  private View shareQQView;

  private View shareQzoneView;

  private View copyLinkView;

  public ShareActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // btnShareApp and btnMakeAgain are bound as fields only; no click listener is set on them
    // here.
    target.btnShareApp = finder.findRequiredViewAsType(source, R.id.btn_share_app, "field 'btnShareApp'", TextView.class);
    target.mTitleBar = finder.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", MTitleBar.class);
    target.videoView = finder.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", VideoView.class);
    target.tvSaveTip = finder.findRequiredViewAsType(source, R.id.tv_save_tip, "field 'tvSaveTip'", TextView.class);
    target.btnMakeAgain = finder.findRequiredViewAsType(source, R.id.btn_make_again, "field 'btnMakeAgain'", MButton.class);
    // One lookup serves both the field and the listener. findRequiredView gets the view, castView
    // checks that it is a LinearLayout before it is stored, and the description names both uses in
    // any error.
    view = finder.findRequiredView(source, R.id.btn_share_weibo, "field 'btnShareWeibo' and method 'onClick'");
    target.btnShareWeibo = finder.castView(view, R.id.btn_share_weibo, "field 'btnShareWeibo'", LinearLayout.class);
    shareWeiboView = view;
    // Each of the six listeners passes the tapped view to the same onClick, so that view is the
    // only thing telling the six actions apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_share_moment, "field 'btnShareMoment' and method 'onClick'");
    target.btnShareMoment = finder.castView(view, R.id.btn_share_moment, "field 'btnShareMoment'", LinearLayout.class);
    shareMomentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_share_wechat, "field 'btnShareWechat' and method 'onClick'");
    target.btnShareWechat = finder.castView(view, R.id.btn_share_wechat, "field 'btnShareWechat'", LinearLayout.class);
    shareWechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_share_qq, "field 'btnShareQQ' and method 'onClick'");
    target.btnShareQQ = finder.castView(view, R.id.btn_share_qq, "field 'btnShareQQ'", LinearLayout.class);
    shareQQView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_share_qzone, "field 'btnShareQzone' and method 'onClick'");
    target.btnShareQzone = finder.castView(view, R.id.btn_share_qzone, "field 'btnShareQzone'", LinearLayout.class);
    shareQzoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_copy_link, "field 'btnCopyLink' and method 'onClick'");
    target.btnCopyLink = finder.castView(view, R.id.btn_copy_link, "field 'btnCopyLink'", LinearLayout.class);
    copyLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These two containers are looked up after the buttons. Order matters only when a lookup
    // fails, because earlier fields are then already set.
    target.shareContainer = finder.findRequiredViewAsType(source, R.id.share_container, "field 'shareContainer'", LinearLayout.class);
    target.videoViewContainer = finder.findRequiredViewAsType(source, R.id.videoViewContainer, "field 'videoViewContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Activity fields are cleared before the listeners are detached. This works because the
    // private view references above are still set at that point.
    target.btnShareApp = null;
    target.mTitleBar = null;
    target.videoView = null;
    target.tvSaveTip = null;
    target.btnMakeAgain = null;
    target.btnShareWeibo = null;
    target.btnShareMoment = null;
    target.btnShareWechat = null;
    target.btnShareQQ = null;
    target.btnShareQzone = null;
    target.btnCopyLink = null;
    target.shareContainer = null;
    target.videoViewContainer = null;

    // Each listener is removed before its reference is dropped, so the views no longer hold a
    // listener that captures the activity.
    shareWeiboView.setOnClickListener(null);
    shareWeiboView = null;
    shareMomentView.setOnClickListener(null);
    shareMomentView = null;
    shareWechatView.setOnClickListener(null);
    shareWechatView = null;
    shareQQView.setOnClickListener(null);
    shareQQView = null;
    shareQzoneView.setOnClickListener(null);
    shareQzoneView = null;
    copyLinkView.setOnClickListener(null);
    copyLinkView = null;
    // Nulling target last makes any further unbind call throw at the check above.
    this.target = null;
  }
}
