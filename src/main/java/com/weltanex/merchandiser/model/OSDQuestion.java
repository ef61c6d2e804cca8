/*
 * Holds one question definition, tied to a client, a filename and a start and end date, and moves
 * it between three input sources and one SQL statement. Each non-empty constructor fills the
 * fields from a database Cursor, a string map or a JSON object through its matching parse method.
 * Every parse method writes through the public setters. SAVE_QUERY is the write path, and its
 * placeholders are numbered in the same order as its column list, so whoever binds the statement
 * must keep that order. Admin-only and visible are stored as integers and become booleans by
 * testing for non-zero.
 */
package com.weltanex.merchandiser.model;

import android.database.Cursor;

import com.weltanex.merchandiser.manager.DataManager;

import java.util.HashMap;

import org.json.JSONObject;

public class OSDQuestion {

	public static final String TABLE_NAME = "osd_question";
	/**
	 * INSERT OR REPLACE lets SQLite replace an existing row when the new one clashes with a unique
	 * constraint, so saving the same question again updates it instead of failing. Placeholder ?5,
	 * for example, binds question_column.
	 */
	public static final String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME +
			"(filename, client_id, start_date, end_date, question_column, question, reason_category, option_unlock, admin_only, visible, " +
			"creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12)";

	/**
	 * These names serve both as the map keys read by parseInfo and as the column names passed to
	 * DataManager in parseCursor, so renaming one changes both inputs.
	 */
	protected static final String COL_FILENAME = "filename";
	protected static final String COL_CLIENT_ID = "client_id";
	protected static final String COL_START_DATE = "start_date";
	protected static final String COL_END_DATE = "end_date";
	protected static final String COL_QUESTION_COLUMN = "question_column";
	protected static final String COL_QUESTION = "question";
	protected static final String COL_REASON_CATEGORY = "reason_category";
	protected static final String COL_OPTION_UNLOCK = "option_unlock";
	protected static final String COL_ADMIN_ONLY = "admin_only";
	protected static final String COL_VISIBLE = "visible";
	protected static final String COL_CREATION_TIME = "creation_time";
	protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

	protected String mFilename = "";
	protected int mClientId = 0;
	/**
	 * Dates and times default to all-zero text of the same shape as real values, so a fresh object
	 * still holds a date or timestamp string rather than an empty one.
	 */
	protected String mStartDate = "0000-00-00";
	protected String mEndDate = "0000-00-00";
	protected String mQuestionColumn = "";
	protected String mQuestion = "";
	protected String mReasonCategory = "";
	protected String mOptionUnlock = "";
	/**
	 * A new object is admin-only and hidden until a source says otherwise.
	 */
	protected boolean mAdminOnly = true;
	protected boolean mVisible = false;
	protected String mCreationTime = "0000-00-00 00:00:00";
	protected String mLastUpdateTime = "0000-00-00 00:00:00";

	public OSDQuestion() {

	}

	public OSDQuestion(Cursor cursor) {
		this.parseCursor(cursor);
	}

	public OSDQuestion(HashMap<String, String> info) {
		this.parseInfo(info);
	}

	public OSDQuestion(JSONObject info) {
		this.parseJSONInfo(info);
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

	public String getQuestion() {
		return mQuestion;
	}

	public void setQuestion(String question) {
		this.mQuestion = question;
	}

	public String getReasonCategory() {
		return mReasonCategory;
	}

	public void setReasonCategory(String reasonCategory) {
		this.mReasonCategory = reasonCategory;
	}

	public String getOptionUnlock() {
		return mOptionUnlock;
	}

	public void setOptionUnlock(String optionUnlock) {
		this.mOptionUnlock = optionUnlock;
	}

	public boolean isAdminOnly() {
		return mAdminOnly;
	}

	public void setAdminOnly(boolean adminOnly) {
		this.mAdminOnly = adminOnly;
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
	 * A missing key leaves the field at its current value, since each fallback is the field
	 * itself. optInt also falls back when the value cannot be read as a number.
	 */
	protected void parseJSONInfo(JSONObject info) {
		this.setFilename(info.optString("filename",  this.mFilename));
		this.setClientId(info.optInt("client_id", this.mClientId));
		this.setStartDate(info.optString("start_date", this.mStartDate));
		this.setEndDate(info.optString("end_date", this.mEndDate));
		this.setQuestionColumn(info.optString("question_column", this.mQuestionColumn));
		this.setQuestion(info.optString("question", this.mQuestion));
		this.setReasonCategory(info.optString("reason_category", this.mReasonCategory));
		this.setOptionUnlock(info.optString("option_unlock", this.mOptionUnlock));
		// Unlike the fields above, admin_only falls back to the literal 1, so a JSON object
		// without it yields true whatever the field held. Visible likewise falls back to a fixed
		// 0, which gives false.
		this.setAdminOnly(info.optInt("admin_only", 1) != 0);
		this.setVisible(info.optInt("visible", 0) != 0);
		this.setCreationTime(info.optString("creation_time", this.mCreationTime));
		this.setLastUpdateTime(info.optString("last_update_time", this.mLastUpdateTime));
	}

	/**
	 * Every key is expected here. A missing text key stores null rather than keeping the default.
	 * A missing or non-numeric client_id, admin_only or visible makes Integer.parseInt throw
	 * NumberFormatException, which leaves the object partly filled.
	 */
	protected void parseInfo(HashMap<String, String> info) {
		this.setFilename(info.get(COL_FILENAME));
		this.setClientId(Integer.parseInt(info.get(COL_CLIENT_ID)));
		this.setStartDate(info.get(COL_START_DATE));
		this.setEndDate(info.get(COL_END_DATE));
		this.setQuestionColumn(info.get(COL_QUESTION_COLUMN));
		this.setQuestion(info.get(COL_QUESTION));
		this.setReasonCategory(info.get(COL_REASON_CATEGORY));
		this.setOptionUnlock(info.get(COL_OPTION_UNLOCK));
		// Any non-zero number counts as true, so "1" and "2" both give true and "0" gives false.
		this.setAdminOnly(Integer.parseInt(info.get(COL_ADMIN_ONLY)) != 0);
		this.setVisible(Integer.parseInt(info.get(COL_VISIBLE)) != 0);
		this.setCreationTime(info.get(COL_CREATION_TIME));
		this.setLastUpdateTime(info.get(COL_LAST_UPDATE_TIME));
	}

	/**
	 * Takes each value from the cursor through DataManager by column name, and turns the two flag
	 * columns into booleans by testing for non-zero.
	 */
	protected void parseCursor(Cursor cursor) {
		this.setFilename(DataManager.getString(cursor, COL_FILENAME));
		this.setClientId(DataManager.getInt(cursor, COL_CLIENT_ID));
		this.setStartDate(DataManager.getString(cursor, COL_START_DATE));
		this.setEndDate(DataManager.getString(cursor, COL_END_DATE));
		this.setQuestionColumn(DataManager.getString(cursor, COL_QUESTION_COLUMN));
		this.setQuestion(DataManager.getString(cursor, COL_QUESTION));
		this.setReasonCategory(DataManager.getString(cursor, COL_REASON_CATEGORY));
		this.setOptionUnlock(DataManager.getString(cursor, COL_OPTION_UNLOCK));
		this.setAdminOnly(DataManager.getInt(cursor, COL_ADMIN_ONLY) != 0);
		this.setVisible(DataManager.getInt(cursor, COL_VISIBLE) != 0);
		this.setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
		this.setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
	}


}
