/*
 * Holds one stored answer to a question, keyed by file, client, channel, store, user, date range
 * and question column, together with the SQL text that reads, writes and prunes the osd_data
 * table. An instance is filled from a cursor row, from a JSONObject, or from an OSDListData
 * through load, which also marks it unsynced and stamps both times. getRequestParams turns the
 * same fields into HTTP form parameters. The SQL constants take no instance, so callers bind or
 * format the field values into them.
 */
package com.weltanex.merchandiser.model;

import android.database.Cursor;

import com.loopj.android.http.RequestParams;
import com.weltanex.merchandiser.manager.DataManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class OSDData {

	public static final String TABLE_NAME = "osd_data";
	
	protected static final String COL_FILENAME = "filename";
	protected static final String COL_CLIENT_ID = "client_id";
	protected static final String COL_CHANNEL_CODE = "channel_code";
	protected static final String COL_STORE_CODE = "store_code";
	protected static final String COL_USER_ID = "user_id";
	protected static final String COL_START_DATE = "start_date";
	protected static final String COL_END_DATE = "end_date";
	protected static final String COL_QUESTION_COLUMN = "question_column";
	protected static final String COL_ANSWER = "answer";
	protected static final String COL_SYNC_STATUS = "sync_status";
	protected static final String COL_VISIBLE = "visible";
	protected static final String COL_CREATION_TIME = "creation_time";
	protected static final String COL_LAST_UPDATE_TIME = "last_update_time";
	
	/**
	 * Deletes rows that are at sync status 1 and whose last update is 90 or more days old in local
	 * time. The comparison is between text values, so it orders correctly only because stored
	 * times use the same "yyyy-MM-dd HH:mm:ss" layout that DATETIME returns, which is the layout
	 * load writes.
	 */
	public static final String CLEAR_OUT_DATE_DATA_QUERY = "DELETE FROM " + TABLE_NAME + 
            " WHERE " + COL_LAST_UPDATE_TIME + " <= DATETIME('now', '-90 days', 'localtime') " +
            " AND " + COL_SYNC_STATUS + " = 1";
	
	/**
	 * Selects rows still at sync status 0, the value load assigns to every new or edited answer.
	 */
	public static final String GET_PENDING_QUERY = "SELECT * FROM " + TABLE_NAME +
													" WHERE " + COL_SYNC_STATUS + " = 0";
	
	/**
	 * ?1 to ?13 bind in the listed column order: filename, client id, channel, store, user, start,
	 * end, question column, answer, sync status, visible, creation time, last update time. Whether
	 * an existing row is replaced rather than added depends on the table's uniqueness constraints.
	 */
	public static final String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME + " " +
            "(" + COL_FILENAME + ", " + COL_CLIENT_ID + ", " +
            COL_CHANNEL_CODE + ", " + COL_STORE_CODE + ", " + COL_USER_ID + ", " + 
            		COL_START_DATE + ", " + COL_END_DATE + ", " +
            COL_QUESTION_COLUMN + ", " + COL_ANSWER + ", " + COL_SYNC_STATUS + ", " +
            COL_VISIBLE + ", " + COL_CREATION_TIME + ", " + COL_LAST_UPDATE_TIME + ") " +
            "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13)";
	
	/**
	 * Filled with String.format using eight arguments in the order filename, client id, channel,
	 * store, user id, start date, end date, question column. The two %d slots need integer values;
	 * for example, client 3 and user 7 yield "client_id = 3" and "user_id = 7". String values are
	 * placed inside single quotes as given.
	 */
	public static final String GET_QUERY_FORMAT = "SELECT * FROM " + TABLE_NAME + " " +
			"WHERE " + COL_FILENAME + " = '%s' " + 
			" AND " + COL_CLIENT_ID + " = %d " + 
			" AND " + COL_CHANNEL_CODE + " = '%s' " +
			" AND " + COL_STORE_CODE + " = '%s' " + 
			" AND " + COL_USER_ID + " = %d " + 
			" AND " + COL_START_DATE + " = '%s' " + 
            " AND " + COL_END_DATE + " = '%s' " + 
			" AND " + COL_QUESTION_COLUMN + " = '%s' ";
	
	protected String mFilename = "";
	protected int mClientId = 0;
	protected String mChannelCode = "";
	protected String mStoreCode = "";
	protected int mUserId = 0;
	/**
	 * These placeholder dates and times stay until a parse or load replaces them, and parseInfo
	 * uses them as fallbacks for missing keys.
	 */
	protected String mStartDate = "0000-00-00";
	protected String mEndDate = "0000-00-00";
	protected String mQuestionColumn = "";
	protected String mAnswer = "";
	protected int mSyncStatus = 0;
	protected boolean mVisible = false;
	protected String mCreationTime = "0000-00-00 00:00:00";
	protected String mLastUpdateTime = "0000-00-00 00:00:00";
	
	public 		OSDData() {
		
	}
	public 		OSDData(Cursor data) {
		parseCursor(data);
	}
	public 		OSDData(JSONObject info) {
		parseInfo(info);
	}
	
	public String getFilename() {
		return mFilename;
	}
	public void setFilename(String filename) {
		this.mFilename = filename;
	}
	public int getClientId() {
		return mClientId;
	}
	public void setClientId(int clientId) {
		this.mClientId = clientId;
	}
	public String getChannelCode() {
		return mChannelCode;
	}
	public void setChannelCode(String channelCode) {
		this.mChannelCode = channelCode;
	}
	public String getStoreCode() {
		return mStoreCode;
	}
	public void setStoreCode(String storeCode) {
		this.mStoreCode = storeCode;
	}
	public int getUserId() {
		return mUserId;
	}
	public void setUserId(int userId) {
		this.mUserId = userId;
	}
	public String getStartDate() {
		return mStartDate;
	}
	public void setStartDate(String startDate) {
		this.mStartDate = startDate;
	}
	public String getEndDate() {
		return mEndDate;
	}
	public void setEndDate(String endDate) {
		this.mEndDate = endDate;
	}
	public String getQuestionColumn() {
		return mQuestionColumn;
	}
	public void setQuestionColumn(String questionColumn) {
		this.mQuestionColumn = questionColumn;
	}
	public String getAnswer() {
		return mAnswer;
	}
	public void setAnswer(String answer) {
		this.mAnswer = answer;
	}
	public int getSyncStatus() {
		return mSyncStatus;
	}
	public void setSyncStatus(int syncStatus) {
		this.mSyncStatus = syncStatus;
	}
	public boolean isVisible() {
		return mVisible;
	}
	public void setVisible(boolean visible) {
		this.mVisible = visible;
	}
	public String getCreationTime() {
		return mCreationTime;
	}
	public void setCreationTime(String creationTime) {
		this.mCreationTime = creationTime;
	}
	public String getLastUpdateTime() {
		return mLastUpdateTime;
	}
	public void setLastUpdateTime(String lastUpdateTime) {
		this.mLastUpdateTime = lastUpdateTime;
	}
	
	/**
	 * Each key missing from the JSON falls back to the field's current value, so a fresh object
	 * keeps the defaults above. visible is read as a number: any nonzero value means true, and a
	 * missing key means false.
	 */
	private void parseInfo(JSONObject info) {
		setFilename(info.optString(COL_FILENAME, mFilename));
		setClientId(info.optInt(COL_CLIENT_ID, mClientId));
		setChannelCode(info.optString(COL_CHANNEL_CODE, mChannelCode));
		setStoreCode(info.optString(COL_STORE_CODE, mStoreCode));
		setUserId(info.optInt(COL_USER_ID, mUserId));
		setStartDate(info.optString(COL_START_DATE, mStartDate));
		setEndDate(info.optString(COL_END_DATE, mEndDate));
		setQuestionColumn(info.optString(COL_QUESTION_COLUMN, mQuestionColumn));
		setAnswer(info.optString(COL_ANSWER, mAnswer));
		setSyncStatus(info.optInt(COL_SYNC_STATUS, mSyncStatus));
		setVisible(info.optInt(COL_VISIBLE, 0) != 0);
		setCreationTime(info.optString(COL_CREATION_TIME, mCreationTime));
		setLastUpdateTime(info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
	}
	
	/**
	 * Reads every column by name through DataManager. visible is stored as an integer, and any
	 * nonzero value becomes true.
	 */
	private void parseCursor(Cursor data) {
		setFilename(DataManager.getString(data, COL_FILENAME));
		setClientId(DataManager.getInt(data, COL_CLIENT_ID));
		setChannelCode(DataManager.getString(data, COL_CHANNEL_CODE));
		setStoreCode(DataManager.getString(data, COL_STORE_CODE));
		setUserId(DataManager.getInt(data, COL_USER_ID));
		setStartDate(DataManager.getString(data, COL_START_DATE));
		setEndDate(DataManager.getString(data, COL_END_DATE));
		setQuestionColumn(DataManager.getString(data, COL_QUESTION_COLUMN));
		setAnswer(DataManager.getString(data, COL_ANSWER));
		setSyncStatus(DataManager.getInt(data, COL_SYNC_STATUS));
		setVisible(DataManager.getInt(data, COL_VISIBLE) != 0);
		setCreationTime(DataManager.getString(data, COL_CREATION_TIME));
		setLastUpdateTime(DataManager.getString(data, COL_LAST_UPDATE_TIME));
	}
	
	/**
	 * Sends every field except sync status, which stays local. visible goes out as a Boolean
	 * rather than the 0/1 integer kept in the table.
	 */
	public RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		params.put(COL_FILENAME, mFilename);
		params.put(COL_CLIENT_ID, mClientId);
		params.put(COL_CHANNEL_CODE, mChannelCode);
		params.put(COL_STORE_CODE, mStoreCode);
		params.put(COL_USER_ID, mUserId);
		params.put(COL_START_DATE, mStartDate);
		params.put(COL_END_DATE, mEndDate);
		params.put(COL_QUESTION_COLUMN, mQuestionColumn);
		params.put(COL_ANSWER, mAnswer);
		params.put(COL_VISIBLE, Boolean.valueOf(mVisible));
		params.put(COL_CREATION_TIME, mCreationTime);
		params.put(COL_LAST_UPDATE_TIME, mLastUpdateTime);
		return params;
	}
	
	/**
	 * Copies the answer fields from a list item, then marks the record visible and at sync status
	 * 0 so GET_PENDING_QUERY returns it. Creation time and last update time both get the same
	 * current local time in "yyyy-MM-dd HH:mm:ss" form, which is the layout
	 * CLEAR_OUT_DATE_DATA_QUERY compares against. A later load overwrites the creation time as
	 * well.
	 */
	public void load(OSDListData osd) {
		mFilename = osd.getFilename();
		mClientId = osd.getClientId();
		mChannelCode = osd.getChannelCode();
		mStoreCode = osd.getStoreCode();
		mUserId = osd.getUserId();
		mStartDate = osd.getStartDate();
		mEndDate = osd.getEndDate();
		mQuestionColumn = osd.getQuestionColumn();
		mAnswer = osd.getAnswer();
		
		mVisible = true;
		mSyncStatus = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");													
		String datetimeStr = sdf.format(new Date());
		mCreationTime = datetimeStr;
		mLastUpdateTime = datetimeStr;
	}
}
