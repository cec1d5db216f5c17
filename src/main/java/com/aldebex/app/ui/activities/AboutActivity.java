/*
 * Shows the about screen: an animated image, the app version, and three rows that copy contact
 * details to the clipboard. onCreate binds the views, loads the image through Fresco and wires
 * back navigation. onClick overrides BaseActivity's click handling.
 */
package com.aldebex.app.ui.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.aldebex.app.R;
import com.aldebex.app.ui.base.BaseActivity;
import com.aldebex.app.util.LaunchUtils;
import com.aldebex.app.view.MTitleBar;

public class AboutActivity extends BaseActivity {
    @BindView(R.id.pic_guichu)
    SimpleDraweeView picGuichu;
    @BindView(R.id.title_bar)
    MTitleBar mTitleBar;
    @BindView(R.id.tv_app_version)
    TextView tvAppVersion;

    /**
     * Puts plain text on the primary clip, replacing whatever was there, then confirms with a
     * short toast. The label is metadata for the clip, not the pasted text.
     */
    private void copyToClipboard(String label, String content) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(label, content);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(AboutActivity.this, "已拷贝到黏贴板", Toast.LENGTH_SHORT).show();
    }

    @OnClick({R.id.tv_guichu_weibo, R.id.tv_qq_group, R.id.tv_business_cooperation})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_guichu_weibo:
                copyToClipboard("鬼畜Play官方微博", "ExampleOfficial");
                break;
            case R.id.tv_qq_group:
                copyToClipboard("鬼畜Play官方QQ群", "100000001");
                break;
            case R.id.tv_business_cooperation:
                copyToClipboard("商务合作&投稿", "support@studio.example");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must follow setContentView: the bound views are looked up in the inflated layout.
        ButterKnife.bind(this);
        // A res: URI whose path is the drawable's numeric id lets Fresco load a packaged resource.
        // Auto-play starts the image's animation, if it has one, as soon as it is shown.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.about))
                .build();
        DraweeController ctl = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        picGuichu.setController(ctl);
        tvAppVersion.setText(String.format("V %s", LaunchUtils.getAppVersion(this)));
        mTitleBar.setNavOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
