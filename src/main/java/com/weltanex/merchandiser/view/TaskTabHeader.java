/*
 * A tab header combines a title, a search box and an optional camera preview. Each edit to the
 * search text is forwarded to a TaskTabHeaderListener as the full current string. The camera part
 * follows a fixed order: setCaptureListener or setupCameraView creates a CameraView,
 * attachCameraView places it into the preview frame, and then startCameraPreview,
 * stopCameraPreview and requestCapturePicture drive it. If one of those last three is called
 * before a CameraView exists, it throws a NullPointerException.
 */
package com.weltanex.merchandiser.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltanex.merchandiser.R;
import com.weltanex.merchandiser.manager.AppManager;

public class TaskTabHeader extends RelativeLayout {

    private final String DEBUG_TAG = "TaskHeader";

    private TextView mTitleView;
    private EditText mSearchText;
    private TaskTabHeaderListener mTabHeaderListener;
    private FrameLayout mCameraPreview;


    /**
     * Stays null until setupCameraView runs, which setCaptureListener triggers.
     */
    private CameraView mCameraView;
    private CameraView.CapturePictureListener mCaptureListener;


    //================================================= Constructors ===================================================

    public TaskTabHeader(Context context) {
        super(context);
        init(context);
    }

    public TaskTabHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TaskTabHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }




    //=========================================== Public Method ======================================================

    public void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.view_task_tab_header, this);
        mTitleView = (TextView) findViewById(R.id.task_tab_header_title_view);

        mSearchText = (EditText) findViewById(R.id.task_tab_header_search_text);
        mSearchText.addTextChangedListener(new SearchTextWatcher());
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public void setTitle(String title){
        mTitleView.setText(title);
    }

    public TaskTabHeaderListener getTaskHeaderListener() {
        return mTabHeaderListener;
    }

    public void setTaskHeaderListener(TaskTabHeaderListener headerListener) {
        mTabHeaderListener = headerListener;
    }


    public CameraView.CapturePictureListener getCaptureListener() {
        return mCaptureListener;
    }

    public void setCaptureListener(CameraView.CapturePictureListener captureListener) {
        mCaptureListener = captureListener;
        // A new CameraView is created on every call, so the listener always belongs to the current
        // view.
        setupCameraView();
    }

    public void startCameraPreview(){
        // The view is shown before the preview starts, and stopCameraPreview reverses these steps
        // in the opposite order.
        mCameraView.setVisibility(VISIBLE);
        mCameraView.startPreview();
    }

    public void stopCameraPreview(){
        mCameraView.stopPreview();
        mCameraView.setVisibility(GONE);
    }


    /**
     * Each call replaces mCameraView with a fresh CameraView. A previously attached one stays
     * inside the preview frame until attachCameraView swaps it out.
     */
    public void setupCameraView(){
        mCameraPreview = (FrameLayout) findViewById(R.id.task_tab_header_camrea_layout);
        mCameraView = new CameraView(getContext());

        if(mCaptureListener != null)
            mCameraView.setCapturePictureListener(mCaptureListener);
    }

    public void attachCameraView(){
        if(mCameraView != null){
            // Clearing the frame first keeps at most one CameraView in it, and re-attaching the
            // same view avoids adding a child that already has a parent.
            mCameraPreview.removeAllViews();
            mCameraPreview.addView(mCameraView);
        }
    }

    public void releaseCamera(){
        // This is a static AppManager call and leaves mCameraView and its visibility as they are.
        AppManager.releaseCameraInstance();
    }

    public void requestCapturePicture(){
        mCameraView.takePicture();
    }

    public interface TaskTabHeaderListener {
        public void onSearchTextChanged(String text);
    }


    private class SearchTextWatcher implements TextWatcher{

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Runs on every edit, and s holds the whole current text rather than only the changed
            // part.
            Log.d(DEBUG_TAG, "Text Changed: " + s);
            if(mTabHeaderListener != null)
                mTabHeaderListener.onSearchTextChanged(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

}
