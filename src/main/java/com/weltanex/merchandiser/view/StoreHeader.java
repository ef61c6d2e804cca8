/*
 * A title bar with logout, camera and back buttons that switches between STORE and CAMERA modes.
 * Every constructor calls init, which inflates the layout, wires all three buttons and starts in
 * STORE mode. A camera tap switches to CAMERA mode, sets the CAMERA title and then notifies the
 * listener. A back tap returns to STORE mode with the STORE_LIST title and notifies. Logout only
 * notifies. Mode and title change even when no listener is set.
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

public class StoreHeader extends RelativeLayout {
    private final String DEBUG_TAG = "StoreHeader";
    private TextView mTitleView;
    private ImageButton mLogoutButton;
    private ImageButton mBackButton;
    private ImageButton mCameraButton;

    private StoreHeaderListener mHeaderListener;

    public StoreHeader(Context context) {
        super(context);
        init(context);
    }

    public StoreHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StoreHeader(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context);

    }

    public void init(Context context) {
        // Passing this as the root attaches the inflated views to this header, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_store_header, this);

        mLogoutButton = (ImageButton) findViewById(R.id.store_header_btn_logout);
        // Each button gets its own listener instance, but all share one class that dispatches on
        // the clicked view's id.
        mLogoutButton.setOnClickListener(new StoreHeaderOnClickListener());

        mCameraButton = (ImageButton) findViewById(R.id.store_header_btn_camera);
        mCameraButton.setOnClickListener(new StoreHeaderOnClickListener());

        mBackButton = (ImageButton) findViewById(R.id.store_header_btn_back);
        mBackButton.setOnClickListener(new StoreHeaderOnClickListener());

        mTitleView = (TextView) findViewById(R.id.store_header_title_view);

        // Only button visibility is set here; the title stays as the layout defines it until
        // setTitle or a button tap changes it.
        switchHeaderMode(HeaderMode.STORE);
    }

    public ImageButton getLogoutButton() {
        return mLogoutButton;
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

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public StoreHeaderListener getStoreHeaderListener() {
        return mHeaderListener;
    }

    public void setStoreHeaderListener(StoreHeaderListener headerListener) {
        this.mHeaderListener = headerListener;
    }

    /**
     * Switching on a null mode throws NullPointerException. Each of the two enum values sets all
     * three buttons, so no visibility is left over from the previous mode.
     */
    public void switchHeaderMode(HeaderMode mode) {
        switch (mode) {
            case STORE:
                mLogoutButton.setVisibility(VISIBLE);
                // INVISIBLE rather than GONE, so hidden buttons still occupy their layout space.
                mBackButton.setVisibility(INVISIBLE);
                mCameraButton.setVisibility(VISIBLE);
                break;
            case CAMERA:
                mLogoutButton.setVisibility(INVISIBLE);
                mBackButton.setVisibility(VISIBLE);
                mCameraButton.setVisibility(INVISIBLE);
                break;
        }
    }

    public enum HeaderMode {
        STORE,
        CAMERA
    }

    private class StoreHeaderOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.store_header_btn_logout) {
                if (mHeaderListener != null) {
                    mHeaderListener.onLogoutPressed();
                }
            } else if (id == R.id.store_header_btn_camera) {
                // The header changes its own mode and title before calling the listener, so
                // onCameraPressed already sees CAMERA mode.
                switchHeaderMode(HeaderMode.CAMERA);
                setTitle(getResources().getString(R.string.CAMERA));
                if (mHeaderListener != null) {
                    mHeaderListener.onCameraPressed();
                }
            } else if (id == R.id.store_header_btn_back) {
                // Mirrors the camera branch: STORE mode and the STORE_LIST title are restored
                // before onBackPressed runs.
                switchHeaderMode(HeaderMode.STORE);
                setTitle(getResources().getString(R.string.STORE_LIST));
                if (mHeaderListener != null) {
                    mHeaderListener.onBackPressed();
                }
            }
        }
    }

    /**
     * Callbacks arrive after the header has updated itself, and none is made while the listener is
     * null.
     */
    public interface StoreHeaderListener {
        public void onLogoutPressed();

        public void onCameraPressed();

        public void onBackPressed();
    }

}
