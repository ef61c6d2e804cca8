/*
 * Shows a camera preview on this surface and takes one autofocused still picture at a time,
 * reporting progress through CapturePictureListener. Setting a listener starts setup: a progress
 * hud tagged "setup_camera" is shown and a runnable asks AppManager for a camera, reposting itself
 * every 1000 ms until one is returned. It then registers this view as the holder callback, calls
 * onCameraFinishedSetup and hides the hud. Callers start the preview afterwards. mAvailable gates
 * takePicture, and mIsRunning decides whether surfaceChanged restarts the preview.
 */
package com.weltanex.merchandiser.view;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.weltanex.merchandiser.manager.AppManager;

import java.io.IOException;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private final String DEBUG_TAG = "CameraView";
    private SurfaceHolder mHolder;
    private Camera mCamera;
    private boolean mIsRunning;
    private boolean mAvailable;

    private CapturePictureListener mCapturePictureListener = null;
    /**
     * Created at field initialisation, so it posts to the looper of the thread that constructs the
     * view; every setup attempt runs there.
     */
    private Handler mCameraHandler = new Handler();
    private final Runnable setupCameraHolder = new Runnable() {
        @Override
        public void run() {
            // Create an instance of Camera, retrying every second until it is available
            mCamera = AppManager.getCameraInstance();
            if (mCamera == null) {
                Log.d(DEBUG_TAG, "GET CAMERA ");
                // No camera yet, so try again in one second; this repeats with no limit until
                // getCameraInstance returns non-null.
                mCameraHandler.postDelayed(this, 1000);
            }else {
                Log.d(DEBUG_TAG, "Setup Camera");
                mHolder = getHolder();
                // Registering the callback only here, after mCamera and mHolder are assigned,
                // means surfaceChanged never sees either still unset.
                mHolder.addCallback(CameraView.this);
                // Older platform versions need this type for a camera preview surface; later
                // versions set it on their own.
                mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

                // Drops any copy of this runnable still queued, for example one posted by a second
                // setup call, so setup does not repeat once a camera is held.
                mCameraHandler.removeCallbacks(setupCameraHolder);
                if (mCapturePictureListener != null) {
                    mCapturePictureListener.onCameraFinishedSetup();
                }

                // The tag must match the one passed to showProgressHud in setup, or the hud stays
                // up.
                AppManager.hideProgressHud("setup_camera");
            }
        }
    };

    public CameraView(Context context) {
        super(context);
    }

    public CapturePictureListener getCapturePictureListener() {
        return mCapturePictureListener;
    }

    public void setCapturePictureListener(CapturePictureListener capturePictureListener) {
        this.mCapturePictureListener = capturePictureListener;
        // Each call reruns setup, showing the hud again and posting another camera request.
        setup();
    }

    public boolean isAvailable() {
        return mAvailable;
    }

    public void setAvailable(boolean available) {
        this.mAvailable = available;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(DEBUG_TAG, "surfaceCreated");
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(DEBUG_TAG, "surfaceDestroyed");
        // Blocks takePicture until startPreview succeeds again on a new surface.
        mAvailable = false;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.d(DEBUG_TAG, "surfaceChanged");
        // If your preview can change or rotate, take care of those events here.
        // Make sure to stop the preview before resizing or reformatting it.

        if (mHolder.getSurface() == null){
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            // The preview must be stopped before the surface is resized; the exception from
            // stopping a preview that never started is swallowed.
            mCamera.stopPreview();
            mAvailable = false;
        } catch (Exception e){
            // ignore: tried to stop a non-existent preview
        }

        // Restarts only if an earlier startPreview succeeded. After a failed start, mIsRunning is
        // false and the new surface stays idle.
        if (mIsRunning) {
            startPreview();
        }
    }

    private void setup() {
        // Paired with hideProgressHud in setupCameraHolder through the shared "setup_camera" tag.
        AppManager.showProgressHud(getContext(), "Setup camera .. ", true, false, null, true, "setup_camera");
        mCameraHandler.post(setupCameraHolder);
    }

    public void takePicture() {
        // A capture already in progress or a stopped preview makes this return with no listener
        // callback.
        if (!this.isAvailable()) {
            return;
        }

        if (mCamera == null || mCapturePictureListener == null) {
            return;
        }

        mCapturePictureListener.onCapturePreparing();
        // Cleared before autofocus so a second tap during focus and capture returns at the
        // availability check; onPictureTaken sets it back.
        this.setAvailable(false);

        takeFocusedPicture();
    }

    private void takeFocusedPicture() {
        // Request autofocus
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            // The success flag is not read, so the picture is taken whether focusing worked or
            // not.
            public void onAutoFocus(boolean success, Camera camera) {
                // This will start capture picture
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        mCapturePictureListener.onPictureCaptured(data);
                        // Capture is re-enabled only after the listener has received the bytes.
                        CameraView.this.setAvailable(true);
                    }
                });
            }
        });
    }

    public void startPreview() {
        if (mCamera == null) {
            return;
        }

        // start preview with new settings
        try {
            // setPreviewDisplay throws IOException when the surface cannot be used; both flags are
            // then cleared, so takePicture refuses and surfaceChanged will not restart.
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            mAvailable = true;
            mIsRunning = true;
        } catch (IOException e) {
            Log.d(DEBUG_TAG, "Error setting camera preview: " + e.getMessage());
            mAvailable = false;
            mIsRunning = false;
            e.printStackTrace();
        }
    }

    /**
     * No picture is taken until the preview starts again. mIsRunning is left unchanged, so a later
     * surfaceChanged starts the preview again.
     */
    public void stopPreview() {
        if (mCamera == null) {
            return;
        }
        Log.d(DEBUG_TAG, "stopPreview");
        mCamera.stopPreview();
        mAvailable = false;
    }

    /**
     * Per setup, onCameraFinishedSetup fires once. For each capture, onCapturePreparing fires
     * before autofocus and onPictureCaptured fires with the JPEG bytes.
     */
    public interface CapturePictureListener {
        void onCameraFinishedSetup();
        void onCapturePreparing();
        void onPictureCaptured(byte[] data);
    }
}
