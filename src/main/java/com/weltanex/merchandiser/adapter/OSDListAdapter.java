/*
 * Groups a flat list of OSD tasks into an expandable list and works out which tasks are unlocked.
 * Tasks with the same filename, start date and end date share a group. Within a group, unlock
 * state is recomputed from the first task onward by following each unlocked task's unlock-task
 * value. didAnswerOSD may reset and re-upload later tasks, then recomputes locks and refreshes the
 * list; locked tasks are reported as not selectable.
 */
package com.weltanex.merchandiser.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.weltanex.merchandiser.fragment.OSDFragment;
import com.weltanex.merchandiser.manager.AppManager;
import com.weltanex.merchandiser.model.OSDListData;
import com.weltanex.merchandiser.model.OSDListGroup;
import com.weltanex.merchandiser.view.OSDCellView;
import com.weltanex.merchandiser.view.OSDGroupView;

import java.util.ArrayList;

public class OSDListAdapter extends BaseExpandableListAdapter {
    private final static String DEBUG_TAG = "OSDListAdapter";

    private Context mContext;
    private ArrayList<OSDListGroup> mOSDGroups = new ArrayList<OSDListGroup>();

    /**
     * Passed to each cell only when the cell is created; recycled cells keep the listener they
     * were given, so it has to be set before cells are first built.
     */
    private OSDFragment.CellCapturePictureListener mCellCapturePictureListener;

    public OSDListAdapter(Context context, ArrayList<OSDListData> osds) {
        mContext = context;
        this.updateDataSet(osds);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return  mOSDGroups.get(groupPosition).getChild(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mOSDGroups.get(groupPosition).getChildrenCount();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        OSDCellView cellView;
        if (convertView != null) {
            cellView = (OSDCellView)convertView;
        }
        else {
            cellView = new OSDCellView(mContext);
            cellView.setCapturePictureListener(mCellCapturePictureListener);
        }

        OSDListGroup group = mOSDGroups.get(groupPosition);
        OSDListData osd = (OSDListData)group.getChild(childPosition);

        cellView.parseOSDListData(osd);

        return cellView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mOSDGroups.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return mOSDGroups.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        OSDGroupView groupView;

        if (convertView != null) {
            groupView = (OSDGroupView) convertView;
        } else {
            groupView = new OSDGroupView(mContext);
        }

        String title = mOSDGroups.get(groupPosition).getName();
        groupView.setGroupTitle(title);

        if (isExpanded) {
            groupView.onExpand();
        } else {
            groupView.onCollapse();
        }

        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift when data is regrouped, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        OSDListData osd = (OSDListData)mOSDGroups.get(groupPosition).getChild(childPosition);

        // Locked tasks report as not selectable, so the list treats their rows as not clickable.
        return osd.isUnlocked();
    }

    /**
     * Set Listener
     */

    public void setCellCapturePictureListener(OSDFragment.CellCapturePictureListener listener) {
        mCellCapturePictureListener = listener;
    }

    /**
     * Helper Function
     */

    public void updateDataSet(ArrayList<OSDListData> osds) {
        // Replaces the groups wholesale; notifyDataSetChanged is not called here.
        mOSDGroups = this.groupTask(osds);
    }

    private ArrayList<OSDListGroup> groupTask(ArrayList<OSDListData> osds) {
        ArrayList<OSDListGroup> taskGroups = new ArrayList<OSDListGroup>();

        // Groups keep first-seen order and children keep input order, which matters because
        // unlocking walks children by index. Each task is matched by a linear search over the
        // groups built so far.
        for (OSDListData osd : osds) {
            String filename  = osd.getFilename();
            String startDate = osd.getStartDate();
            String endDate = osd.getEndDate();

            String taskName = osd.getTaskName();
            String clientName = osd.getClientName();

            boolean isFound = false;
            for (OSDListGroup group : taskGroups) {
                boolean isMatchGroup = group.isMatchGroup(filename, startDate, endDate);

                if (isMatchGroup) {
                    group.addChild(osd);

                    isFound = true;
                    break;
                }
            }

            if (!isFound) {
                ArrayList<OSDListData> newOSDs = new ArrayList<OSDListData>();
                newOSDs.add(osd);

                // A new group takes its client and task name from the first task that opens it;
                // later tasks join it on filename and dates alone.
                OSDListGroup group = new OSDListGroup(filename, clientName, taskName, startDate, endDate, newOSDs);
                taskGroups.add(group);
            }
        }

        // Process children
        for(OSDListGroup group : taskGroups) {
            this.updateOptionUnlockStatusForGroup(group);
        }

        return taskGroups;
    }

    /**
     * Locks every child, unlocks index 0, then walks by index, and each unlocked task's
     * unlock-task value decides what opens next. Example with A, B, C, D: A has "" so B unlocks; B
     * has "Q4" and D's question column is Q4, so D unlocks and C stays locked. C is then skipped
     * because it is locked, and D's own value applies. A null value unlocks nothing after it.
     */
    public void updateOptionUnlockStatusForGroup(OSDListGroup group) {
        ArrayList<OSDListData> osds = group.getChildren();

        // Lock All OSD in list
        for (OSDListData data : osds) {
            data.unlock(false);
        }

        // Task 1 must be unlocked
        for (int i=0; i<osds.size(); i++) {
            OSDListData osd = osds.get(i);

            if (i == 0) {
                osd.unlock(true);
            }

            // Determine the state of following one
            if (osd.isUnlocked()) {
                String unlockTask = osd.getUnlockTask();
                if (unlockTask != null) {
                    // Returning here leaves tasks already unlocked by an earlier jump unlocked.
                    if (unlockTask.equals("-")) {
                        // All following will be locked
                        return;
                    }
                    else if (unlockTask.equals("")) {
                        // Unlock the following task after that
                        if ((i + 1) < osds.size()) {
                            OSDListData nextOSD = osds.get(i + 1);
                            nextOSD.unlock(true);
                        }
                    }
                    else {
                        // Unlock the specific task with question column
                        OSDListData wantedOSD = group.getOSDListDataWithQuestionColumn(unlockTask);

                        // With no task carrying that question column, the next task is unlocked,
                        // the same as for "".
                        if (wantedOSD != null) {
                            wantedOSD.unlock(true);
                        }
                        else {
                            // fallback to the following one
                            if ((i + 1) < osds.size()) {
                                OSDListData nextOSD = osds.get(i + 1);
                                nextOSD.unlock(true);
                            }
                        }
                    }
                }
            }

        }

    }

    public void didAnswerOSD(OSDListData osd, OSDListData.ANSWER_TYPE answerType) {
        OSDListGroup processingGroup = null;
        // osd must be a child of one of the current groups, found through contains, which uses
        // equals; processingGroup is used below as found.
        for (OSDListGroup group : mOSDGroups) {
            ArrayList<OSDListData> children = group.getChildren();

            if (children.contains(osd)) {
                processingGroup = group;
                break;
            }
        }

        // Reset following tasks
        if (answerType == OSDListData.ANSWER_TYPE.SINGLE && osd.isSingleChoiceChanged()) {
            Log.d(DEBUG_TAG, "SHOULD RESET THE BEYOND TASKS");
            ArrayList<OSDListData> beyondTasks = processingGroup.getBeyondTasks(osd);

            for (OSDListData currentOsd : beyondTasks) {
                currentOsd.reset();
                AppManager.getInstance(mContext).saveAndUploadOSDData(currentOsd);
            }

        }

        // Locks are recomputed after any resets so the group's unlock state follows the new
        // answer.
        this.updateOptionUnlockStatusForGroup(processingGroup);

        this.notifyDataSetChanged();
    }

    /**
     * Filtering is delegated to each group; this method does not notify the list itself.
     */
    public void updateDisplayWithKeyword(String keyword) {

        for (OSDListGroup group : mOSDGroups) {
            group.filterChildrenWithKeyword(keyword);
        }

    }

}
