/*
 * Lists OSD reasons as selectable cells and keeps the chosen reason codes as a list of strings,
 * read and written as one comma-joined answer. updateWithAnswers must run before the list is
 * drawn, because it is the only place that creates mAnswers and getView reads it.
 */
package com.weltanex.merchandiser.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.weltanex.merchandiser.model.OSDReason;
import com.weltanex.merchandiser.view.OSDAnswerCellView;

import java.util.ArrayList;
import java.util.Arrays;

public class OSDAnswerListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<OSDReason> mOSDReasons;

    /**
     * Reason codes currently chosen; a cell shows as selected when its reason code equals any
     * entry here.
     */
    private ArrayList<String> mAnswers;

    public OSDAnswerListAdapter(Context context, ArrayList<OSDReason> osdReasons) {
        mContext = context;
        mOSDReasons = osdReasons;
    }

    @Override
    public int getCount() {
        return mOSDReasons.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mOSDReasons.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OSDAnswerCellView cellView;

        if (convertView == null) {
            cellView = new OSDAnswerCellView(mContext);
        }
        else {
            cellView = (OSDAnswerCellView)convertView;
        }

        OSDReason osdReason = mOSDReasons.get(position);
        if (osdReason != null) {
            cellView.setAnswer(osdReason.getReasonText());
        }

        // Selection is reset first because recycled cells keep their previous selected state.
        cellView.setSelected(false);
        for (int i = 0; i < mAnswers.size(); i++) {
            String answer = mAnswers.get(i);
            if (answer.equals(osdReason.getReasonCode())) {
                cellView.setSelected(true);
                break;
            }
        }

        return cellView;
    }

    public String getAnswer() {
        // Joins the codes with "," and no spaces, e.g. ["A", "B"] gives "A,B".
        return TextUtils.join(",", mAnswers);
    }

    public void updateWithAnswers(String answer, ArrayList<OSDReason> osdReasons) {
        mOSDReasons = osdReasons;
        // Splits on commas and trims the spaces around them. For example, "A , B" gives ["A",
        // "B"], and an empty string gives no entry.
        mAnswers = new ArrayList<String>(Arrays.asList(answer.split("\\s*,\\s*")));
        // Drops empty entries; e.g. "A,,B" splits to ["A", "", "B"] and becomes ["A", "B"].
        mAnswers.removeAll(Arrays.asList(""));
        this.notifyDataSetChanged();
    }


    public void onItemClicked(int position, View convertView, ViewGroup parent) {
        // getView is called here to get a cell whose selected state reflects mAnswers, and that
        // state drives the toggle below.
        OSDAnswerCellView cellView = (OSDAnswerCellView)this.getView(position, convertView, parent);
        OSDReason osdReason = mOSDReasons.get(position);
        // Toggle: a selected answer gets removed, an unselected one gets added
        if (cellView.isSelected()) {
            // remove(Object) takes out only the first matching code.
            mAnswers.remove(osdReason.getReasonCode());
        } else {
            mAnswers.add(osdReason.getReasonCode());
        }

        this.notifyDataSetChanged();
    }

}
