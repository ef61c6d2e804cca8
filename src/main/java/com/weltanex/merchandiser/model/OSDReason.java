/*
 * Holds one reason entry: a code and text grouped under a reason category, with an input type and
 * a visible flag. It is filled from a database Cursor or a JSON object. Each of those constructors
 * hands off to a private parse method that writes through the public setters. SAVE_QUERY writes
 * the fields back, with placeholders bound in column-list order. GET_QUERY_FORMAT reads the
 * visible reasons of one category.
 */
package com.weltanex.merchandiser.model;

import android.database.Cursor;

import com.weltanex.merchandiser.manager.DataManager;

import org.json.JSONObject;

public class OSDReason {

	public final static String TABLE_NAME = "osd_reason";
	/**
	 * INSERT OR REPLACE overwrites a row that clashes with a unique constraint, so saving a reason
	 * again updates it instead of failing.
	 */
	public final static String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME +
			"(reason_category, reason_code, reason_text, input_type, visible, " +
			"creation_time, last_update_time) " +
			"VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)";

	/**
	 * Meant for String.format, where the category replaces %s inside the single quotes. A category
	 * of X yields WHERE reason_category = 'X' AND visible = 1.
	 */
	public static final String GET_QUERY_FORMAT = "SELECT * FROM " + TABLE_NAME + " WHERE reason_category = '%s' AND visible = 1";

	// ---------------------------------------------------------------------------------------------
	// COLUMN FIELDS
	// ---------------------------------------------------------------------------------------------
	protected final static String COL_REASON_CATEGORY = "reason_category";
	protected final static String COL_REASON_CODE = "reason_code";
	protected final static String COL_REASON_TEXT = "reason_text";
	protected final static String COL_INPUT_TYPE = "input_type";
	protected final static String COL_VISIBLE = "visible";
	protected final static String COL_CREATION_TIME = "creation_time";
	protected final static String COL_LAST_UPDATE_TIME = "last_update_time";

	// ---------------------------------------------------------------------------------------------
	// VARIABLE FIELDS
	// ---------------------------------------------------------------------------------------------
	protected String mReasonCategory = "";
	protected String mReasonCode = "";
	protected String mReasonText = "";
	/**
	 * Input type is kept as a plain integer, and nothing in this class gives meaning to its
	 * values.
	 */
	protected int mInputType = 0;
	protected boolean mVisible = false;
	protected String mCreationTime = "0000-00-00 00:00:00";
	protected String mLastUpdateTime = "0000-00-00 00:00:00";

	public OSDReason() {

	}

	public OSDReason(Cursor cursor) {
		this.parseCursor(cursor);
	}

	public OSDReason(JSONObject info) {
		this.parseInfo(info);
	}

	public String getReasonCategory() {
		return mReasonCategory;
	}

	public void setReasonCategory(String reasonCategory) {
		this.mReasonCategory = reasonCategory;
	}

	public String getReasonCode() {
		return mReasonCode;
	}

	public void setReasonCode(String reasonCode) {
		this.mReasonCode = reasonCode;
	}

	public String getReasonText() {
		return mReasonText;
	}

	public void setReasonText(String reasonText) {
		this.mReasonText = reasonText;
	}

	public int getInputType() {
		return mInputType;
	}

	public void setInputType(int inputType) {
		this.mInputType = inputType;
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
	 * A missing key keeps the current field value, and optInt also falls back on a value it cannot
	 * read as a number. Visible alone falls back to the literal 0, so a reason without it is
	 * hidden and GET_QUERY_FORMAT would skip it once saved.
	 */
	private void parseInfo(JSONObject info) {
		this.setReasonCategory(info.optString(COL_REASON_CATEGORY, this.mReasonCategory));
		this.setReasonCode(info.optString(COL_REASON_CODE, this.mReasonCode));
		this.setReasonText(info.optString(COL_REASON_TEXT, this.mReasonText));
		this.setInputType(info.optInt(COL_INPUT_TYPE, this.mInputType));
		this.setVisible(info.optInt(COL_VISIBLE, 0) != 0);
		this.setCreationTime(info.optString(COL_CREATION_TIME, this.mCreationTime));
		this.setLastUpdateTime(info.optString(COL_LAST_UPDATE_TIME, this.mLastUpdateTime));
	}

	/**
	 * Reads each column through DataManager by name. Visible becomes true for any non-zero stored
	 * value, though GET_QUERY_FORMAT only matches rows holding exactly 1.
	 */
	private void parseCursor(Cursor cursor) {
		this.setReasonCategory(DataManager.getString(cursor, COL_REASON_CATEGORY));
		this.setReasonCode(DataManager.getString(cursor, COL_REASON_CODE));
		this.setReasonText(DataManager.getString(cursor, COL_REASON_TEXT));
		this.setInputType(DataManager.getInt(cursor, COL_INPUT_TYPE));
		this.setVisible(DataManager.getInt(cursor, COL_VISIBLE) != 0);
		this.setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
		this.setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
	}

}
