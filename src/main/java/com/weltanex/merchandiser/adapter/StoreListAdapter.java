/*
 * Groups stores by area name into an expandable list, with each group header showing the area name
 * and how many stores it holds. Grouping is rebuilt from scratch by updateDataSet, keyword
 * filtering is delegated to the groups, and every store row is selectable.
 */
package com.weltanex.merchandiser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.weltanex.merchandiser.model.StoreListData;
import com.weltanex.merchandiser.model.StoreListGroup;
import com.weltanex.merchandiser.view.StoreCellView;
import com.weltanex.merchandiser.view.StoreGroupView;

import java.util.ArrayList;

public class StoreListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * Starts empty and is replaced as a whole by updateDataSet, which the constructor calls.
     */
    private ArrayList<StoreListGroup> mStoreGroups = new ArrayList<StoreListGroup>();

    public StoreListAdapter(Context context, ArrayList<StoreListData> stores) {
        mContext = context;
        this.updateDataSet(stores);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return  mStoreGroups.get(groupPosition).getChild(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the group; with hasStableIds false they are not relied on
        // across data changes.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mStoreGroups.get(groupPosition).getChildrenCount();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        StoreCellView cellView;
        // Reuses the recycled cell when there is one; parseStore then overwrites its contents for
        // this store.
        if (convertView != null) {
            cellView = (StoreCellView) convertView;
        }
        else {
            cellView = new StoreCellView(mContext);
        }

        StoreListGroup group = mStoreGroups.get(groupPosition);
        StoreListData store = (StoreListData)group.getChild(childPosition);

        cellView.parseStore(store);

        return cellView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mStoreGroups.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return mStoreGroups.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        StoreGroupView groupView;

        if (convertView != null) {
            groupView = (StoreGroupView) convertView;
        } else {
            groupView = new StoreGroupView(mContext);
        }
        String areaName = mStoreGroups.get(groupPosition).getName();
        // The count comes from getChildrenCount, so the header shows whatever count the group
        // reports, e.g. 3 for an area with three stores.
        int noOfStore = this.getChildrenCount(groupPosition);
        groupView.setAreaName(areaName);
        groupView.setNoOfStore(noOfStore);

        if (isExpanded) {
            groupView.onExpand();
        } else {
            groupView.onCollapse();
        }

        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Helper Function
     */

    public void updateDataSet(ArrayList<StoreListData> stores) {
        // Replaces the groups wholesale; notifyDataSetChanged is not called here.
        mStoreGroups = this.groupStores(stores);
    }

    private ArrayList<StoreListGroup> groupStores(ArrayList<StoreListData> stores) {
        ArrayList<StoreListGroup> storeGroups = new ArrayList<StoreListGroup>();

        // Area names match case-insensitively, and each group keeps the spelling of the first
        // store seen. Example: areas "North", "north", "South" give two groups in first-seen
        // order, "North" with 2 stores and "South" with 1.
        for (StoreListData store : stores) {
            String areaName = store.getAreaName();

            boolean isFound = false;
            for (StoreListGroup group : storeGroups) {
                if (group.getName().equalsIgnoreCase(areaName)) {
                    group.addChild(store);

                    isFound = true;
                    break;
                }
            }

            if (!isFound) {
                ArrayList<StoreListData> newStores = new ArrayList<StoreListData>();
                newStores.add(store);

                StoreListGroup group = new StoreListGroup(areaName, newStores);
                storeGroups.add(group);
            }
        }
        return storeGroups;
    }

    public void updateDisplayWithKeyword(String keyword) {

        // Filtering is delegated to each group; this method does not notify the list itself.
        for (StoreListGroup group : mStoreGroups) {
            group.filterChildrenWithKeyword(keyword);
        }

    }
}
