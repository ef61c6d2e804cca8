/*
 * A group header for an expandable list, inflated from view_task_group, with a title and an
 * indicator image. onExpand and onCollapse swap the indicator between the group_expand and
 * group_hide drawables. The view keeps no expanded state, so the caller must call the matching
 * method each time it binds the header.
 */
package com.weltanex.merchandiser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltanex.merchandiser.R;

public class OSDGroupView extends RelativeLayout {
    private TextView mGroupTitleTextView;
    private ImageView mGroupIndicator;

    public OSDGroupView(Context context) {
        super(context);
        setupView();
    }

    public TextView getGroupTitleTextView() {
        return mGroupTitleTextView;
    }

    public void setGroupTitle(String groupTitle) {
        mGroupTitleTextView.setText(groupTitle);
    }

    public ImageView getGroupIndicator() {
        return mGroupIndicator;
    }

    public void onExpand() {
        mGroupIndicator.setImageResource(R.drawable.group_expand);
    }

    public void onCollapse() {
        mGroupIndicator.setImageResource(R.drawable.group_hide);
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflated views become children of this layout, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.view_task_group, this, true);
        mGroupTitleTextView = (TextView) findViewById(R.id.task_group_title);
        mGroupIndicator = (ImageView) findViewById(R.id.task_group_indicator);
    }
}
