/*
 * Lists the device's videos in a grid, read through a MediaLoader managed by the support
 * LoaderManager. Grid position 0 is a record cell that asks for camera and audio permission, then
 * opens RecordVideoActivity. Every other position maps to mediaItems at position - 1. A chosen
 * video must be longer than 7500 and MIME type video/mp4 before its path goes to
 * SelectMatterActivity. The adapter and the loader callback share the mediaItems list.
 */
package com.aldebex.app.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldebex.app.R;
import com.aldebex.app.data.media.MediaLoader;
import com.aldebex.app.data.media.MediaStoreData;
import com.aldebex.app.ui.adapters.GridAlbumAdapter;
import com.aldebex.app.ui.adapters.ItemClickListener;
import com.aldebex.app.ui.base.BaseActivity;
import com.aldebex.app.util.DisplayUtils;
import com.aldebex.app.util.Logger;
import com.aldebex.app.view.GridSpacingDecoration;
import com.aldebex.app.view.MTitleBar;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class GalleryActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<MediaStoreData>> {

    private GridAlbumAdapter adapter;

    /**
     * Shared by reference with GridAlbumAdapter, so it must be mutated in place, never reassigned.
     */
    private List<MediaStoreData> mediaItems;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.title_bar)
    MTitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        ButterKnife.bind(this);
        mediaItems = new ArrayList<>();

        //加载系统媒体库数据
        getSupportLoaderManager().initLoader(R.id.loader_id_media_store_data, null, this);

        mTitleBar.setNavOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        adapter = new GridAlbumAdapter(this, mediaItems);
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //拍摄新视频
                if (position == 0) {
                    // ensure requests both permissions and emits a single true only if all are
                    // granted. Observable.just(null) just starts that chain.
                    Observable.just(null)
                            .compose(RxPermissions.getInstance(GalleryActivity.this).ensure(Manifest.permission.CAMERA,
                                    Manifest.permission.RECORD_AUDIO)).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            if (granted) {
                                startActivity(new Intent(GalleryActivity.this, RecordVideoActivity.class));
                            } else {
                                Toast.makeText(GalleryActivity.this, "还未获得录像或者录音权限", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    //视频资源时间不少于7s
                    if (mediaItems.size() > 0) {
                        // The record cell shifts indexes by one: tapping position 3 reads
                        // mediaItems.get(2).
                        MediaStoreData data = mediaItems.get(position - 1);
                        // The test is <=, so a video of exactly 7500 is rejected as too short, and
                        // 7501 passes.
                        if (data.duration <= 7500L) {
                            Toast.makeText(GalleryActivity.this, "请选择不少于7秒钟的视频!",
                                    Toast.LENGTH_SHORT).show();
                        } else if (!isMp4(data)) {
                            Toast.makeText(GalleryActivity.this, "暂时不支持您选择的视频格式",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Logger.log("GalleryActivity", data.toString());
                            SelectMatterActivity.start(GalleryActivity.this, data.path);
                        }
                    }
                }
            }
        });
        mRecyclerView.addItemDecoration(new GridSpacingDecoration(DisplayUtils.dpToPx(2)));
        mRecyclerView.setAdapter(adapter);
    }

    private boolean isMp4(MediaStoreData data) {
        // Exact, case-sensitive match. Any other MIME string is rejected with the
        // unsupported-format toast.
        return data.mimeType.equals("video/mp4");
    }

    @Override
    public Loader<List<MediaStoreData>> onCreateLoader(int id, Bundle args) {
        // Called only when no loader with this id exists yet. initLoader reuses the existing one
        // after a configuration change and redelivers its data.
        return new MediaLoader(this, false, true);
    }

    @Override
    public void onLoadFinished(Loader<List<MediaStoreData>> loader, List<MediaStoreData> data) {
        //加载系统媒体数据回调函数
        mediaItems.clear();
        mediaItems.addAll(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<MediaStoreData>> loader) {
        //加载系统媒体库 重置loader
    }

    @Override
    protected void onPause() {
        // The analytics pause and resume reporting happens in BaseActivity.
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
