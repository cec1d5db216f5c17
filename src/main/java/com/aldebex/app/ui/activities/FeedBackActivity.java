/*
 * Collects feedback text and sends it, with device and app details, through UploadRepository. The
 * result is reported by toast. On success the screen closes, and onDestroy ends any pending
 * request.
 */
package com.aldebex.app.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldebex.app.R;
import com.aldebex.app.data.UploadRepository;
import com.aldebex.app.data.remote.request.FeedbackRequest;
import com.aldebex.app.data.remote.response.SuccessResponse;
import com.aldebex.app.ui.base.BaseActivity;
import com.aldebex.app.util.LaunchUtils;
import com.aldebex.app.view.MButton;
import com.aldebex.app.view.MTitleBar;

import rx.Subscription;
import rx.functions.Action1;

public class FeedBackActivity extends BaseActivity {
    @BindView(R.id.title_bar)
    MTitleBar mTitleBar;
    @BindView(R.id.et_feedback)
    EditText etFeedback;
    @BindView(R.id.btn_submit)
    MButton btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        mTitleBar.setNavOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    /**
     * Builds a FeedbackRequest and subscribes to the upload. The success callback checks
     * response.isSuccess, so a false flag and a thrown error show the same failure toast.
     */
    private void submitFeedback() {
        String content = etFeedback.getText().toString();
        // isEmpty is true only for null or zero length. Text made only of spaces still passes and
        // is sent.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(FeedBackActivity.this, "反馈内容不能为空哦~", Toast.LENGTH_SHORT).show();
            return;
        }
        FeedbackRequest feedbackRequest = new FeedbackRequest();
        feedbackRequest.setContent(content);
        feedbackRequest.setAppVersion(LaunchUtils.getAppVersion(FeedBackActivity.this));
        feedbackRequest.setPhoneType(LaunchUtils.getPhoneType());
        // platform type 2 identifies Android
        feedbackRequest.setPlatformType(2);
        feedbackRequest.setPlatformVersion(LaunchUtils.getPlatformVersion());
        // Each press replaces this field, so only the newest request is held for unsubscribing.
        subscription = UploadRepository.getInstance(getApplicationContext()).sendFeedback(feedbackRequest)
            .subscribe(new Action1<SuccessResponse>() {
                @Override
                public void call(SuccessResponse response) {
                    if (response.isSuccess()) {
                        Toast.makeText(FeedBackActivity.this, "反馈成功！", Toast.LENGTH_SHORT).show();
                        // Closes the screen only after the server reports success. On failure the
                        // text stays so the user can resend.
                        onBackPressed();
                    } else {
                        Toast.makeText(FeedBackActivity.this, "反馈失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    e.printStackTrace();
                    Toast.makeText(FeedBackActivity.this, "反馈失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * Null until the first submit, hence the null check in onDestroy.
     */
    Subscription subscription;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            // Stops the callbacks from toasting or navigating on an activity that is already
            // destroyed.
            subscription.unsubscribe();
        }
    }
}
