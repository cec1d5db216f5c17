/*
 * Shows a grid of share targets and a close button in a dialog. The constructor fills a fixed list
 * of six icon-and-label items, and onCreate puts them in a GridView through an inner BaseAdapter.
 * A tap on any cell passes the parent, view, position and id to an optional caller listener and
 * then dismisses. Positions follow the order in which the items were added, so 0 is the first
 * entry.
 */
package com.aldebex.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldebex.app.R;
import com.aldebex.app.data.model.SocialMediaItem;

import java.util.ArrayList;
import java.util.List;

public class ShareAppDialog extends AppCompatDialog {

    /**
     * Filled once in the constructor and shared by reference with the adapter, so position n in
     * the grid is entry n here.
     */
    private final List<SocialMediaItem> items = new ArrayList<>();

    private AdapterView.OnItemClickListener itemClickListener;

    GridView gridView;
    ImageView closeButton;

    public ShareAppDialog(Context context) {
        this(context, R.style.AppTheme_Dialog);
    }

    public ShareAppDialog(Context context, int themeResId) {
        super(context, themeResId);

        // Insertion order is the order and position that listeners see, so adding or moving an
        // entry changes which position means which target.
        items.add(new SocialMediaItem(R.drawable.icon_weibo, "微博"));
        items.add(new SocialMediaItem(R.drawable.icon_moment, "朋友圈"));
        items.add(new SocialMediaItem(R.drawable.icon_wechat, "微信"));
        items.add(new SocialMediaItem(R.drawable.icon_qq, "QQ"));
        items.add(new SocialMediaItem(R.drawable.icon_qzone, "Qzone"));
        items.add(new SocialMediaItem(R.drawable.icon_copy_link, "复制链接"));
    }

    public ShareAppDialog setItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_app);

        gridView = (GridView) findViewById(R.id.gv_social_media);
        closeButton = (ImageView) findViewById(R.id.btn_close);

        gridView.setAdapter(new SocialMediaAdapter(getContext(), items));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent,view,position,id);
                }
                // Dismisses after every cell tap, with or without a listener.
                dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private class SocialMediaAdapter extends BaseAdapter{

        private Context context;
        private List<SocialMediaItem> items;

        public SocialMediaAdapter(Context context, List<SocialMediaItem> items) {
            this.context = context;
            this.items = items;
        }

        public SocialMediaItem getSocialMediaItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getSocialMediaItem(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so the id passed on click equals the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when the GridView offers one and inflates only otherwise.
            // Every shown field is reset below, so a reused cell displays the right item.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.adapter_social_media,parent,false);
            }

            // Views are looked up by id on each call instead of being cached in a holder.
            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.sm_icon);
            TextView tvName = (TextView) convertView.findViewById(R.id.sm_name);

            ivIcon.setImageResource(getSocialMediaItem(position).getIcon());
            tvName.setText(getSocialMediaItem(position).getName());
            return convertView;
        }
    }
}
