/*
 * Assigns a template view holder's row layout, icon and name views from the source when
 * constructed, each found by id and checked against its expected type, and clears them on unbind.
 * The target reference is dropped after clearing, so calling unbind twice throws
 * IllegalStateException.
 */
package com.aldebex.app.ui.adapters;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.aldebex.app.R;

public class TemplateViewHolderUnbinder<T extends TemplateAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public TemplateViewHolderUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.templateItemView = finder.findRequiredViewAsType(source, R.id.template_item_view, "field 'templateItemView'", LinearLayout.class);
    target.ivTemplateIcon = finder.findRequiredViewAsType(source, R.id.iv_template_icon, "field 'ivTemplateIcon'", ImageView.class);
    target.tvTemplateName = finder.findRequiredViewAsType(source, R.id.tv_template_name, "field 'tvTemplateName'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.templateItemView = null;
    target.ivTemplateIcon = null;
    target.tvTemplateName = null;

    this.target = null;
  }
}
