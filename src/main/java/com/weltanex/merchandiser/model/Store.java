/*
 * Holds one store record: its code, channel, address, phone, area, opening hours and a visible
 * flag. It is filled from a database Cursor, a string map or a JSON object. Each non-empty
 * constructor calls the matching parse method, which writes every field through the public
 * setters. SAVE_QUERY writes the fields back with placeholders bound in column-list order, and
 * GET_QUERY reads only rows whose visible column is 1.
 */
package com.weltanex.merchandiser.model;

import android.database.Cursor;

import com.weltanex.merchandiser.manager.DataManager;

import java.util.HashMap;

import org.json.JSONObject;

public class Store {

	public static final String TABLE_NAME = "store";
	/**
	 * INSERT OR REPLACE overwrites a row that clashes with a unique constraint, so saving a store
	 * again updates it instead of failing.
	 */
	public static final String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME +
			"(store_code, channel_code, address, phone, area_code, opening_hour, visible, " +
			"creation_time, last_update_time) " +
			"VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9)";

	public static final String GET_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE visible = 1";

	/**
	 * These names serve alike as JSON keys, map keys and the column names passed to DataManager.
	 */
	protected static final String COL_STORE_CODE = "store_code";
	protected static final String COL_CHANNEL_CODE = "channel_code";
	protected static final String COL_ADDRESS = "address";
	protected static final String COL_PHONE = "phone";
	protected static final String COL_AREA_CODE = "area_code";
	protected static final String COL_OPENING_HOUR = "opening_hour";
	protected static final String COL_VISIBLE = "visible";
	protected static final String COL_CREATION_TIME = "creation_time";
	protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

	protected String mStoreCode = "";
	protected String mChannelCode = "";
	protected String mAddress = "";
	protected String mPhone = "";
	protected String mAreaCode = "";
	protected String mOpeningHour = "";
	/**
	 * A new store is hidden until a source sets visible. The timestamp defaults below are all-zero
	 * text in the same shape as real values.
	 */
	protected boolean mVisible = false;
	protected String mCreationTime = "0000-00-00 00:00:00";
	protected String mLastUpdateTime = "0000-00-00 00:00:00";

	public Store() {

	}

	public Store(Cursor cursor) {
		this.parseCursor(cursor);
	}

	public Store(HashMap<String, String> info) {
		this.parseInfo(info);
	}

	public Store(JSONObject info) {
		this.parseJSONInfo(info);
	}

	public String getStoreCode() {
		return mStoreCode;
	}

	public void setStoreCode(String storeCode) {
		this.mStoreCode = storeCode;
	}

	public String getChannelCode() {
		return mChannelCode;
	}

	public void setChannelCode(String channelCode) {
		this.mChannelCode = channelCode;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		this.mAddress = address;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		this.mPhone = phone;
	}

	public String getAreaCode() {
		return mAreaCode;
	}

	public void setAreaCode(String areaCode) {
		this.mAreaCode = areaCode;
	}

	public String getOpeningHour() {
		return mOpeningHour;
	}

	public void setOpeningHour(String openingHour) {
		this.mOpeningHour = openingHour;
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
	 * A missing key keeps the current field value. Visible instead falls back to the literal 0, so
	 * a store without it is hidden and GET_QUERY would not return it once saved.
	 */
	protected void parseJSONInfo(JSONObject info) {
		this.setStoreCode(info.optString(COL_STORE_CODE, this.mStoreCode));
		this.setChannelCode(info.optString(COL_CHANNEL_CODE, this.mChannelCode));
		this.setAddress(info.optString(COL_ADDRESS, this.mAddress));
		this.setPhone(info.optString(COL_PHONE, this.mPhone));
		this.setAreaCode(info.optString(COL_AREA_CODE, this.mAreaCode));
		this.setOpeningHour(info.optString(COL_OPENING_HOUR, this.mOpeningHour));
		this.setVisible(info.optInt(COL_VISIBLE, 0) != 0);
		this.setCreationTime(info.optString(COL_CREATION_TIME, this.mCreationTime));
		this.setLastUpdateTime(info.optString(COL_LAST_UPDATE_TIME, this.mLastUpdateTime));
	}

	/**
	 * Expects every key. A missing text key stores null instead of the default. A missing or
	 * non-numeric visible makes Integer.parseInt throw NumberFormatException, after the six text
	 * fields before it are already set.
	 */
	protected void parseInfo(HashMap<String, String> info) {
		this.setStoreCode(info.get(COL_STORE_CODE));
		this.setChannelCode(info.get(COL_CHANNEL_CODE));
		this.setAddress(info.get(COL_ADDRESS));
		this.setPhone(info.get(COL_PHONE));
		this.setAreaCode(info.get(COL_AREA_CODE));
		this.setOpeningHour(info.get(COL_OPENING_HOUR));
		this.setVisible(Integer.parseInt(info.get(COL_VISIBLE)) != 0);
		this.setCreationTime(info.get(COL_CREATION_TIME));
		this.setLastUpdateTime(info.get(COL_LAST_UPDATE_TIME));
	}

	/**
	 * Reads each column through DataManager by name. Visible becomes true for any non-zero stored
	 * value, yet GET_QUERY only returns rows holding exactly 1, so a stored 2 reads as visible
	 * here but is not listed.
	 */
	protected void parseCursor(Cursor cursor) {
		this.setStoreCode(DataManager.getString(cursor, COL_STORE_CODE));
		this.setChannelCode(DataManager.getString(cursor, COL_CHANNEL_CODE));
		this.setAddress(DataManager.getString(cursor, COL_ADDRESS));
		this.setPhone(DataManager.getString(cursor, COL_PHONE));
		this.setAreaCode(DataManager.getString(cursor, COL_AREA_CODE));
		this.setOpeningHour(DataManager.getString(cursor, COL_OPENING_HOUR));
		this.setVisible(DataManager.getInt(cursor, COL_VISIBLE) != 0);
		this.setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
		this.setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
	}

}
