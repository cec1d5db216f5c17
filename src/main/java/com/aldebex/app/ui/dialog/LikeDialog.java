/*
 * Shows a like/unlike prompt whose two buttons are both handled by this dialog. Only the like
 * button reaches the caller's listener, and either tap dismisses the dialog. Theme id 0 makes
 * AppCompatDialog fall back to the context's default dialog theme.
 */
package com.aldebex.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;

import com.aldebex.app.R;
import com.aldebex.app.view.MButton;

public class LikeDialog extends AppCompatDialog implements View.OnClickListener {

    private View.OnClickListener clickListener;

    MButton likeButton;
    MButton unlikeButton;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_like && clickListener != null) {
            clickListener.onClick(v);
        }

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_like);

        likeButton = (MButton) findViewById(R.id.btn_like);
        unlikeButton = (MButton) findViewById(R.id.btn_unlike);

        likeButton.setOnClickListener(this);
        unlikeButton.setOnClickListener(this);
    }

    protected LikeDialog(Context context) {
        super(context, 0);
    }
}
