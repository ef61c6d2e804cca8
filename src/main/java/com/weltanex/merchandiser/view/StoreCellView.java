/*
 * A list row for one store, showing a channel logo, store code, address, phone and last store
 * time. parseStore fills every field from a StoreListData. The logo is loaded through an
 * ImageDownloadTask, given the image view, a local path and an online path both derived from the
 * channel code. The text fields are set directly.
 */
package com.weltanex.merchandiser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltanex.merchandiser.R;
import com.weltanex.merchandiser.manager.AppManager;
import com.weltanex.merchandiser.manager.NetworkManager;
import com.weltanex.merchandiser.model.ImageDownloadTask;
import com.weltanex.merchandiser.model.StoreListData;

public class StoreCellView extends RelativeLayout {
    private ImageView mChannelImageView;
    private TextView mStoreCodeTextView;
    private TextView mAddressTextView;
    private TextView mPhoneTextView;
    private TextView mLastStoreTimeTextView;

    /**
     * Holds the latest logo request for this row, so a rebind can cancel it before starting
     * another.
     */
    private ImageDownloadTask mTask = null;

    public StoreCellView(Context context) {
        super(context);
        setupView();
    }

    public ImageView getChannelImageView() {
        return mChannelImageView;
    }

    public void loadChannelImage(String channelCode) {
        // Any earlier request for this row is cancelled before mTask is replaced, so a row rebound
        // to another store does not keep its old task running alongside the new one.
        if (mTask != null) {
            mTask.cancel(true);
        }

        // Both paths come from the same channel code, so stores sharing a channel share one local
        // logo path.
        String savePath = AppManager.getChannelLocalPath(getContext(), channelCode);
        String downloadPath = NetworkManager.getChannelLogoOnlinePath(channelCode);
        this.mTask = new ImageDownloadTask(mChannelImageView, savePath, downloadPath, savePath);
        // The task is started from here, so each loadChannelImage call starts one download task.
        this.mTask.execute();
    }

    public TextView getStoreCodeTextView() {
        return mStoreCodeTextView;
    }

    public void setStoreCode(String storeCode) {
        mStoreCodeTextView.setText(storeCode);
    }

    public TextView getAddressTextView() {
        return mAddressTextView;
    }

    public void setAddress(String address) {
        mAddressTextView.setText(address);
    }

    public TextView getPhoneTextView() {
        return mPhoneTextView;
    }

    public void setPhone(String phone) {
        mPhoneTextView.setText(phone);
    }

    public TextView getLastStoreTimeTextView() {
        return mLastStoreTimeTextView;
    }

    public void setLastStoreTime(String time) {
        mLastStoreTimeTextView.setText(time);
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_store_cell, this, true);
        mChannelImageView = (ImageView) findViewById(R.id.store_cell_channel_logo);
        mStoreCodeTextView = (TextView) findViewById(R.id.store_cell_store_code);
        mAddressTextView = (TextView) findViewById(R.id.store_cell_address_text);
        mPhoneTextView = (TextView) findViewById(R.id.store_cell_phone_text);
        mLastStoreTimeTextView = (TextView) findViewById(R.id.store_cell_last_store_time_text);
    }

    public void parseStore(StoreListData aStore) {
        // The logo request is started first; the text setters after it do not wait for the task.
        loadChannelImage(aStore.getChannelCode());
        setStoreCode(aStore.getStoreCode());
        setAddress(aStore.getAddress());
        setPhone(aStore.getPhone());
        setLastStoreTime(aStore.getLastStoreTime());
    }
}
