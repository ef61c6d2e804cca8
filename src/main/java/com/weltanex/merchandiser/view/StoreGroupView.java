/*
 * A group header for stores in one area, inflated from view_store_group, with an area name, a
 * store count and an expand indicator. setNoOfStore formats the count through a string resource.
 * onExpand and onCollapse swap the indicator drawable. The view keeps no expanded state of its
 * own.
 */
package com.weltanex.merchandiser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltanex.merchandiser.R;

import java.util.Locale;

public class StoreGroupView extends RelativeLayout {
    private TextView mAreaNameTextView;
    private TextView mNoOfStoreTextView;
    private ImageView mGroupIndicator;

    public StoreGroupView(Context context) {
        super(context);
        setupView();
    }

    public TextView getAreaNameTextView() {
        return mAreaNameTextView;
    }

    public void setAreaName(String areaName) {
        mAreaNameTextView.setText(areaName);
    }

    public TextView getNoOfStoreTextView() {
        return mNoOfStoreTextView;
    }

    public void setNoOfStore(int storeNo) {
        // STORE_NO_FORMAT must hold one integer specifier such as %d. For storeNo 12 that
        // specifier becomes 12, written in the default locale's digits. A resource with no
        // matching specifier would make String.format throw or ignore the number.
        String msg = String.format(Locale.getDefault(), getResources().getString(R.string.STORE_NO_FORMAT), storeNo);
        mNoOfStoreTextView.setText(msg);
    }

    public ImageView getGroupIndicator() {
        return mGroupIndicator;
    }

    /**
     * Same drawables as OSDGroupView: group_expand when open, group_hide when closed.
     */
    public void onExpand() {
        mGroupIndicator.setImageResource(R.drawable.group_expand);
    }

    public void onCollapse() {
        mGroupIndicator.setImageResource(R.drawable.group_hide);
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children belong to this view and the lookups below
        // find them.
        inflater.inflate(R.layout.view_store_group, this, true);
        mAreaNameTextView = (TextView) findViewById(R.id.store_group_area_name);
        mNoOfStoreTextView = (TextView) findViewById(R.id.store_group_no_text);
        mGroupIndicator = (ImageView) findViewById(R.id.store_group_indicator);
    }
}
