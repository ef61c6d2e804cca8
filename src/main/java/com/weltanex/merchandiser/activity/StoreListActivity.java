/*
 * Lists the logged-in user's stores for today's date from DataManager, narrowed by the search
 * box's text. Data reloads on every resume, and whenever a local INTENT_GET_UPDATE broadcast
 * arrives while the screen is resumed. An INTENT_FORCE_LOGOUT broadcast, a force-logout result
 * from TaskActivity, or the header's logout button each return to LoginActivity and finish this
 * screen. Tapping a store records it as AppManager's selected store and starts TaskActivity for a
 * result. The header's camera button lays a CameraFragment over the list on the back stack, and
 * back removes it again.
 */
package com.weltanex.merchandiser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.weltanex.merchandiser.R;
import com.weltanex.merchandiser.adapter.StoreListAdapter;
import com.weltanex.merchandiser.fragment.CameraFragment;
import com.weltanex.merchandiser.manager.AppManager;
import com.weltanex.merchandiser.manager.DataManager;
import com.weltanex.merchandiser.model.StoreListData;
import com.weltanex.merchandiser.view.StoreHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Today's stores of the logged-in user, grouped by area. A tap opens the store's tasks; the header
 * logs out or shows the camera screen.
 */
public class StoreListActivity extends NoActionBarAndPortraitActivity {
    /**
     * onActivityResult checks only the result code, not this request code.
     */
    private static final int STORE_TASK_REQUEST_CODE = 1;

    private StoreHeader mStoreHeader;
    private StoreListAdapter mStoreListAdapter;
    /**
     * Non-null while the camera fragment is shown; onBackPressed and removeCameraFragment decide
     * what to do from it.
     */
    private CameraFragment mCameraFragment = null;
    /**
     * Kept so that a reload after a sync or resume reapplies the same filter.
     */
    private String mKeyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);

        mStoreHeader = (StoreHeader) findViewById(R.id.store_header);
        mStoreHeader.setStoreHeaderListener(new CustomStoreHeaderListener());

        // Starts empty; rows first arrive in loadStores on the first onResume.
        mStoreListAdapter = new StoreListAdapter(this, new ArrayList<StoreListData>());
        ExpandableListView storeListView = (ExpandableListView) findViewById(R.id.store_list);
        storeListView.setAdapter(mStoreListAdapter);
        storeListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                openStore((StoreListData) mStoreListAdapter.getChild(groupPosition, childPosition));
                // Returning true marks the click as handled.
                return true;
            }
        });

        ((EditText) findViewById(R.id.store_list_search_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke, applying the keyword to the data set last given by
                // updateDataSet.
                mKeyword = s.toString();
                mStoreListAdapter.updateDisplayWithKeyword(mKeyword);
                mStoreListAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.INTENT_GET_UPDATE));
        intentFilter.addAction(getString(R.string.INTENT_FORCE_LOGOUT));
        // The receiver is registered only between onResume and onPause, so broadcasts sent while
        // TaskActivity covers this screen are not heard here; that case comes back as a result
        // instead.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
        // Reloading on each resume shows data that was synced while another screen was on top.
        loadStores();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action must be INTENT_GET_UPDATE, since only these two are in the filter.
            if (getString(R.string.INTENT_FORCE_LOGOUT).equals(intent.getAction())) {
                backToLogin();
            } else {
                loadStores();
            }
        }
    };

    private void loadStores() {
        // Today as yyyy-MM-dd in the default time zone; DataManager returns only stores whose runs
        // cover this date.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int loginUserId = AppManager.getInstance(this).getLoginUserId();
        mStoreListAdapter.updateDataSet(DataManager.getInstance(this).getStores(loginUserId, today));
        // The keyword is reapplied after each new data set; otherwise a reload would show
        // unfiltered rows while the search box still holds text.
        mStoreListAdapter.updateDisplayWithKeyword(mKeyword);
        mStoreListAdapter.notifyDataSetChanged();
    }

    private void openStore(StoreListData store) {
        // The store is set before TaskActivity starts; the tests show TaskActivity clearing it
        // again when back ends with STORE_TASK_RESULT_CODE_DONE.
        AppManager.getInstance(this).updateSelectedStore(store);
        Intent intent = new Intent(this, TaskActivity.class);
        intent.putExtra(TaskActivity.SELECTED_STORE, store);
        startActivityForResult(intent, STORE_TASK_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the force-logout result acts here; DONE or any other result keeps this screen open.
        if (resultCode == TaskActivity.STORE_TASK_RESULT_CODE_ON_FORCE_LOGOUT) {
            backToLogin();
        }
    }

    private void backToLogin() {
        // Starts a fresh login screen and finishes this one, so back from login does not return to
        // the list.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Without the camera fragment, back leaves as usual; with it, the header returns to store
        // mode and only the fragment is popped.
        if (mCameraFragment == null) {
            super.onBackPressed();
            return;
        }
        mStoreHeader.switchHeaderMode(StoreHeader.HeaderMode.STORE);
        mStoreHeader.setTitle(getString(R.string.STORE_LIST));
        removeCameraFragment();
    }

    private void removeCameraFragment() {
        if (mCameraFragment == null) {
            return;
        }
        // Pops the add transaction made in onCameraPressed, the only transaction this screen puts
        // on the back stack.
        getSupportFragmentManager().popBackStack();
        mCameraFragment = null;
    }

    private class CustomStoreHeaderListener implements StoreHeader.StoreHeaderListener {
        @Override
        public void onLogoutPressed() {
            // Logging out clears the access token, as ScreensTest checks, before the login screen
            // opens.
            AppManager.getInstance(StoreListActivity.this).logout();
            backToLogin();
        }

        @Override
        public void onCameraPressed() {
            mCameraFragment = new CameraFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Fades in on entering and out when popped; the two zeros give no animation for exit
            // and pop-enter.
            ft.setCustomAnimations(R.anim.fadein, 0, 0, R.anim.fadeout);
            ft.add(R.id.store_list_main_frame, mCameraFragment);
            ft.addToBackStack(null);
            ft.commit();
        }

        /**
         * Only pops the fragment; unlike the activity's onBackPressed, it does not reset the
         * header's mode or title here.
         */
        @Override
        public void onBackPressed() {
            removeCameraFragment();
        }
    }
}
