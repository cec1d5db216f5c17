/*
 * Feeds a RecyclerView grid with a fixed camera tile followed by one thumbnail per media entry.
 * Each row inflates the same layout and binds its views through ButterKnife. onBindViewHolder
 * picks camera or media content by position, loads the image into the Fresco view by URI, and
 * shows a formatted duration only on media tiles. A click listener set before binding is wired
 * onto each image and receives the adapter position, so position 0 means the camera tile.
 */
package com.aldebex.app.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.aldebex.app.R;
import com.aldebex.app.data.media.MediaStoreData;
import com.aldebex.app.util.DurationFormatter;

import java.io.File;
import java.util.List;

public class GridAlbumAdapter extends RecyclerView.Adapter{

    private ItemClickListener clickListener;

    private Context context;
    private List<MediaStoreData> albums;

    public GridAlbumAdapter(Context context, List<MediaStoreData> albums) {
        this.context = context;
        this.albums = albums;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_photo)
        SimpleDraweeView ivPhoto;
        @BindView(R.id.view_shadow)
        View shadowView;
        @BindView(R.id.tv_duration)
        TextView tvDuration;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this,view);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are adapter positions, so the camera tile has id 0 and the first media item has id
        // 1.
        return position;
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the camera tile. With 3 albums the grid shows 4 items, and an empty
        // list still shows the camera tile.
        return albums.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_grid_album, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // Position 0 is the camera tile; media items are shifted by one.
        if (position == 0) {
            // Builds a res scheme URI from the drawable's resource id, so the camera image goes
            // through the same setImageURI path as the file thumbnails.
            Uri resUri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.img_gallery_camera))
                    .build();
            viewHolder.ivPhoto.setImageURI(resUri);
            // Holders are recycled, so the shadow and duration must be hidden here. A holder last
            // used for a media tile would otherwise keep its label.
            viewHolder.shadowView.setVisibility(View.GONE);
            viewHolder.tvDuration.setVisibility(View.GONE);
        } else {
            // Subtracting one undoes the camera offset: position 1 reads albums[0].
            MediaStoreData media = albums.get(position - 1);
            viewHolder.ivPhoto.setImageURI(Uri.fromFile(new File(media.path)));
            // Re-shows views that may have been hidden when this holder last displayed the camera
            // tile.
            viewHolder.shadowView.setVisibility(View.VISIBLE);
            viewHolder.tvDuration.setVisibility(View.VISIBLE);
            viewHolder.tvDuration.setText(DurationFormatter.format(media.duration));
        }

        if (clickListener != null) {
            // The position is stored in the tag at bind time and read back on click, so the
            // callback reports the position this holder was last bound to.
            viewHolder.ivPhoto.setTag(position);
            viewHolder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    clickListener.onItemClick(v,position);
                }
            });
        }
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
