/*
 * A list row for one OSDListData item, showing question, reason category, answer and a photo
 * button. parseOSDListData fills the texts and loads the photo from local storage or a
 * placeholder. It then colours the texts black when unlocked and gray otherwise, and blue over
 * either when the item has a non-empty answer. A tap on the photo button is passed, with the
 * button and the bound item, to the CellCapturePictureListener set on the row.
 */
package com.weltanex.merchandiser.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltanex.merchandiser.R;
import com.weltanex.merchandiser.fragment.OSDFragment;
import com.weltanex.merchandiser.manager.AppManager;
import com.weltanex.merchandiser.model.ImageDownloadTask;
import com.weltanex.merchandiser.model.OSDListData;

public class OSDCellView extends RelativeLayout {
    private ImageButton mOSDCellPhotoButton;
    private TextView mQuestionTextView;
    private TextView mReasonCategoryTextView;
    private TextView mAnswerTextView;

    private OSDFragment.CellCapturePictureListener mCapturePictureListener;
    private ImageDownloadTask mTask = null;

    /**
     * Set by parseOSDListData, so the click handler reports the item most recently bound to this
     * row; it is null until then.
     */
    private OSDListData mProcessData;

    public OSDCellView(Context context) {
        super(context);
        setupView();
    }

    public ImageButton getOSDCellPhotoButton() {
        return mOSDCellPhotoButton;
    }

    /**
     * A null or empty name shows the btn_photo placeholder. Otherwise the scaled image at the
     * local photo path is shown. If that returns null, the button keeps whatever bitmap it showed
     * before.
     */
    public void loadOSDCellPhoto(String iconName) {
        if (iconName == null || iconName.isEmpty()) {
            Resources resources = getResources();
            Bitmap placeHolder = BitmapFactory.decodeResource(resources, R.drawable.btn_photo);
            mOSDCellPhotoButton.setImageBitmap(placeHolder);
            return;
        }

        String savePath = AppManager.getPhotoLocalPath(getContext(), iconName);
        Bitmap image = AppManager.getScaledImageFromInternal(savePath);
        if (image != null) {
            mOSDCellPhotoButton.setImageBitmap(image);
        }
    }

    public TextView getQuestionTextView() {
        return mQuestionTextView;
    }

    public void setQuestion(String question) {
        mQuestionTextView.setText(question);
    }

    public TextView getReasonCategoryTextView() {
        return mReasonCategoryTextView;
    }

    public void setReasonCategory(String reasonCategory) {
        mReasonCategoryTextView.setText(reasonCategory);
    }

    public TextView getAnswerTextView() {
        return mAnswerTextView;
    }

    public void setAnswer(String answer) {
        mAnswerTextView.setText(answer);
    }

    public OSDFragment.CellCapturePictureListener getCapturePictureListener() {
        return mCapturePictureListener;
    }

    public void setCapturePictureListener(OSDFragment.CellCapturePictureListener capturePictureListener) {
        this.mCapturePictureListener = capturePictureListener;
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_osd_cell, this, true);

        mOSDCellPhotoButton = (ImageButton) findViewById(R.id.osd_cell_photo_button);
        // Clicks on the button go through OSDCellViewOnClickListener, which checks the view id
        // before notifying the listener.
        mOSDCellPhotoButton.setOnClickListener(new OSDCellViewOnClickListener());
        // A focusable child inside a list row stops the row itself from receiving clicks, so the
        // button is made non-focusable.
        mOSDCellPhotoButton.setFocusable(false);

        mQuestionTextView = (TextView) findViewById(R.id.osd_cell_question);
        mReasonCategoryTextView = (TextView) findViewById(R.id.osd_cell_reason_category_view);
        mAnswerTextView = (TextView) findViewById(R.id.osd_cell_answer_view);
    }

    public void parseOSDListData(OSDListData anOSD) {
        this.mProcessData = anOSD;
        setQuestion(anOSD.getQuestion());
        setReasonCategory(anOSD.getReasonCategory());
        setAnswer(anOSD.getAnswer());
        loadOSDCellPhoto(anOSD.getPhotoName());
        // Order matters: unlock sets black or gray first, then didAnswer can overwrite with blue.
        // For example, a locked item with answer "Yes" goes gray and then blue, while a locked
        // item with no answer stays gray.
        unlock(anOSD.isUnlocked());
        // A null or empty answer passes false, which leaves the colours unlock chose.
        didAnswer(anOSD.getAnswer() != null && anOSD.getAnswer().length() > 0);
    }

    public void unlock(boolean unlock) {
        // true gives Black and false gives Gray, applied to all three text views.
        int textColor = unlock ? R.color.Black : R.color.Gray;
        mQuestionTextView.setTextColor(getResources().getColor(textColor));
        mAnswerTextView.setTextColor(getResources().getColor(textColor));
        mReasonCategoryTextView.setTextColor(getResources().getColor(textColor));
    }

    public void didAnswer(boolean answered) {
        // Only the true case sets colours; false leaves the current colours unchanged rather than
        // restoring the lock colours.
        if (answered) {
            mQuestionTextView.setTextColor(getResources().getColor(R.color.DodgerBlue));
            mReasonCategoryTextView.setTextColor(getResources().getColor(R.color.DodgerBlue));
            mAnswerTextView.setTextColor(getResources().getColor(R.color.DodgerBlue));
        }
    }

    private class OSDCellViewOnClickListener implements OnClickListener {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.osd_cell_photo_button) {
                Log.d("OSDCellView", "onClick");
                if (mCapturePictureListener != null) {
                    // The cast holds because this listener is attached only to the ImageButton,
                    // and ImageButton extends ImageView.
                    mCapturePictureListener.onRequestToCapturePicture((ImageView) v, mProcessData);
                }
            }
        }
    }
}
