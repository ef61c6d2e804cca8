/*
 * Represents one question row read from a database view, extending OSDQuestion with the client,
 * user, store, answer, input type, photo and task values shown in a list. setAnswer derives
 * mUnlockTask from the option-unlock JSON that setOptionUnlock parses into mUnlockOptionMap, so
 * the input type and that map must be set before the answer; parseCursor and parseInfo both keep
 * that order. writeToParcel and the Parcel constructor share one field order for passing instances
 * between components, and isMatchKeyword serves text search.
 */
package com.weltanex.merchandiser.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltanex.merchandiser.manager.DataManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OSDListData extends OSDQuestion implements Parcelable {
	
	public static final String VIEW_NAME = "osd_question_view";
	
	protected static final String COL_CLIENT_ID = "client_id";
	protected static final String COL_CLIENT_NAME = "client_name";
	protected static final String COL_USER_ID = "user_id";
	protected static final String COL_CHANNEL_CODE = "channel_code";
	protected static final String COL_STORE_CODE = "store_code";
	protected static final String COL_ANSWER = "answer";
	protected static final String COL_INPUT_TYPE = "input_type";
	protected static final String COL_PHOTO_NAME = "photo_name";
	protected static final String COL_TASK_NAME = "task_name";
	
	/**
	 * Takes the user id (%d), a date compared as start_date <= value, a date compared as end_date
	 * >= value, then the store code. Passing the same day for both dates keeps visible questions
	 * whose range covers that day. Rows come sorted by start date, then filename, then question
	 * column.
	 */
	public static final String GET_QUERY_FORMAT = "SELECT * FROM " + VIEW_NAME + 
            " WHERE " + "visible" + " = 1" + 
            " AND " + COL_USER_ID + " = %d" +
            " AND " + "start_date" + " <= '%s'" + 
            " AND " + "end_date" + ">= '%s'" +
            " AND " + COL_STORE_CODE + " = '%s'" + 
            " ORDER BY " + "start_date" + ", " +
        					"filename" + ", " +
        					 "question_column" + " ASC";
	
	protected int mClientId = 1;
	protected String mClientName = "";
	protected int mUserId = 0;
	protected String mChannelCode = "";
	protected String mStoreCode = "";
	protected String mAnswer = "";
	protected int mInputType = 0;
	protected String mPhotoName = "";
	protected String mTaskName = "";
	protected boolean mUnlocked = false;
	protected boolean mSingleChoiceChanged = false;
	/**
	 * null means no answer is set, "" means an answer that unlocks nothing, and any other value is
	 * the mUnlockOptionMap entry for the chosen answer.
	 */
	protected String mUnlockTask = null;

	protected JSONObject mUnlockOptionMap;
	
	public 		OSDListData() {
		super();
	}
	public 		OSDListData(Cursor data) {
		parseCursor(data);
	}
	public 		OSDListData(HashMap<String, String> info) {
		parseInfo(info);
	}
	
	@Override
	public int getClientId() {
		return mClientId;
	}
	@Override
	public void setClientId(int clientId) {
		mClientId = clientId;
	}
	
	public int getUserId() {
		return mUserId;
	}
	public void setUserId(int userId) {
		mUserId = userId;
	}
	
	public String getClientName() {
		return mClientName;
	}
	public void setClientName(String clientName) {
		mClientName = clientName;
	}

	public String getChannelCode() {
		return mChannelCode;
	}
	public void setChannelCode(String channelCode) {
		mChannelCode = channelCode;
	}

	public String getStoreCode() {
		return mStoreCode;
	}
	public void setStoreCode(String storeCode) {
		mStoreCode = storeCode;
	}
	
	public String getAnswer() {
		return mAnswer;
	}
	/**
	 * An empty or null answer only clears mUnlockTask and leaves mAnswer as it was; reset is what
	 * clears both. Input type 0 or any type above 1 skips the lookup, and otherwise the answer
	 * must equal a key exactly, with case counting. For example, with option unlock {"Yes":"T2"}
	 * and no prior answer, "Yes" sets mUnlockTask to "T2" and mSingleChoiceChanged to true, while
	 * "No" sets mUnlockTask to "".
	 */
	public void setAnswer(String answer) {
        if (answer == null || answer.length() == 0) {
            mUnlockTask = null;
            return;
        }

		mAnswer = answer;
		if (mInputType == 0 || mInputType > 1) {
			mUnlockTask = "";
			return;	
		}
		
		if (mUnlockOptionMap == null) {
            mUnlockTask = "";
            return;
		}
		
        Iterator<String> iter = mUnlockOptionMap.keys();
        boolean isFound = false;
        
		while (iter.hasNext()) {
            String key = iter.next();
            if (!key.equals(answer))
               continue;

            isFound = true;
            // The flag is raised only when the previous state was null, that is on the first
            // answer after an empty one or after reset. Only setSingleChoiceChanged lowers it.
            if (mUnlockTask == null) mSingleChoiceChanged = true;

            mUnlockTask = mUnlockOptionMap.optString(key, "");
            break;
        }
        
        if (!isFound) {
            mUnlockTask = "";   
        }
	}
	
	public int getInputType() {
		return mInputType;
	}
	public void setInputType(int inputType) {
		mInputType = inputType;
	}
	
	public String getPhotoName() {
		return mPhotoName;
	}
	
	@Override
	public void setOptionUnlock(String optionUnlock) {
		super.setOptionUnlock(optionUnlock);
		if (optionUnlock == null || optionUnlock.length() == 0) {
		} else {
			try {
				mUnlockOptionMap = new JSONObject(optionUnlock);	
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public void unlock(boolean unlocked) {
		mUnlocked = unlocked;
	}
	
	public boolean isUnlocked() {
		return mUnlocked;
	}
	
	public void setPhotoName(String photoFilename) {
		mPhotoName = photoFilename;
	}
	
	public String getUnlockTask() {
		return mUnlockTask;
	}
	
	public String getTaskName() {
		return mTaskName;
	}
	
	public void setTaskName(String taskName) {
		mTaskName = taskName;
	}
	
	public boolean isSingleChoiceChanged() {
		return mSingleChoiceChanged;
	}
	
	public void setSingleChoiceChanged(boolean changed) {
		mSingleChoiceChanged = changed;
	}

	public void reset() {
		mAnswer = "";
		mUnlockTask = null;
	}
	
	@Override
	protected void parseInfo(HashMap<String, String> info) {
		super.parseInfo(info);
		setClientId(Integer.parseInt(info.get(COL_CLIENT_ID)));
		setClientName(info.get(COL_CLIENT_NAME));
		setUserId(Integer.parseInt(info.get(COL_USER_ID)));
		setChannelCode(info.get(COL_CHANNEL_CODE));
		setStoreCode(info.get(COL_STORE_CODE));
		setInputType(Integer.parseInt(info.get(COL_INPUT_TYPE)));
		setAnswer(info.get(COL_ANSWER));
		setPhotoName(info.get(COL_PHOTO_NAME));
		setTaskName(info.get(COL_TASK_NAME));
	}
	
	@Override
	protected void parseCursor(Cursor data) {
		super.parseCursor(data);
		setClientId(DataManager.getInt(data, COL_CLIENT_ID));
		setClientName(DataManager.getString(data, COL_CLIENT_NAME));
		setChannelCode(DataManager.getString(data, COL_CHANNEL_CODE));
		setUserId(DataManager.getInt(data, COL_USER_ID));
		setStoreCode(DataManager.getString(data, COL_STORE_CODE));
		setInputType(DataManager.getInt(data, COL_INPUT_TYPE));
		setAnswer(DataManager.getString(data, COL_ANSWER));
		setPhotoName(DataManager.getString(data, COL_PHOTO_NAME));
		setTaskName(DataManager.getString(data, COL_TASK_NAME));
	}
	
	/**
	 * Does a case-insensitive substring search over client name, store code, channel code,
	 * question, reason category and task name, checked in that order, and returns true on the
	 * first hit. An empty keyword matches because every string contains it.
	 */
	public boolean isMatchKeyword(String keyword) {
		keyword = keyword.toLowerCase(Locale.getDefault());
		if (mClientName.toLowerCase(Locale.getDefault()).contains(keyword)) {
			return true;
		}
		if (mStoreCode.toLowerCase(Locale.getDefault()).contains(keyword)) {
			return true;
		}
		if (mChannelCode.toLowerCase(Locale.getDefault()).contains(keyword)) {
			return true;
		}
		if (mQuestion.toLowerCase(Locale.getDefault()).contains(keyword)) {
			return true;
		}
		if (mReasonCategory.toLowerCase(Locale.getDefault()).contains(keyword)) {
			return true;
		}
		if (mTaskName.toLowerCase(Locale.getDefault()).contains(keyword)) {
			return true;
		}
		return false;
	}

	//////////////////////////////////////////////////////////////////////////
	// Function to make this class implements Parcelable
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mFilename);
		dest.writeString(mStartDate);
		dest.writeString(mEndDate);
		dest.writeString(mQuestionColumn);
		dest.writeString(mQuestion);
		dest.writeString(mReasonCategory);
		dest.writeString(mOptionUnlock);
		
		dest.writeByte((byte) (mAdminOnly ? 1 : 0)); 				
		dest.writeByte((byte) (mVisible ? 1 : 0));	
		dest.writeString(mCreationTime);
		dest.writeString(mLastUpdateTime);
		
		dest.writeInt(mClientId);
		dest.writeString(mClientName);
		dest.writeInt(mUserId);
		dest.writeString(mChannelCode);
		dest.writeString(mStoreCode);
		dest.writeString(mAnswer);
		dest.writeInt(mInputType);
		dest.writeString(mPhotoName);
		dest.writeString(mTaskName);
		dest.writeByte((byte) (mUnlocked ? 1 : 0));
		dest.writeString(mUnlockTask);
	}
	
	public OSDListData(Parcel in) {
		mFilename = in.readString();
		mStartDate = in.readString();
		mEndDate = in.readString();
		mQuestionColumn = in.readString();
		mQuestion = in.readString();
		mReasonCategory = in.readString();
		// Going through setOptionUnlock rebuilds mUnlockOptionMap from the JSON text. mAnswer
		// below is assigned directly rather than through setAnswer, so mUnlockTask is restored
		// from the parcel instead of recomputed, and mSingleChoiceChanged starts false.
		setOptionUnlock(in.readString());
		mAdminOnly = (in.readByte() == 1);
		mVisible = (in.readByte() == 1);
		mCreationTime = in.readString();
		mLastUpdateTime = in.readString();
		
		mClientId = in.readInt();
		mClientName = in.readString();
		mUserId = in.readInt();
		mChannelCode = in.readString();
		mStoreCode = in.readString();
		mAnswer = in.readString();
		mInputType = in.readInt();
		mPhotoName = in.readString();
		mTaskName = in.readString();
		mUnlocked = (in.readByte() == 1);
		mUnlockTask = in.readString();
	}
	
	public static final Parcelable.Creator<OSDListData> CREATOR = new Creator<OSDListData>() {

        @Override
        public OSDListData createFromParcel(Parcel in) {
        	return new OSDListData(in);
        }

        @Override
        public OSDListData[] newArray(int size) {
        	return new OSDListData[size];
        }
    };
	
    public enum ANSWER_TYPE { 
    	TEXT_OR_NUM,
    	SINGLE,
    	MULTIPLE,
    };
}
