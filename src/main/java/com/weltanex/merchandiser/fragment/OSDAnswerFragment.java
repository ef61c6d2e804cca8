/*
 * Lets the user edit the answer to one OSD question, using either a list of choices or a text
 * field. On every start, the input type of the first reason picks the mode. A value of 0 or more
 * shows the list through an adapter built once and then refreshed. A value of -1 shows a numeric
 * field and -2 shows a plain-text field. finaliseAnswer reads the current answer from whichever
 * control is active. It writes the answer back to the OSD only when it has changed, tells the
 * listener that editing finished, and then asks the listener to dismiss.
 */
package com.weltanex.merchandiser.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.weltanex.merchandiser.R;
import com.weltanex.merchandiser.adapter.OSDAnswerListAdapter;
import com.weltanex.merchandiser.model.OSDListData;
import com.weltanex.merchandiser.model.OSDReason;

import java.util.ArrayList;

public class OSDAnswerFragment extends Fragment {
    private static final String DEBUG_TAG = "OSDAnswerFragment";
    private Context mContext;
    private OSDListData mProcessingOSD;
    private OSDAnswerListAdapter mListAdapter;
    private OSDAnswerFragmentListener mOSDAnswerFragmentListener;

    private TextView mQuestionTextView;
    private EditText mAnswerEditView;
    private ListView mAnswerListView;

    /**
     * Defaults to 0, which means list mode, until updateOSDAnswerView reads an input type from the
     * first reason.
     */
    private int mInputType = 0;
    private ArrayList<OSDReason> mOSDReasons;

    public OSDAnswerFragment(OSDListData osd, ArrayList<OSDReason> osdReasons) {
        this.mProcessingOSD = osd;
        this.mOSDReasons = osdReasons;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(DEBUG_TAG,"onCreateView");
        View view = inflater.inflate(R.layout.fragment_osd_answer, container, false);
        mContext = getActivity();
        mQuestionTextView = (TextView) view.findViewById(R.id.osd_answer_question_text);
        mAnswerEditView = (EditText) view.findViewById(R.id.osd_answer_input_field);
        mAnswerListView = (ListView) view.findViewById(R.id.osd_answer_list_view);
        mAnswerListView.setOnItemClickListener(new OSDAnswerOnItemClickListener());
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The view is refilled from the stored OSD and reasons on each start, so returning to this
        // fragment shows the OSD's current answer.
        updateOSDAnswerView(mProcessingOSD, mOSDReasons);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setOSDAnswerFragmentListener(OSDAnswerFragmentListener listener) {
        mOSDAnswerFragmentListener = listener;
    }

    private void updateOSDAnswerView(OSDListData osd, ArrayList<OSDReason> osdReasons) {
        Log.d(DEBUG_TAG,"updateOSDAnswerView");
        // With no reasons, nothing is set up: the question text stays unset and both controls keep
        // their layout visibility.
        if (osdReasons.size() <= 0) {
            Log.d(DEBUG_TAG, "OSD Reason Empty");
            return;
        }
        mQuestionTextView.setText(osd.getQuestion());
        OSDReason reason = osdReasons.get(0);
        // Only the first reason sets the mode, even when the list holds several reasons. A
        // negative value other than -1 or -2 changes no visibility.
        mInputType = reason.getInputType();
        if (mInputType >= 0) {
            mAnswerListView.setVisibility(View.VISIBLE);
            mAnswerEditView.setVisibility(View.GONE);
            // The adapter is created once. Later starts reuse it and only pass in the current
            // answer and reasons.
            if (mAnswerListView.getAdapter() == null) {
                mListAdapter = new OSDAnswerListAdapter(mContext, osdReasons);
                mAnswerListView.setAdapter(mListAdapter);
            }
            mListAdapter.updateWithAnswers(osd.getAnswer(), osdReasons);
        } else if (mInputType == -1) {
            mAnswerListView.setVisibility(View.GONE);
            mAnswerEditView.setVisibility(View.VISIBLE);
            mAnswerEditView.setInputType(InputType.TYPE_CLASS_NUMBER);
            mAnswerEditView.setText(osd.getAnswer());
        } else if (mInputType == -2) {
            mAnswerListView.setVisibility(View.GONE);
            mAnswerEditView.setVisibility(View.VISIBLE);
            mAnswerEditView.setInputType(InputType.TYPE_CLASS_TEXT);
            mAnswerEditView.setText(osd.getAnswer());
        }
    }

    private void finaliseAnswer() {
        String answer = null;
        // The same mode test as updateOSDAnswerView decides whether the answer comes from the list
        // adapter or the text field.
        if (mInputType >= 0) {
            answer = mListAdapter.getAnswer();
        } else {
            // getText().toString() always returns a string, so in both text modes the listener is
            // always told.
            answer = mAnswerEditView.getText().toString();
        }
        if (answer != null) {
            // The new answer is written to the OSD only when it differs from the stored one, but
            // the listener below is notified even when it is unchanged.
            if (!mProcessingOSD.getAnswer().equals(answer)) {
                mProcessingOSD.setAnswer(answer);
            }
            if (mOSDAnswerFragmentListener != null) {
                mOSDAnswerFragmentListener.onOSDAnswerDidFinishEdit(mProcessingOSD);
            }
        }
        // Dismissal is requested whether or not an answer was found. When the adapter returns
        // null, this is the only listener call made.
        if (mOSDAnswerFragmentListener != null) {
            mOSDAnswerFragmentListener.requestDismiss();
        }
    }

    private class OSDAnswerOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click is handed straight to the adapter, and finaliseAnswer later reads the
            // answer back from that same adapter.
            mListAdapter.onItemClicked(position, view, parent);
        }
    }

    public interface OSDAnswerFragmentListener {
        void onOSDAnswerDidFinishEdit(OSDListData osd);

        void requestDismiss();
    }
}
