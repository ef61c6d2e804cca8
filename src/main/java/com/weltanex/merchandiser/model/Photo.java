/*
 * Records one captured photo together with the store, user and question it belongs to, plus a sync
 * status. A photo is built either by load, which fills it from the current store, user and
 * question at capture time, or by the Cursor and JSON constructors, which restore a saved one.
 * SAVE_QUERY stores it locally, and getRequestParams turns it into form parameters for an HTTP
 * request. The sync_status column splits rows the pending query returns (0) from rows the 90-day
 * queries may touch (1). Timestamps are written as local-time text so they compare correctly with
 * SQLite's localtime dates.
 */
package com.weltanex.merchandiser.model;

import android.database.Cursor;

import com.loopj.android.http.RequestParams;
import com.weltanex.merchandiser.R;
import com.weltanex.merchandiser.manager.AppManager;
import com.weltanex.merchandiser.manager.DataManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Photo {

	public final static String TABLE_NAME = "photo";
	/**
	 * Thirteen placeholders, bound in column-list order. INSERT OR REPLACE overwrites a row that
	 * clashes with a unique constraint instead of failing.
	 */
	public final static String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME +
			" (photo_name, channel_code, store_code, client_id, user_id," +
			" filename, start_date, end_date, question_column, admin_only," +
			" sync_status, creation_time, last_update_time) " +
			"VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13)";

	/**
	 * Selects every row whose sync_status is still 0, whatever its age.
	 */
	public final static String GET_PENDING_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE sync_status = 0";

	/**
	 * SQLite compares last_update_time as text against DATETIME(...), which yields the form
	 * yyyy-MM-dd HH:mm:ss, the same form load writes, so text order matches time order. A row with
	 * sync_status 1 updated 91 days ago matches. A row updated 89 days ago does not, and neither
	 * does any row with sync_status 0.
	 */
	public final static String GET_OUT_DATE_DATA_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE last_update_time <= DATETIME('now', '-90 days', 'localtime') "
			+ " AND sync_status = 1";


	/**
	 * Uses the same conditions as GET_OUT_DATE_DATA_QUERY. That query lists exactly the rows this
	 * one removes, provided no row changes between the two calls.
	 */
	public static final String CLEAR_OUT_DATE_DATA_QUERY = "DELETE FROM " + TABLE_NAME + " WHERE last_update_time <= DATETIME('now', '-90 days', 'localtime') "
			+ " AND sync_status = 1";

	// ---------------------------------------------------------------------------------------------
	// COLUMN FIELDS
	// ---------------------------------------------------------------------------------------------
	protected final static String COL_PHOTO_NAME = "photo_name";
	protected final static String COL_CHANNEL_CODE = "channel_code";
	protected final static String COL_STORE_CODE = "store_code";
	protected final static String COL_CLIENT_ID = "client_id";
	protected final static String COL_USER_ID = "user_id";
	protected final static String COL_FILENAME = "filename";
	protected final static String COL_START_DATE = "start_date";
	protected final static String COL_END_DATE = "end_date";
	protected final static String COL_QUESTION_COLUMN = "question_column";
	protected final static String COL_ADMIN_ONLY = "admin_only";
	protected final static String COL_SYNC_STATUS = "sync_status";
	protected final static String COL_CREATION_TIME = "creation_time";
	protected final static String COL_LAST_UPDATE_TIME = "last_update_time";

	// ---------------------------------------------------------------------------------------------
	// VARIABLE FIELDS
	// ---------------------------------------------------------------------------------------------
	protected String mPhotoName = "";
	protected String mChannelCode = "";
	protected String mStoreCode = "";
	/**
	 * Client id defaults to 1 here, unlike the other models, and load resets it to 1 when no
	 * question is given.
	 */
	protected int mClientId = 1;
	protected int mUserId = 0;
	protected String mFilename = "";
	protected String mStartDate = "";
	protected String mEndDate = "";
	protected String mQuestionColumn = "";
	protected boolean mAdminOnly = true;
	/**
	 * A value of 0 marks a row the pending query returns. load leaves this field untouched.
	 */
	protected int mSyncStatus = 0;
	protected String mCreationTime = "0000-00-00 00:00:00";
	protected String mLastUpdateTime = "0000-00-00 00:00:00";

	public Photo() {

	}

	public Photo(Cursor cursor) {
		this.parseCursor(cursor);
	}

	public Photo(JSONObject info) {
		this.parseInfo(info);
	}

	public String getPhotoName() {
		return mPhotoName;
	}

	public void setPhotoName(String photoName) {
		this.mPhotoName = photoName;
	}

	public int getClientId() {
		return mClientId;
	}

	public void setClientId(int clientId) {
		this.mClientId = clientId;
	}

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int userId) {
		this.mUserId = userId;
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

	public String getFilename() {
		return mFilename;
	}

	public void setFilename(String filename) {
		this.mFilename = filename;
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

	public boolean isAdminOnly() {
		return mAdminOnly;
	}

	public void setAdminOnly(boolean adminOnly) {
		this.mAdminOnly = adminOnly;
	}

	public int getSyncStatus() {
		return mSyncStatus;
	}

	public void setSyncStatus(int syncStatus) {
		this.mSyncStatus = syncStatus;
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
	 * A missing key keeps the current field value. admin_only instead falls back to the literal 1,
	 * so it becomes true when absent.
	 */
	private void parseInfo(JSONObject info) {
		this.setPhotoName(info.optString(COL_PHOTO_NAME, this.mPhotoName));
		this.setChannelCode(info.optString(COL_CHANNEL_CODE, this.mChannelCode));
		this.setStoreCode(info.optString(COL_STORE_CODE, this.mStoreCode));
		this.setClientId(info.optInt(COL_CLIENT_ID, this.mClientId));
		this.setUserId(info.optInt(COL_USER_ID, this.mUserId));
		this.setFilename(info.optString(COL_FILENAME, this.mFilename));
		this.setStartDate(info.optString(COL_START_DATE, this.mStartDate));
		this.setEndDate(info.optString(COL_END_DATE, this.mEndDate));

		this.setQuestionColumn(info.optString(COL_QUESTION_COLUMN, this.mQuestionColumn));
		this.setAdminOnly(info.optInt(COL_ADMIN_ONLY, 1) != 0);
		this.setSyncStatus(info.optInt(COL_SYNC_STATUS, this.mSyncStatus));
		this.setCreationTime(info.optString(COL_CREATION_TIME, this.mCreationTime));
		this.setLastUpdateTime(info.optString(COL_LAST_UPDATE_TIME, this.mLastUpdateTime));
	}

	/**
	 * Reads each column through DataManager by name. admin_only becomes true for any non-zero
	 * stored value, while sync_status is kept as the raw integer.
	 */
	private void parseCursor(Cursor cursor) {
		this.setPhotoName(DataManager.getString(cursor, COL_PHOTO_NAME));
		this.setChannelCode(DataManager.getString(cursor, COL_CHANNEL_CODE));
		this.setStoreCode(DataManager.getString(cursor, COL_STORE_CODE));
		this.setClientId(DataManager.getInt(cursor, COL_CLIENT_ID));
		this.setUserId(DataManager.getInt(cursor, COL_USER_ID));
		this.setFilename(DataManager.getString(cursor, COL_FILENAME));
		this.setStartDate(DataManager.getString(cursor, COL_START_DATE));
		this.setEndDate(DataManager.getString(cursor, COL_END_DATE));
		this.setQuestionColumn(DataManager.getString(cursor, COL_QUESTION_COLUMN));
		this.setAdminOnly(DataManager.getInt(cursor, COL_ADMIN_ONLY) != 0);
		this.setSyncStatus(DataManager.getInt(cursor, COL_SYNC_STATUS));
		this.setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
		this.setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
	}

	/**
	 * Resets the photo for a new capture. It first writes fallback values, then overrides them
	 * from whichever of the store, user and question are non-null. With all three null, channel,
	 * store, filename and question column each hold the ADHOC string resource, client id is 1,
	 * user id is 0, and both dates are today. The admin-only flag changes only when a question is
	 * given, so otherwise it keeps its current value, which is true on a new object.
	 */
	public void load(String photoName, StoreListData selectedStore, User loginUser, OSDListData osd) {
		// The fallback text comes from a string resource, so AppManager must already hold the
		// application context when this runs.
		String ADHOC = AppManager.getAppContext().getString(R.string.ADHOC);

		Date date = new Date();
		// SimpleDateFormat uses the device's default time zone, so today means the local date, in
		// step with the localtime used by the 90-day queries.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		String dateString = sdf.format(date);

		this.mPhotoName = photoName;
		this.mChannelCode = ADHOC;
		this.mStoreCode = ADHOC;
		this.mClientId = 1;
		this.mUserId = 0;
		this.mFilename = ADHOC;
		this.mStartDate = dateString;
		this.mEndDate = dateString;
		this.mQuestionColumn = ADHOC;

		if (selectedStore != null) {
			this.mChannelCode = selectedStore.getChannelCode();
			this.mStoreCode = selectedStore.getStoreCode();
		}

		if(loginUser != null) {
			this.mUserId = loginUser.getUserId();
		}

		// The question also supplies the client id, replacing the default 1.
		if(osd != null) {
			this.mFilename = osd.getFilename();
			this.mStartDate = osd.getStartDate();
			this.mEndDate = osd.getEndDate();
			this.mQuestionColumn = osd.getQuestionColumn();
			this.mAdminOnly = osd.isAdminOnly();
			this.mClientId = osd.getClientId();
		}

		// Creation and last update get the same timestamp, in the exact text form the 90-day
		// queries compare against.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentDateTime = dateFormat.format(new Date());
		this.mCreationTime = currentDateTime;
		this.mLastUpdateTime = currentDateTime;
	}

	/**
	 * Builds the upload form, keyed by the same names as the table columns. sync_status is left
	 * out, and admin_only is sent as 1 or 0 rather than as a boolean.
	 */
	public RequestParams getRequestParams() {
		RequestParams params = new RequestParams();

		params.put(COL_PHOTO_NAME, this.mPhotoName);
		params.put(COL_CHANNEL_CODE, this.mChannelCode);
		params.put(COL_STORE_CODE, this.mStoreCode);
		params.put(COL_CLIENT_ID, this.mClientId);
		params.put(COL_USER_ID, this.mUserId);
		params.put(COL_FILENAME, this.mFilename);
		params.put(COL_START_DATE, this.mStartDate);
		params.put(COL_END_DATE, this.mEndDate);
		params.put(COL_QUESTION_COLUMN, this.mQuestionColumn);
		params.put(COL_ADMIN_ONLY, this.mAdminOnly ? 1 : 0);
		params.put(COL_CREATION_TIME, this.mCreationTime);
		params.put(COL_LAST_UPDATE_TIME, this.mLastUpdateTime);

		return params;
	}

}
