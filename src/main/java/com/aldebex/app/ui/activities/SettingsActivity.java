package com.aldebex.app.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aldebex.app.R;
import com.aldebex.app.ui.base.BaseActivity;
import com.aldebex.app.util.LikeHelper;
import com.aldebex.app.view.MTitleBar;

public class SettingsActivity extends BaseActivity {
    @BindView(R.id.title_bar)
    MTitleBar mTitleBar;

    @OnClick({R.id.about_button, R.id.feedback_button, R.id.evaluation_button, R.id.zhezhe_button})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_button:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.feedback_button:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.evaluation_button:
                LikeHelper.show(this);
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        mTitleBar.setNavOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
