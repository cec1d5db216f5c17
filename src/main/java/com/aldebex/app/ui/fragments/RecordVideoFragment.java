/*
 * Records short clips from the device camera with a live preview, a flash toggle, a camera switch
 * and a progress ring that ends recording after 7.5 seconds. onResume finds the camera for the
 * chosen facing, opens it, applies preview size, focus, flash and rotation, and starts the
 * preview. onPause ends any recording and releases the camera. The surface callbacks store the
 * preview size and reapply settings when it changes. Tapping the ring unlocks the camera into a
 * MediaRecorder that writes an MP4 to the video cache folder, and recordTimer advances the ring
 * every 500 ms. Stopping releases the recorder, relocks the camera and posts RecordFinishEvent
 * with the file path.
 */
package com.aldebex.app.ui.fragments;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.SparseArrayCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.aldebex.app.R;
import com.aldebex.app.camera.CameraSizeUtils;
import com.aldebex.app.data.event.RecordFinishEvent;
import com.aldebex.app.ui.activities.GalleryActivity;
import com.aldebex.app.ui.base.BaseFragment;
import com.aldebex.app.util.AppDirs;
import com.aldebex.app.util.DisplayUtils;
import com.aldebex.app.view.MCircleProgressView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecordVideoFragment extends BaseFragment {

    /**
     * Maps the fragment's flash codes to Camera parameter names, with 0 for off and 1 for torch;
     * toggleFlash only switches between these two codes.
     */
    private static final SparseArrayCompat<String> flashModeNames = new SparseArrayCompat<>();

    static {
        flashModeNames.put(0, Camera.Parameters.FLASH_MODE_OFF);
        flashModeNames.put(1, Camera.Parameters.FLASH_MODE_TORCH);
    }

    Unbinder unbinder;
    @BindView(R.id.mPreviewView)
    SurfaceView mPreviewView;
    @BindView(R.id.record_controls_container)
    RelativeLayout recordControlsContainer;
    @BindView(R.id.iv_back_home)
    ImageView ivBackHome;
    @BindView(R.id.iv_flash_mode)
    ImageView ivFlashMode;
    @BindView(R.id.tv_record_hint)
    TextView tvRecordHint;
    @BindView(R.id.record_progress_view)
    MCircleProgressView recordProgressView;
    @BindView(R.id.iv_gallery)
    ImageView ivGallery;
    @BindView(R.id.iv_switch_camera)
    ImageView ivSwitchCamera;

    private Camera camera;
    /**
     * Reused buffer that findCameraIdForFacing fills for each camera it checks; after a match it
     * describes the opened camera, whose facing and mounting angle computeDisplayOrientation
     * reads.
     */
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    /**
     * Working copy of the open camera's parameters; changes take effect only when passed to
     * camera.setParameters.
     */
    private Camera.Parameters cameraParameters;
    /**
     * Set to -1 when no camera has the requested facing.
     */
    private int cameraId;
    private int cameraFacing;
    /**
     * Screen rotation in degrees, supplied through setDisplayRotation and 0 until then.
     */
    private int displayRotation;
    private int flashMode;
    /**
     * The requested focus behaviour, stored even while the camera is closed so configureCamera can
     * reapply it on open.
     */
    private boolean continuousFocus;
    /**
     * Tells configureCamera and setDisplayRotation to stop and restart the preview around their
     * changes.
     */
    private boolean previewing;
    private String outputPath;

    private boolean recording = false;
    private int recordedMillis = 0;
    private Handler handler = new Handler();
    private final Runnable recordTimer = new Runnable() {
        @Override
        public void run() {
            recordedMillis += 500; // update 1 per 0,5 second
            // 自定义View得到当前录制进度, 然后调用View的自定义方法更新UI
            recordProgressView.setProgress(recordedMillis / 7500.00f);
            // Shows whole seconds, e.g. 3500 ms displays as 3s.
            tvRecordHint.setText(String.format(Locale.CHINESE, "录制中...%ds", recordedMillis / 1000));

            // Limit check: after 15 ticks recordedMillis is 7500, which is not above the limit, so
            // the 16th tick, at 8000, stops recording.
            if (recordedMillis > 7500) {
                stopRecording();
            } else {
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Surface size from surfaceChanged, reset to zero when the surface is destroyed;
     * hasPreviewSize tests both values.
     */
    private int previewHeight;
    private int previewWidth;
    /**
     * Set in configureCamera to the 720p profile and handed to the recorder in prepareRecorder.
     */
    private CamcorderProfile camcorderProfile;
    private MediaRecorder mediaRecorder;

    public static RecordVideoFragment newInstance() {
        Bundle args = new Bundle();
        RecordVideoFragment fragment = new RecordVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_video, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SurfaceHolder surfaceHolder = mPreviewView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // A size change reattaches the preview and reapplies settings, but only if the
                // camera is open.
                previewWidth = width;
                previewHeight = height;
                refreshCameraSettings();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // A zero size makes startCameraPreview skip attaching the display until
                // surfaceChanged reports a size again.
                previewWidth = previewHeight = 0;
            }
        });
        // Height is screen width × 16/9, e.g. a 1080 px wide screen gives a 1920 px tall preview.
        applyPreviewAspectRatio(16f / 9f);
        // Runs before onResume opens the camera, so these calls store back facing, continuous
        // focus and flash off without touching hardware.
        resetCameraDefaults();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.iv_switch_camera, R.id.iv_flash_mode, R.id.iv_back_home, R.id.record_progress_view,
            R.id.iv_gallery})
    public void onRecordControlsClick(View view) {
        switch (view.getId()) {
            case R.id.iv_switch_camera:
                switchCamera();
                break;
            case R.id.iv_flash_mode:
                toggleFlash();
                break;
            case R.id.iv_back_home:
                // just finish activity
                getActivity().finish();
                break;
            case R.id.record_progress_view:
                // The ring stays unclickable while recording and is re-enabled in
                // onRecordingFinished, so a second tap cannot start another recording.
                if (startRecording()) {
                    recordProgressView.setClickable(false);
                }
                break;
            case R.id.iv_gallery:
                startActivity(new Intent(getActivity(), GalleryActivity.class));
                break;
        }
    }

    /**
     * Opens the camera fresh each time; onPause() releases it.
     */
    @Override
    public void onResume() {
        super.onResume();
        startCameraPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCameraPreview();
    }

    /* *************************************************************************
     *
     * Called when the preview surface changes.
     **************************************************************************/
    private void refreshCameraSettings() {
        // Does nothing before onResume has opened the camera.
        if (camera != null) {
            restartPreviewDisplay();
            configureCamera();
        }
    }

    private void resetCameraDefaults() {
        setCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
        updateFocusMode(true);
        setFlashMode(0);
    }

    private void startCameraPreview() {
        findCameraIdForFacing();
        openCamera();
        // When the surface already has a size the display is attached now; otherwise
        // surfaceChanged attaches it later.
        if (hasPreviewSize()) {
            restartPreviewDisplay();
        }
        previewing = true;
        camera.startPreview();
    }

    private void stopCameraPreview() {
        // A running recording ends first, while the recorder still has the camera.
        stopRecording();
        if (camera != null) {
            camera.stopPreview();
        }
        previewing = false;
        releaseCamera();
    }

    /* *****************************************************************************************
     *
     *       Camera (initial configuration)
     *
     *******************************************************************************************/

    private void findCameraIdForFacing() {
        int numberCameras = Camera.getNumberOfCameras();
        // The first camera whose facing matches wins.
        for (int i = 0; i < numberCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == cameraFacing) {
                cameraId = i;
                return;
            }
        }
        cameraId = -1;
    }

    private void openCamera() {
        if (camera != null) {
            releaseCamera();
        }
        camera = Camera.open(cameraId);
        cameraParameters = camera.getParameters();
        // Orientation is set after the parameters and uses displayRotation together with the
        // cameraInfo filled by findCameraIdForFacing.
        configureCamera();
        camera.setDisplayOrientation(computeDisplayOrientation(displayRotation));
    }

    private void configureCamera() {
        // The preview is stopped around setParameters because Camera does not accept a new preview
        // size while the preview runs.
        if (previewing) {
            camera.stopPreview();
        }
        List<Camera.Size> supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();
        // Passes the supported video and preview sizes and the view's current pixel size to
        // CameraSizeUtils.chooseOptimalSize; this size drives only the preview, while recording
        // uses the 720p profile.
        Camera.Size previewSize = CameraSizeUtils.chooseOptimalSize(cameraParameters.getSupportedVideoSizes(),
                supportedPreviewSizes, mPreviewView.getWidth(), mPreviewView.getHeight());
        camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
        // Tags captured frames with the same angle as the on-screen preview.
        cameraParameters.setRotation(computeDisplayOrientation(displayRotation));

        applyFocusMode(continuousFocus);
        applyFlashMode(flashMode);
        camera.setParameters(cameraParameters);

        if (previewing) {
            camera.startPreview();
        }
    }

    /* *****************************************************************************************
     *
     *       Camera (preview)
     *
     *******************************************************************************************/

    private void restartPreviewDisplay() {
        // The preview is stopped before setPreviewDisplay so it restarts on the current surface;
        // an IOException is only logged, which leaves the preview stopped.
        try {
            camera.stopPreview();
            camera.setPreviewDisplay(mPreviewView.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean startRecording() {
        boolean started;

        // prepareRecorder runs first; if it fails, or a recording is already running, the else
        // branch releases the recorder and relocks the camera.
        if (prepareRecorder() && !recording) {
            mediaRecorder.start();
            recording = true;
            started = true;
            // The first tick comes after 500 ms, matching the step recordTimer adds.
            handler.postDelayed(recordTimer, 500);
        } else {
            releaseRecorder();
            started = false;
        }
        return started;
    }

    private boolean stopRecording() {
        boolean stopped;

        // Only an active recording is stopped, so onPause can call this at any time.
        if (recording) {
            mediaRecorder.stop();
            recording = false;
            stopped = true;
            handler.removeCallbacks(recordTimer);

            // Release relocks the camera before the finish event goes out.
            releaseRecorder();
            onRecordingFinished();
        } else {
            stopped = false;
        }
        return stopped;
    }

    /**
     * Resets the counter and the ring, then posts RecordFinishEvent on the default EventBus with
     * the file just written.
     */
    private void onRecordingFinished() {
        tvRecordHint.setText("完成录制");
        recordedMillis = 0;
        recordProgressView.setClickable(true);
        recordProgressView.setProgress(0);

        // 发射事件
        EventBus.getDefault().post(new RecordFinishEvent(outputPath));
    }

    private int getCameraFacing() {
        return cameraFacing;
    }

    private int getFlashMode() {
        return flashMode;
    }

    private void applyPreviewAspectRatio(float ratio) {
        int screenWidth = DisplayUtils.getScreenWidth(getActivity());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPreviewView.getLayoutParams();
        params.width = screenWidth;
        params.height = (int) (screenWidth * ratio);
        mPreviewView.setLayoutParams(params);
    }

    /**
     * Order of preference is continuous video, then fixed, then infinity, then the first supported
     * mode; a non-continuous request skips straight to fixed. When the camera is closed it only
     * stores the choice and returns false, so callers do not push parameters.
     */
    private boolean applyFocusMode(boolean continuous) {
        continuousFocus = continuous;
        boolean applied = false;
        if (isCameraOpen()) {
            List<String> focusModes = cameraParameters.getSupportedFocusModes();
            if (continuous && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
            } else {
                cameraParameters.setFocusMode(focusModes.get(0));
            }
            applied = true;
        }
        return applied;
    }

    private boolean hasPreviewSize() {
        return previewWidth != 0 && previewHeight != 0;
    }

    private boolean isCameraOpen() {
        return camera != null;
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Calls follow MediaRecorder's required order: camera, then sources, then profile (format and
     * encoders), then output file, then prepare.
     */
    private boolean prepareRecorder() {
        boolean prepared;

        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        // The camera must be unlocked for the recorder to use it; releaseRecorder locks it again.
        camera.unlock();
        mediaRecorder.setCamera(camera);

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        mediaRecorder.setProfile(camcorderProfile);
        // The recorder enforces the same 7.5 s cap that recordTimer counts toward.
        mediaRecorder.setMaxDuration(7500); // 7.5s
        mediaRecorder.setPreviewDisplay(mPreviewView.getHolder().getSurface());

        // The hint is stored in the output file and tells players how to rotate frames: 90 for the
        // back camera, 270 for the front. These are the angles PlayVideoFragment treats as
        // sideways.
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            mediaRecorder.setOrientationHint(90);
        } else if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mediaRecorder.setOrientationHint(270);
        }

        // Names the file VID_ plus a yyyyMMdd_HHmmss stamp, so names are unique to the second.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE).format(new Date());
        outputPath = AppDirs.getVideoCacheDir().getAbsolutePath() + File.separator +
                "VID_" + timeStamp + ".mp4";
        mediaRecorder.setOutputFile(outputPath);

        try {
            // On failure the recorder is released and the camera relocked, and false tells
            // startRecording not to start.
            mediaRecorder.prepare();
            prepared = true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("RecordVideoFragment", "IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            prepared = false;
        }

        return prepared;
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            // Locking returns the camera to this fragment so later parameter changes and release
            // work on it directly.
            camera.lock();
        }
    }

    private void switchCamera() {
        if (getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
            setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else if (getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            setCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
    }

    /**
     * Flips between the two codes in flashModeNames and sets the icon to match the requested code.
     */
    private void toggleFlash() {
        if (getFlashMode() == 0) {
            setFlashMode(1);
            ivFlashMode.setImageResource(R.drawable.ic_flash_on);
        } else if (getFlashMode() == 1) {
            setFlashMode(0);
            ivFlashMode.setImageResource(R.drawable.ic_flash_off);
        }
    }

    /**
     * With the camera open, the requested mode is used if supported. Otherwise the current mode is
     * kept if supported, returning false because nothing changed. Failing both, flash is forced
     * off and true is returned. For example, torch on a camera with no flash list gives a null
     * list, so flashMode becomes 0. With the camera closed the code is only stored.
     */
    private boolean applyFlashMode(int flashMode) {
        boolean applied;
        if (isCameraOpen()) {
            List<String> flashModes = cameraParameters.getSupportedFlashModes();
            String flashModeName = flashModeNames.get(flashMode);
            if (flashModes != null && flashModes.contains(flashModeName)) {
                cameraParameters.setFlashMode(flashModeName);
                this.flashMode = flashMode;
                applied = true;
            } else {
                String currentFlashModeName = flashModeNames.get(this.flashMode);
                if (flashModes != null && flashModes.contains(currentFlashModeName)) {
                    applied = false;
                } else {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    this.flashMode = 0;
                    applied = true;
                }
            }
        } else {
            this.flashMode = flashMode;
            applied = false;
        }
        return applied;
    }

    /**
     * A change of facing while open goes through a full stop and start so the camera id,
     * parameters and orientation all follow the new camera; while closed the choice waits for
     * onResume.
     */
    private void setCameraFacing(int facing) {
        if (cameraFacing != facing) {
            this.cameraFacing = facing;
            if (isCameraOpen()) {
                stopCameraPreview();
                startCameraPreview();
            }
        }
    }

    /**
     * Parameters are pushed only when applyFlashMode reports a change.
     */
    private void setFlashMode(int flashMode) {
        if (flashMode != this.flashMode) {
            if (applyFlashMode(flashMode)) {
                camera.setParameters(cameraParameters);
            }
        }
    }

    /**
     * set the rotation that makes the view be in a correct orientation
     */
    public void setDisplayRotation(int displayRotation) {
        // Stored for later opens; if open, the rotation is applied now, with the display
        // orientation changed while the preview is stopped.
        this.displayRotation = displayRotation;
        if (isCameraOpen()) {
            int rotation = computeDisplayOrientation(displayRotation);
            cameraParameters.setRotation(rotation);
            camera.setParameters(cameraParameters);
            if (previewing) {
                camera.stopPreview();
            }
            camera.setDisplayOrientation(rotation);
            if (previewing) {
                camera.startPreview();
            }
        }
    }

    /**
     * Front cameras mirror the preview, e.g. sensor 270 and display 0 give (360 − 270) % 360 = 90;
     * a back camera with sensor 90 and display 90 gives (90 − 90 + 360) % 360 = 0.
     */
    private int computeDisplayOrientation(int displayRotation) {
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (cameraInfo.orientation + displayRotation) % 360) % 360;
        } else {
            return (cameraInfo.orientation - displayRotation + 360) % 360;
        }
    }

    /**
     * Parameters are pushed only when the camera is open and the requested mode differs from the
     * stored one.
     */
    private void updateFocusMode(boolean continuousFocus) {
        if (this.continuousFocus != continuousFocus) {
            if (applyFocusMode(continuousFocus)) {
                camera.setParameters(cameraParameters);
            }
        }
    }
}
