/*
 * A list cell showing one answer text, inflated from view_osd_answer_cell. It keeps its own
 * selected flag, shown as a light grey background when selected and a white one otherwise.
 */
package com.weltanex.merchandiser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltanex.merchandiser.R;

public class OSDAnswerCellView extends RelativeLayout {
    private TextView mReasonTextView;
    private boolean mSelected = false;

    public OSDAnswerCellView(Context context) {
        super(context);
        setupView();
    }

    public TextView getAnswerTextView() {
        return mReasonTextView;
    }

    public void setAnswer(String answer) {
        mReasonTextView.setText(answer);
    }

    /**
     * Returns this class's own flag instead of the View's selected state, which setSelected below
     * never changes.
     */
    public boolean isSelected() {
        return mSelected;
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_osd_answer_cell, this, true);
        mReasonTextView = (TextView) findViewById(R.id.osd_answer_cell_text);
    }

    /**
     * Does not call super, so only the background and mSelected change, not the View's selected or
     * drawable state.
     */
    public void setSelected(boolean selected) {
        if (selected) {
            setBackgroundColor(getResources().getColor(R.color.LightGrey));
        } else {
            setBackgroundColor(getResources().getColor(R.color.White));
        }
        this.mSelected = selected;
    }
}
