/*
 * Shows a live camera preview with a capture button, saves each captured photo and hands it on for
 * upload. A new CameraView is built on every resume; when it reports that setup is finished, it is
 * put at the bottom of the preview layout and the preview starts. A capture shows a progress HUD.
 * The image bytes are turned into a bitmap and written locally and externally on a background
 * thread. Back on the main thread the photo is passed to upload, the preview restarts and the HUD
 * hides a second later. On stop, the preview halts and the camera is released in the background
 * before the release listener is told.
 */
package com.weltanex.merchandiser.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.weltanex.merchandiser.R;
import com.weltanex.merchandiser.manager.AppManager;
import com.weltanex.merchandiser.view.CameraView;

public class CameraFragment extends Fragment {
    private static final String DEBUG_TAG = "CameraFragment";
    private Context mContext;
    private CameraView mCameraView;
    private FrameLayout mCameraPreview;
    private CameraReleaseListener mCameraReleaseListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        mContext = getActivity();
        // Returning true from this listener consumes every touch on the root view, so touches do
        // not fall through to views behind the fragment.
        view.setOnTouchListener(new FragmentOnTouchListener());
        Button capture = (Button) view.findViewById(R.id.btn_capture);
        capture.setOnClickListener(new FragmentOnClickListener());

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(DEBUG_TAG, "onResume");
        super.onResume();
        // getView() is already non-null here because onCreateView runs before onResume, and a
        // fresh CameraView is built each time the fragment resumes.
        setupCameraView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d(DEBUG_TAG, "onStop");
        super.onStop();
        // The preview is stopped before the camera is released. The release runs off the main
        // thread, so the listener hears about it later, after onStop has returned.
        stopCameraPreview();
        releaseCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setCameraReleaseListener(CameraReleaseListener listener) {
        this.mCameraReleaseListener = listener;
    }

    public void startCameraPreview() {
        mCameraView.startPreview();
    }

    public void stopCameraPreview() {
        mCameraView.stopPreview();
    }

    // Create new camera view
    public void setupCameraView() {
        mCameraPreview = (FrameLayout) getView().findViewById(R.id.camera_fragment_camera_layout);
        if (mCameraView != null) {
            // Removes the CameraView left from the previous resume, so the layout never holds two
            // of them at once.
            mCameraPreview.removeView(mCameraView);
        }

        mCameraView = new CameraView(mContext);
        // The view is not added to the layout here; onCameraFinishedSetup adds it once the
        // CameraView reports that setup is finished.
        mCameraView.setCapturePictureListener(new CaptureListener());
    }

    public void releaseCamera() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                AppManager.releaseCameraInstance();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (mCameraReleaseListener != null) {
                    // Runs on the main thread after the background release returns. If no listener
                    // has been set, the release happens silently.
                    mCameraReleaseListener.onCameraReleased();
                }
            }
        };
        task.execute();
    }

    private class FragmentOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

    private class FragmentOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_capture) {
                Log.d(DEBUG_TAG, "Capture Image");
                mCameraView.takePicture();
            }
        }
    }

    private class CaptureListener implements CameraView.CapturePictureListener {

        @Override
        public void onCameraFinishedSetup() {
            // Index 0 puts the preview beneath the layout's other children, such as the capture
            // button.
            mCameraPreview.addView(mCameraView, 0);
            startCameraPreview();
        }

        @Override
        public void onCapturePreparing() {
            Log.d(DEBUG_TAG, "CapturePictureListener onCapturePreparing");
            // The tag "camera_fragment" pairs this HUD with the hideProgressHud calls in
            // onPictureCaptured.
            AppManager.showProgressHud(mContext, "Preparing image...", true, false, null, false, "camera_fragment");
        }

        @Override
        public void onPictureCaptured(final byte[] data) {
            Log.d(DEBUG_TAG, "CapturePictureListener onPictureCaptured");
            // A null capture is dropped: nothing is saved, the preview restarts and the HUD hides.
            if (data == null) {
                startCameraPreview();
                AppManager.hideProgressHud("camera_fragment");
                return;
            }
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    // The bitmap work and both file writes stay off the main thread. The generated
                    // photo name is returned, so onPostExecute can refer to the same file.
                    Bitmap b = AppManager.getInstance(mContext).prepareBitmap(data);
                    String photoName = AppManager.getPhotoNameForADHOC(mContext);
                    String savePath = AppManager.getPhotoLocalPath(mContext, photoName);
                    AppManager.saveImageToPath(b, savePath);
                    Log.i(DEBUG_TAG, savePath);
                    AppManager.saveImageToExternal(mContext, b, "photos", photoName, null);
                    return photoName;
                }

                @Override
                protected void onPostExecute(String photoName) {
                    // Upload starts only after both saves have finished. The preview is then
                    // restarted for the next shot.
                    AppManager.getInstance(mContext).saveAndUploadPhoto(mContext, photoName, null);
                    startCameraPreview();
                    // The Handler is created on the main thread here, so the hide runs there as
                    // well, 1000 ms after the preview restarts.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppManager.hideProgressHud("camera_fragment");
                        }
                    }, 1000);
                }
            };
            task.execute();
        }
    }

    public interface CameraReleaseListener {
        void onCameraReleased();
    }
}
