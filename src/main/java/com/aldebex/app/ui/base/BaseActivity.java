package com.aldebex.app.ui.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.aldebex.app.R;
import com.aldebex.app.ui.dialog.LikeDialog;
import com.aldebex.app.util.LikeHelper;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected LikeDialog loadingDialog;

    protected void showLoading(String text) {
        MobclickAgent.onEvent(this, text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_like:
                LikeHelper.show(this);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
