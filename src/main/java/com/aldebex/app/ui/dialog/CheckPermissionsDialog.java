/*
 * Shows a dialog with camera, record and gallery permission buttons, each styled by whether its
 * permission is granted. Callers set the three flags and an optional click listener before the
 * dialog is created. onCreate inflates the layout, finds the buttons and icons, wires every button
 * to this dialog, and then applies the flags. A tap on a button passes the view to the caller's
 * listener and closes the dialog.
 */
package com.aldebex.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldebex.app.R;

public class CheckPermissionsDialog extends AppCompatDialog implements View.OnClickListener{

    private View.OnClickListener clickListener;

    private boolean cameraGranted;
    private boolean recordGranted;
    private boolean galleryGranted;

    LinearLayout cameraButton;
    LinearLayout recordButton;
    LinearLayout galleryButton;
    ImageView cameraIcon;
    ImageView recordIcon;
    ImageView galleryIcon;

    public CheckPermissionsDialog(Context context) {
        this(context, R.style.AppTheme_Dialog);
    }

    public CheckPermissionsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Granted buttons get the granted background and one shared granted icon. Denied buttons get
     * the denied background and an icon chosen by the button's id; an id outside the three
     * permission buttons leaves the icon unchanged.
     */
    private void updatePermissionView(View button, ImageView icon, boolean isGranted) {
        if (isGranted) {
            button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_permission_granted_normal));
            icon.setImageResource(R.drawable.ic_permission_granted);
        } else {
            button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_permission_denied_normal));

            switch (button.getId()) {
                case R.id.btn_camera_permission:
                    icon.setImageResource(R.drawable.icon_permission_camera);
                    break;
                case R.id.btn_record_permission:
                    icon.setImageResource(R.drawable.icon_permission_micro);
                    break;
                case R.id.btn_gallery_permission:
                    icon.setImageResource(R.drawable.icon_permission_album);
                    break;
            }
        }

        // Granted buttons stop being clickable, so only denied permissions can be tapped to reach
        // the listener.
        button.setClickable(!isGranted);
    }

    public CheckPermissionsDialog setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    /**
     * The flags are read only in onCreate, so calling this after the dialog is first created does
     * not restyle the buttons.
     */
    public CheckPermissionsDialog setPermissionsGranted(boolean cameraGranted, boolean recordGranted, boolean galleryGranted) {
        this.cameraGranted = cameraGranted;
        this.recordGranted = recordGranted;
        this.galleryGranted = galleryGranted;

        return this;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }

        // Dismisses on every tap, with or without a listener. The listener gets the tapped button
        // and can tell the buttons apart by its id.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_permissions);

        cameraButton = (LinearLayout) findViewById(R.id.btn_camera_permission);
        recordButton = (LinearLayout) findViewById(R.id.btn_record_permission);
        galleryButton = (LinearLayout) findViewById(R.id.btn_gallery_permission);

        cameraButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);

        cameraIcon = (ImageView) findViewById(R.id.iv_camera_permission);
        recordIcon = (ImageView) findViewById(R.id.iv_record_permission);
        galleryIcon = (ImageView) findViewById(R.id.iv_gallery_permission);

        // This runs after the click listeners are attached, because setting a click listener makes
        // a view clickable again and would undo setClickable(false) on granted buttons.
        updatePermissionView(cameraButton, cameraIcon, cameraGranted);
        updatePermissionView(recordButton, recordIcon, recordGranted);
        updatePermissionView(galleryButton, galleryIcon, galleryGranted);
    }
}
