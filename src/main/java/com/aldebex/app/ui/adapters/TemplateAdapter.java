/*
 * Shows a list of templates in a RecyclerView, each row with an icon and a name. Checked templates
 * get fully opaque icons and unchecked ones get half alpha. When a click listener is set before
 * binding, tapping an icon plays a short bounce on it and reports the bound position. The bounce
 * is four scale steps chained through end listeners, so each step starts only after the one before
 * it finishes.
 */
package com.aldebex.app.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldebex.app.R;
import com.aldebex.app.data.model.TemplateItem;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter {
    private ItemClickListener clickListener;

    private Context context;
    private List<TemplateItem> items;

    public TemplateAdapter(Context context, List<TemplateItem> items) {
        this.context = context;
        this.items = items;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.template_item_view)
        LinearLayout templateItemView;
        @BindView(R.id.iv_template_icon)
        ImageView ivTemplateIcon;
        @BindView(R.id.tv_template_name)
        TextView tvTemplateName;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this,view);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_template, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.ivTemplateIcon.setImageResource(items.get(position).getIcon());

        // Both branches set alpha because holders are reused. 255 is opaque and 128 is about half,
        // so unchecked icons look dimmed.
        if (items.get(position).isChecked()) {
            viewHolder.ivTemplateIcon.setImageAlpha(255);
        } else {
            viewHolder.ivTemplateIcon.setImageAlpha(128);
        }

        viewHolder.tvTemplateName.setText(items.get(position).getName());

        if (clickListener != null) {
            // The tag carries the position into the click handler, which reads it back instead of
            // using the bind-time argument.
            viewHolder.ivTemplateIcon.setTag(position);
            viewHolder.ivTemplateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The animation is started and the listener is called at once, so the callback
                    // does not wait for the bounce to end.
                    playClickAnimation(v);
                    int position = (int) v.getTag();
                    clickListener.onItemClick(v,position);
                }
            });
        }
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void playClickAnimation(View view) {
        // Each animator gives only a target value, so it animates from whatever scale the view has
        // when it starts. On a view at rest the chain runs 1 → 1.08 → 0.9 → 1.05 → 1.
        ObjectAnimator oaZoomInX = ObjectAnimator.ofFloat(view, "scaleX",1.08f).setDuration(100);
        ObjectAnimator oaZoomInY = ObjectAnimator.ofFloat(view, "scaleY",1.08f).setDuration(100);
        ObjectAnimator oaShrinkX = ObjectAnimator.ofFloat(view, "scaleX",0.9f).setDuration(80);
        ObjectAnimator oaShrinkY = ObjectAnimator.ofFloat(view, "scaleY",0.9f).setDuration(80);
        ObjectAnimator oaRestoreX1 = ObjectAnimator.ofFloat(view, "scaleX",1.05f).setDuration(100);
        ObjectAnimator oaRestoreY1 = ObjectAnimator.ofFloat(view, "scaleY",1.05f).setDuration(100);
        ObjectAnimator oaRestoreX2 = ObjectAnimator.ofFloat(view, "scaleX",1f).setDuration(80);
        ObjectAnimator oaRestoreY2 = ObjectAnimator.ofFloat(view, "scaleY",1f).setDuration(80);

        // Each X and Y pair runs together in one set, so the icon scales uniformly.
        AnimatorSet zoomInSet = new AnimatorSet();
        zoomInSet.playTogether(oaZoomInX,oaZoomInY);

        AnimatorSet shrinkSet = new AnimatorSet();
        shrinkSet.playTogether(oaShrinkX, oaShrinkY);

        AnimatorSet restoreSet1 = new AnimatorSet();
        restoreSet1.playTogether(oaRestoreX1,oaRestoreY1);

        AnimatorSet restoreSet2 = new AnimatorSet();
        restoreSet2.playTogether(oaRestoreX2,oaRestoreY2);

        // Each set's end listener starts the next one: zoom 100 ms, shrink 80 ms, overshoot 100
        // ms, settle 80 ms, about 360 ms in all.
        zoomInSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                shrinkSet.start();
            }
        });

        shrinkSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                restoreSet1.start();
            }
        });

        restoreSet1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                restoreSet2.start();
            }
        });

        // Only the first set is started here; the others follow through the listeners.
        zoomInSet.start();
    }
}
