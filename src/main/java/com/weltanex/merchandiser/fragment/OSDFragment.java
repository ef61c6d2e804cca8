/*
 * Loads today's OSD questions for the selected store and logged-in user on a background task each
 * time the fragment starts, and shows them in an expandable list. Tapping a question fetches the
 * reasons for its reason category and opens a text, single-choice or multiple-choice dialog,
 * chosen by the first reason's input type. A confirmed, changed answer is written into the
 * question object, reported to the adapter, then saved and uploaded through AppManager. Captured
 * photo bytes are turned into a bitmap, stored, previewed in the cell's image view and uploaded.
 * The dialog builders and their OK handlers share mSelectedIndex and mOriginalCheckedItems.
 */
package com.weltanex.merchandiser.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.weltanex.merchandiser.R;
import com.weltanex.merchandiser.adapter.OSDListAdapter;
import com.weltanex.merchandiser.manager.AppManager;
import com.weltanex.merchandiser.manager.DataManager;
import com.weltanex.merchandiser.model.OSDListData;
import com.weltanex.merchandiser.model.OSDReason;
import com.weltanex.merchandiser.model.StoreListData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * mContext is set in onCreateView, which the fragment lifecycle runs before onStart, so loading
 * from onStart can use it.
 */
public class OSDFragment extends TaskFragment {
    private static final String DEBUG_TAG = "OSDFragment";

    private ExpandableListView mOSDListView;
    private OSDListAdapter mOSDListAdapter;
    private Context mContext;

    /**
     * Passed to the adapter only when the adapter is first built, so it must be set before the
     * first load finishes to reach the list cells.
     */
    private CellCapturePictureListener mCellCapturePictureListener;

    /**
     * Holds the preselected single-choice index while the dialog is open, then the index read back
     * when OK is pressed.
     */
    private int mSelectedIndex;
    /**
     * Snapshot of the checked states at the moment the multiple-choice dialog opens, because
     * checkedItems itself changes while the user taps.
     */
    private boolean[] mOriginalCheckedItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_osd, container, false);
        mContext = getActivity();
        mOSDListView = (ExpandableListView) view.findViewById(R.id.osd_list);

        mOSDListView.setOnChildClickListener(new OSDListChildClickListener());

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

        // Reloading on every start refreshes the list whenever the fragment becomes visible again.
        loadOSDTasks();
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

    public interface CellCapturePictureListener {
        void onRequestToCapturePicture(ImageView imageView, OSDListData osdListData);
    }

    public void setCellCapturePictureListener(CellCapturePictureListener listener) {
        this.mCellCapturePictureListener = listener;
    }

    /**
     * Load OSD tasks from database
     */
    public void loadOSDTasks() {
        Log.d(DEBUG_TAG, "loadOSDTasks");
        new AsyncTask<Void, Void, ArrayList<OSDListData>>() {
            @Override
            protected void onPreExecute() {
                // The "load_osd_tasks" tag pairs this progress HUD with the hide calls in
                // onCancelled and onPostExecute.
                AppManager.showProgressHud(mContext, "Loading ..", true, false, null, false, "load_osd_tasks");
                super.onPreExecute();
            }

            @Override
            protected ArrayList<OSDListData> doInBackground(Void... params) {
                StoreListData selectedStore = AppManager.getInstance(mContext).getSelectedStore();
                // With no selected store the task yields null, and onPostExecute leaves the list
                // untouched.
                if (selectedStore == null) {
                    return null;
                }
                int loginUserId = AppManager.getInstance(mContext).getLoginUserId();
                // today's date
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Only questions for the current day are fetched, formatted as year-month-day in
                // the device's default time zone.
                String todayDate = simpleDateFormat.format(new Date());
                ArrayList<OSDListData> osds = DataManager.getInstance(mContext).getOSDQuestions(selectedStore.getStoreCode(), loginUserId, todayDate);
                return osds;
            }

            @Override
            protected void onCancelled() {
                AppManager.hideProgressHud("load_osd_tasks");
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(final ArrayList<OSDListData> osds) {
                AppManager.hideProgressHud("load_osd_tasks");
                if (osds == null) return;
                updateWithOSDs(osds);
            }
        }.execute();
    }

    /**
     * The first call creates the adapter and attaches it to the list view; later calls swap the
     * data into the same adapter, then redraw with an empty keyword.
     */
    public void updateWithOSDs(ArrayList<OSDListData> osds) {
        if (mOSDListAdapter == null) {
            mOSDListAdapter = new OSDListAdapter(mContext, osds);
            mOSDListAdapter.setCellCapturePictureListener(this.mCellCapturePictureListener);
            mOSDListView.setAdapter(mOSDListAdapter);
        } else {
            mOSDListAdapter.updateDataSet(osds);
        }
        filterDataWithKeyword("");

    }

    @Override
    public void filterDataWithKeyword(String keyword) {
        mOSDListAdapter.updateDisplayWithKeyword(keyword);
        mOSDListAdapter.notifyDataSetChanged();
    }

    private class OSDListChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, final View v, int groupPosition, final int childPosition, long id) {
            final OSDListData osd = (OSDListData) mOSDListAdapter.getChild(groupPosition, childPosition);
            // Returning false for a missing child lets the list view handle the click itself.
            if (osd == null) return false;

            Log.d(DEBUG_TAG, "onChildClick, OSD: " + osd);
            new AsyncTask<Void, Void, ArrayList<OSDReason>>() {
                @Override
                protected void onPreExecute() {
                    AppManager.showProgressHud(mContext, "Preparing ...", true, false, null, false, "load_osd_reason");
                    super.onPreExecute();
                }

                @Override
                protected ArrayList<OSDReason> doInBackground(Void... params) {
                    // Reasons are read off the main thread; the dialog is built in onPostExecute,
                    // back on the UI thread.
                    ArrayList<OSDReason> osdReasons = DataManager.getInstance(mContext).getOSDReasonsWithReasonCategory(osd.getReasonCategory());
                    return osdReasons;
                }

                @Override
                protected void onPostExecute(ArrayList<OSDReason> osdReasons) {
                    AppManager.hideProgressHud("load_osd_reason");
                    attachOSDReasonAlertDialog(osd, osdReasons);
                    super.onPostExecute(osdReasons);
                }
            }.execute();
            // Returning true marks the click as handled even though the dialog appears only after
            // the reasons load.
            return true;
        }
    }

    private void attachOSDReasonAlertDialog(final OSDListData osd, final ArrayList<OSDReason> osdReasons) {
        // A category with no reasons, or a null result, opens no dialog at all.
        if (osdReasons == null || osdReasons.size() <= 0) {
            return;
        }

        OSDReason osdReason = osdReasons.get(0);
        // The first reason's input type decides the dialog for the whole list: negative means free
        // text, 1 means single choice, any other value means multiple choice.
        final int inputType = osdReason.getInputType();
        final String answer = osd.getAnswer();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(osd.getQuestion());

        if (inputType < 0) {
            // TEXT / NUMBER input
            createInputViewDialog(osd, answer);
        } else {
            // Splits the stored answer on commas with any surrounding spaces, so "A1 , B2" becomes
            // ["A1", "B2"]; an empty answer gives [""], which matches no code.
            String[] answerCodes = answer.split("\\s*,\\s*");
            int selectedIndex = -1;
            // checkedItems and choices are parallel to osdReasons, so index i refers to the same
            // reason in all three.
            boolean[] checkedItems = new boolean[osdReasons.size()];
            String[] choices = new String[osdReasons.size()];

            if (inputType >= 0) {
                for (int i = 0; i < osdReasons.size(); i++) {
                    osdReason = osdReasons.get(i);
                    choices[i] = "(" + osdReason.getReasonCode() + ")\t\t" + osdReason.getReasonText();

                    // For multiple choice, a reason is checked when its code equals any code in
                    // the stored answer.
                    if (inputType != 1) {
                        checkedItems[i] = false;

                        for (int k = 0; k < answerCodes.length; k++) {
                            String answerCode = answerCodes[k];
                            if (answerCode.equals(osdReason.getReasonCode())) {
                                checkedItems[i] = true;
                                break;
                            }
                        }
                    } else {
                        // For single choice, only the first stored code is compared, and the first
                        // reason that matches it is kept; with no match the index stays -1 and
                        // nothing is preselected.
                        if (selectedIndex == -1) {
                            String answerCode = answerCodes[0];
                            if (answerCode.equals(osdReason.getReasonCode())) {
                                selectedIndex = i;
                            }
                        }
                    }
                }
            }
            // Single selection / Multiple Selection
            if (inputType == 1) {
                createSingleSelectionDialog(osdReasons, osd, choices, selectedIndex);
            } else {
                // The input type is passed as choiceLimit: 0 allows any number of checks, and a
                // positive value caps the number of checks.
                createMultipleSelectionDialog(osdReasons, osd, choices, checkedItems, inputType);
            }
        }
    }

    private void createInputViewDialog(final OSDListData osd, final String previousAnswer) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(osd.getQuestion());

        final EditText answerInputView = new EditText(mContext);
        // A previous answer prefills the field so the user edits it instead of retyping.
        if (previousAnswer != null && previousAnswer.length() > 0) {
            answerInputView.setText(previousAnswer);
        }
        builder.setView(answerInputView);

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String answer = answerInputView.getText().toString();
                // Empty or unchanged text is ignored, so pressing OK without editing saves
                // nothing.
                if (answer != null && answer.length() > 0 && !answer.equals(previousAnswer)) {
                    answerDidChange(osd, answer);
                }
            }
        });
        builder.show();
    }

    private void createSingleSelectionDialog(final ArrayList<OSDReason> osdReasons, final OSDListData osd,
                                            String[] choices, final int previousSelectedIndex) {
        mSelectedIndex = previousSelectedIndex;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(osd.getQuestion());
        // Clicks are not tracked here; the chosen row is read from the dialog's list view when OK
        // is pressed.
        builder.setSingleChoiceItems(choices, mSelectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog alertDialog = (AlertDialog)dialog;
                ListView listView = alertDialog.getListView();
                // getCheckedItemPosition gives -1 when no row is checked.
                mSelectedIndex = listView.getCheckedItemPosition();
                // Saves only a real, new choice: with the previous index 2, picking row 2 again
                // saves nothing.
                if (mSelectedIndex != -1 && mSelectedIndex != previousSelectedIndex) {
                    answerDidChange(osdReasons, osd, mSelectedIndex);
                }
            }
        });
        builder.show();
    }

    private void createMultipleSelectionDialog(final ArrayList<OSDReason> osdReasons, final OSDListData osd,
                                            String[] choices, final boolean[] checkedItems, final int choiceLimit) {
        mOriginalCheckedItems = new boolean[checkedItems.length];
        // Copied before the dialog is shown, so the snapshot keeps the states as they were on
        // opening.
        System.arraycopy(checkedItems, 0, mOriginalCheckedItems, 0, checkedItems.length);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(osd.getQuestion());
        builder.setMultiChoiceItems(choices, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // The count runs after the click has been applied, so only a check can push it
                // past the limit: with a limit of 2 and two rows checked, a third check counts 3 >
                // 2 and is undone in both the array and the list view.
                if (choiceLimit != 0) {
                    int numberOfCheckedItems = getNumberOfCheckedItems(checkedItems);
                    if (numberOfCheckedItems > choiceLimit) {
                        checkedItems[which] = false;
                        AlertDialog alertDialog = (AlertDialog)dialog;
                        ListView listView = alertDialog.getListView();
                        listView.setItemChecked(which, false);
                        Toast.makeText(AppManager.getAppContext(), "Can only choose " + choiceLimit + " options.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // only save when the selection changed
                if (isCheckedItemsChanged(mOriginalCheckedItems, checkedItems)) {
                    answerDidChange(osdReasons, osd, checkedItems);
                }
            }
        });
        builder.show();
    }

    /**
     * Both arrays come from the same checkedItems length, and the scan stops at the first index
     * whose state differs.
     */
    private boolean isCheckedItemsChanged(boolean[] originalArray, boolean[] newArray) {
        for(int i = 0; i < newArray.length; i++) {
            if (originalArray[i] != newArray[i]) {
                return true;
            }
        }
        return false;
    }

    private int getNumberOfCheckedItems(boolean[] checkedItems) {
        int count = 0;
        for (int i = 0; i < checkedItems.length; i++) {
            if (checkedItems[i]) {
                count ++;
            }
        }
        return count;
    }

    // User inputted a text
    private void answerDidChange(OSDListData osd, String answer) {
        // The shared question object is updated first, so the adapter and the upload both see the
        // new answer.
        osd.setAnswer(answer);
        mOSDListAdapter.didAnswerOSD(osd, OSDListData.ANSWER_TYPE.TEXT_OR_NUM);
        // save data and upload it to server
        AppManager.getInstance(mContext).saveAndUploadOSDData(osd);
    }

    // SINGLE selection
    private void answerDidChange(ArrayList<OSDReason> osdReasons, OSDListData osd, int selectedIndex) {
        // selectedIndex indexes osdReasons directly because the choices were built in the same
        // order.
        OSDReason osdReason = osdReasons.get(selectedIndex);
        osd.setAnswer(osdReason.getReasonCode());
        mOSDListAdapter.didAnswerOSD(osd, OSDListData.ANSWER_TYPE.SINGLE);
        // save data and upload it to server
        AppManager.getInstance(mContext).saveAndUploadOSDData(osd);
    }

    // MULTIPLE selection
    private void answerDidChange(ArrayList<OSDReason> osdReasons, OSDListData osd, boolean[] checkedItems) {
        ArrayList<String> reasonCodes = new ArrayList<>();
        for (int i = 0; i < checkedItems.length; i++) {
            if (checkedItems[i]) {
                OSDReason osdReason = osdReasons.get(i);
                reasonCodes.add(osdReason.getReasonCode());
            }
        }
        String[] selectedReasonCodes = reasonCodes.toArray(new String[reasonCodes.size()]);
        // Codes are joined by "," in reason order, the format that is split when a dialog opens;
        // checks [true, false, true] over codes A, B, C give "A,C", and no checks give an empty
        // string.
        String answer = TextUtils.join(",", selectedReasonCodes);
        osd.setAnswer(answer);
        mOSDListAdapter.didAnswerOSD(osd, OSDListData.ANSWER_TYPE.MULTIPLE);
        // save data and upload it to server
        AppManager.getInstance(mContext).saveAndUploadOSDData(osd);
    }

    /**
     * Saves a captured OSD photo, shows its preview and uploads it.
     * @param imageData
     * @param imageView
     * @param osdListData
     */
    public void onCaptureCompleted(final byte[] imageData, final ImageView imageView, final OSDListData osdListData) {
        Log.d(DEBUG_TAG, "onCaptureCompleted");
        // Null image bytes end the method before any background work starts.
        if (imageData == null) return;

        new AsyncTask<Void, Void, Bitmap>() {
            // Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
            // background step has finished.
            String photoName = null;
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = AppManager.getInstance(mContext).prepareBitmap(imageData);
                // Without an image view nothing is saved, and the resulting null bitmap also skips
                // the upload in onPostExecute.
                if (imageView == null) {
                    return null;
                }

                photoName = AppManager.getPhotoNameWithOSD(mContext, osdListData);
                // The photo name is recorded on the question before the upload, so the uploaded
                // data refers to this file.
                osdListData.setPhotoName(photoName);
                String imageFilePath = AppManager.getPhotoLocalPath(mContext, photoName);
                AppManager.saveImageToPath(bitmap, imageFilePath);
                // Keeps a second copy under "photos" in external storage alongside the local file.
                AppManager.saveImageToExternal(mContext, bitmap, "photos", photoName, null);

                // The preview is reloaded from the saved file as a scaled image and is not the
                // full prepared bitmap.
                bitmap = AppManager.getScaledImageFromInternal(imageFilePath);
                return bitmap;
            }//doInBackground

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                    // save photo data and upload it to server
                    AppManager.getInstance(mContext).saveAndUploadPhoto(mContext, photoName, osdListData);
                }
                // The "capture_picture" progress HUD is hidden whether or not a bitmap was
                // produced.
                AppManager.hideProgressHud("capture_picture");
            }
        }.execute();
    }
}
