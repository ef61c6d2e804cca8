/*
 * Hosts the task screen for one store: a header, a tab header that owns a live camera preview and
 * a search box, and a content area holding the OSD list fragment. When a list cell asks for a
 * photo, the activity stores that cell's image view and data and triggers a capture through the
 * tab header. It then hands the resulting bytes back to the OSD fragment and restarts the preview.
 * A full-screen camera fragment can be stacked over the main frame; while it exists the tab
 * header's own preview is left alone, and the fragment's release callback restarts it. Leaving by
 * back or by a force-logout broadcast clears the selected store and finishes with a result code.
 */
package com.weltanex.merchandiser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.weltanex.merchandiser.R;
import com.weltanex.merchandiser.fragment.CameraFragment;
import com.weltanex.merchandiser.fragment.OSDFragment;
import com.weltanex.merchandiser.manager.AppManager;
import com.weltanex.merchandiser.model.OSDListData;
import com.weltanex.merchandiser.model.StoreListData;
import com.weltanex.merchandiser.view.CameraView;
import com.weltanex.merchandiser.view.TaskHeader;
import com.weltanex.merchandiser.view.TaskTabHeader;

import java.lang.ref.WeakReference;

public class TaskActivity extends NoActionBarAndPortraitActivity {
    private final String DEBUG_TAG = "TaskActivity";

    public static final String SELECTED_STORE = "selected_store";

    /**
     * Result codes given to setResult by backToStore, so the caller can tell a normal exit from
     * one caused by a forced logout.
     */
    public static final int STORE_TASK_RESULT_CODE_DONE = 101;
    public static final int STORE_TASK_RESULT_CODE_ON_FORCE_LOGOUT = 102;

    // [Data]
    private StoreListData mStore = null;

    // [Fragment]
    private OSDFragment mOSDFragment = null;
    private CameraFragment mCameraFragment = null;

    // [UI View]
    private TaskHeader        mTaskHeader = null;

    private TaskTabHeader     mTaskTabHeader = null;

    /**
     * Cell image view and data of the capture in progress. OSDCellCapturePictureListener sets them
     * and onPictureCaptured reads them; the weak reference does not keep the view alive while a
     * capture is pending, so get() may return null.
     */
    WeakReference<ImageView> mProcessingImageView = null;
    Object mProcessingData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        // The launching intent must carry an extras bundle; the store is read from it under
        // SELECTED_STORE.
        mStore = this.getIntent().getExtras().getParcelable(SELECTED_STORE);


        mTaskHeader = (TaskHeader)this.findViewById(R.id.task_header);
        mTaskHeader.setTaskHeaderListener(new CustomTaskHeaderListener());

        mTaskTabHeader = (TaskTabHeader)this.findViewById(R.id.task_tab_header);
        mTaskTabHeader.setTaskHeaderListener(new CustomTaskTabHeaderListener());
        mTaskTabHeader.setCaptureListener(new CustomCaptureListener());

        // The OSD list is attached on every create, into task_content, and is pushed on the back
        // stack.
        attachOSDFragment();

    }

    @Override
    public void onStart() {
        Log.d(DEBUG_TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d(DEBUG_TAG, "onStop");
        super.onStop();

        // Only when no camera fragment is showing does the tab header own the camera, so only then
        // is its preview stopped and its camera released here; onResume mirrors this check.
        if (mCameraFragment == null) {
            mTaskTabHeader.stopCameraPreview();
            mTaskTabHeader.releaseCamera();
        }

    }

    @Override
    protected void onDestroy() {
        Log.d(DEBUG_TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Log.d(DEBUG_TAG, "onResume");
        super.onResume();

        if (mCameraFragment == null) {
            mTaskTabHeader.setupCameraView();
            mTaskTabHeader.startCameraPreview();
        }

        // The receiver is registered here and unregistered in onPause, so broadcasts are heard
        // only between resume and pause.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(this.getResources().getString(R.string.INTENT_GET_UPDATE));
        intentFilter.addAction(this.getResources().getString(R.string.INTENT_FORCE_LOGOUT));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);

    }

    @Override
    protected void onPause() {
        Log.d(DEBUG_TAG, "onPause");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();

            // A force-logout broadcast ends the screen with
            // STORE_TASK_RESULT_CODE_ON_FORCE_LOGOUT; no other action changes anything here.
            if (getResources().getString(R.string.INTENT_FORCE_LOGOUT).equals(intentAction)) {
                backToStore(STORE_TASK_RESULT_CODE_ON_FORCE_LOGOUT);
            }
        }
    };

    @Override
    public void onBackPressed() {
        this.handleBackAction();
    }

    /**
     * Back from TASK mode leaves the screen with STORE_TASK_RESULT_CODE_DONE. Back from CAMERA
     * mode only closes the camera fragment and stays; any other header mode does nothing.
     */
    public void handleBackAction() {
        if (mTaskHeader.getMode() == TaskHeader.HeaderMode.TASK) {
            this.backToStore(STORE_TASK_RESULT_CODE_DONE);
        }
        else if (mTaskHeader.getMode() == TaskHeader.HeaderMode.CAMERA) {
            this.removeCameraFragment();
            mTaskHeader.switchHeaderMode(TaskHeader.HeaderMode.TASK);
        }

    }

    public void backToStore(int resultCode) {
        // The selected store is cleared in AppManager before finishing, so no store stays selected
        // once the screen is gone.
        AppManager.getInstance(this).updateSelectedStore(null);

        this.setResult(resultCode);
        this.finish();
    }


    public void attachOSDFragment() {
        mOSDFragment = new OSDFragment();
        mOSDFragment.setCellCapturePictureListener(new OSDCellCapturePictureListener());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Enter fades in and pop-exit fades out; the exit and pop-enter animations are 0, meaning
        // none.
        ft.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);

        ft.add(R.id.task_content, mOSDFragment);
        ft.addToBackStack(null);
        ft.commit();

    }

    public void requestToCapturePicture() {
        mTaskTabHeader.requestCapturePicture();
    }

    public void attachCameraFragment() {
        mCameraFragment = new CameraFragment();
        // When the camera fragment lets go of the camera, the tab header takes it back and
        // restarts its own preview.
        mCameraFragment.setCameraReleaseListener(new CameraFragment.CameraReleaseListener() {
            @Override
            public void onCameraReleased() {
                mTaskTabHeader.setupCameraView();
                mTaskTabHeader.startCameraPreview();
            }
        });

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);

        // Added over task_main_frame rather than task_content, so the camera covers the main area
        // while the OSD list stays underneath; the back-stack entry lets removeCameraFragment pop
        // it.
        ft.add(R.id.task_main_frame, mCameraFragment);


        ft.addToBackStack(null);
        ft.commit();

        mTaskHeader.switchHeaderMode(TaskHeader.HeaderMode.CAMERA);

    }

    public void removeCameraFragment() {
        if (mCameraFragment == null) {
            return;
        }
        // Pops only the top back-stack entry, which is the camera fragment pushed by
        // attachCameraFragment; the null check above keeps this from popping the OSD list instead.
        getSupportFragmentManager().popBackStack();
        mCameraFragment = null;

        mTaskHeader.switchHeaderMode(TaskHeader.HeaderMode.TASK);
    }

    /**
     ** TaskActivity Listener
     **/

    private class OSDCellCapturePictureListener implements OSDFragment.CellCapturePictureListener {

        @Override
        public void onRequestToCapturePicture(ImageView imageView, OSDListData osd) {
            Log.d(DEBUG_TAG, "onRequestToCapturePicture");
            AppManager.showProgressHud(TaskActivity.this, "Processing image ..", true, false, null, false, "capture_picture");
            // The view and data must be stored before the capture is requested, so that
            // onPictureCaptured can route the picture back to this cell.
            mProcessingImageView = new WeakReference<ImageView>(imageView);
            mProcessingData = osd;
            requestToCapturePicture();
        }

    }

    private class CustomTaskHeaderListener implements TaskHeader.TaskHeaderListener {

        @Override
        public void onBackPressed() {
            handleBackAction();
        }

        @Override
        public void onCameraPressed() {
            attachCameraFragment();
        }
    }

    private class CustomTaskTabHeaderListener implements TaskTabHeader.TaskTabHeaderListener {

        @Override
        public void onSearchTextChanged(String text) {
            // Search text typed in the tab header filters the OSD list directly.
            mOSDFragment.filterDataWithKeyword(text);
        }
    }

    private class CustomCaptureListener implements CameraView.CapturePictureListener {
        @Override
        public void onCameraFinishedSetup() {
            // Once the camera view has finished setup, it is attached to the tab header and its
            // preview is started.
            mTaskTabHeader.attachCameraView();
            mTaskTabHeader.startCameraPreview();
        }

        @Override
        public void onCapturePreparing() {
            Log.d(DEBUG_TAG, "CapturePictureListener onCapturePreparing");
        }

        @Override
        public void onPictureCaptured(byte[] data) {
            // The bytes go to the OSD fragment only when a cell's data was stored; the preview
            // restarts in either case so further captures can run.
            if (mProcessingData instanceof OSDListData) {
                mOSDFragment.onCaptureCompleted(data, mProcessingImageView.get(), (OSDListData) mProcessingData);
            }

            mTaskTabHeader.startCameraPreview();
        }
    }
}
