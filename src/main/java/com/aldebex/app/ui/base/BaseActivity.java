/*
 * Common base for the app's activities. It reports pause and resume to MobclickAgent analytics,
 * sends an event id with logEvent, and opens LikeHelper when btn_like is clicked. It dismisses any
 * likeDialog a subclass set when the activity is destroyed.
 */
package com.aldebex.app.ui.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.aldebex.app.R;
import com.aldebex.app.ui.dialog.LikeDialog;
import com.aldebex.app.util.LikeHelper;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected LikeDialog likeDialog;

    protected void logEvent(String eventId) {
        MobclickAgent.onEvent(this, eventId);
    }

    @Override
    public void onClick(View v) {
        // Subclasses that override onClick without calling super lose this btn_like handling.
        switch (v.getId()) {
            case R.id.btn_like:
                LikeHelper.show(this);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (likeDialog != null) {
            // Dismissing here keeps the dialog from outliving its activity. Clearing the field
            // also drops the reference.
            likeDialog.dismiss();
            likeDialog = null;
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
