/*
 * A task screen's header bar holds a title, a back button and a camera button, and it switches
 * between two layouts. In TASK mode both buttons show and the title is built from the store that
 * AppManager has selected. In CAMERA mode the camera button is hidden and the title is a fixed
 * string. A click on the camera button first switches the header to CAMERA mode and then notifies
 * the registered TaskHeaderListener. A click on the back button only notifies the listener.
 */
package com.weltanex.merchandiser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltanex.merchandiser.R;
import com.weltanex.merchandiser.manager.AppManager;
import com.weltanex.merchandiser.model.StoreListData;

import java.util.Locale;

public class TaskHeader extends RelativeLayout {
	private final String DEBUG_TAG = "TaskHeader";
	private ImageButton mCameraButton;
	private ImageButton mBackButton;
	private TextView mTitleView;
	private TaskHeaderListener mHeaderListener;
	/**
	 * Holds the mode that switchHeaderMode last applied, unless setMode has overwritten it without
	 * updating the views.
	 */
	private HeaderMode mMode;


	//================================================= Constructors ===================================================

	public TaskHeader(Context context) {
		super(context);
		init(context);
	}

	public TaskHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TaskHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}




	//=========================================== Public Method ======================================================

	public void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// Inflate a custom view and add it to layout
	    inflater.inflate(R.layout.view_task_header, this);
	    mCameraButton = (ImageButton) findViewById(R.id.task_header_btn_camera);
	    // Both buttons get their own instance of the same listener class, which tells them apart
	    // by view id.
	    mCameraButton.setOnClickListener(new TaskHeaderOnClickListener());
	    
	    mBackButton = (ImageButton) findViewById(R.id.task_header_btn_back);
	    mBackButton.setOnClickListener(new TaskHeaderOnClickListener());

	    mTitleView = (TextView) findViewById(R.id.task_header_title_view);
	    
	    // Every header starts in TASK mode, so AppManager must already have a selected store when
	    // the view is constructed; a null store would throw a NullPointerException when the title
	    // is formatted.
	    switchHeaderMode(HeaderMode.TASK);
	}


	public ImageButton getBackButton() {
		return mBackButton;
	}

    public ImageButton getCameraButton() {
        return mCameraButton;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public void setTitle(String title){
		mTitleView.setText(title);
	}

	public TaskHeaderListener getTaskHeaderListener() {
		return mHeaderListener;
	}

	public void setTaskHeaderListener(TaskHeaderListener headerListener) {
		mHeaderListener = headerListener;
	}

	public HeaderMode getMode() {
		return mMode;
	}

	/**
	 * Only changes the stored field; button visibility and title stay as they were, so use
	 * switchHeaderMode to change what is shown.
	 */
	public void setMode(HeaderMode mode) {
		mMode = mode;
	}


	/**
	 * Sets the mode field, the visibility of both buttons and the title together, so getMode
	 * matches the screen afterwards.
	 */
	public void switchHeaderMode(HeaderMode mode){
		switch (mode) {

			case CAMERA:
				mMode = HeaderMode.CAMERA;
				mBackButton.setVisibility(VISIBLE);
				// INVISIBLE rather than GONE keeps the hidden button's space in the layout.
				mCameraButton.setVisibility(INVISIBLE);
				setTitle(getResources().getString(R.string.CAMERA));
				break;

			case TASK:
				mMode = HeaderMode.TASK;
				mBackButton.setVisibility(VISIBLE);
				mCameraButton.setVisibility(VISIBLE);
				StoreListData store = AppManager.getInstance(getContext()).getSelectedStore();

				// Channel code and store code fill the format's arguments in that order, using the
				// device's default locale.
				String title = String.format(Locale.getDefault(), getContext().getString(R.string.TASK_LIST_FORMAT),
						store.getChannelCode(), store.getStoreCode());

				setTitle(title);
				break;
		}
	}


	//===============================================================================================================
	//==================================== Listener Interface Definition ============================================
	
	public interface TaskHeaderListener {
		public void onCameraPressed();
		public void onBackPressed();
	}

	
	//================================================================================================================
	//=============================================== Inner Classes ==================================================
	
	private class TaskHeaderOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

				case R.id.task_header_btn_camera:
					// The mode is switched before the listener runs, so a listener that calls
					// getMode already sees CAMERA.
					switchHeaderMode(HeaderMode.CAMERA);
					if (mHeaderListener != null) 
						mHeaderListener.onCameraPressed();
					break;

				// Back leaves the mode unchanged; returning to TASK needs an explicit
				// switchHeaderMode(HeaderMode.TASK) call, for example from the listener.
				case R.id.task_header_btn_back:
					if (mHeaderListener != null)
						mHeaderListener.onBackPressed();
					break;
			}
		}
	}


	public enum HeaderMode {
		TASK,
		CAMERA
	}
}
