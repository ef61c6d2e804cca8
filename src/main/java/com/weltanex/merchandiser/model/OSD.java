/*
 * Holds one osd row linking a filename to a client id, channel code, store code, user id, date
 * range and task name. It converts that row from a JSONObject, a string HashMap or a database
 * Cursor. Each constructor calls exactly one private parser, and every parser sets all eleven
 * fields through their setters. SAVE_QUERY writes the same eleven columns back, in the same order
 * the parsers read them. Dates stay plain strings and are neither parsed nor compared.
 */
package com.weltanex.merchandiser.model;

import android.database.Cursor;

import com.weltanex.merchandiser.manager.DataManager;

import java.util.HashMap;

import org.json.JSONObject;

public class OSD {

    public static final String TABLE_NAME = "osd";

    protected static final String COL_FILENAME = "filename";
    protected static final String COL_CLIENT_ID = "client_id";
    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_STORE_CODE = "store_code";
    protected static final String COL_USER_ID = "user_id";
    protected static final String COL_START_DATE = "start_date";
    protected static final String COL_END_DATE = "end_date";
    protected static final String COL_TASK_NAME = "task_name";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    /**
     * Placeholders ?1 to ?11 follow the column list exactly, from ?1 filename through ?11 last
     * update time. ?2 client id, ?5 user id and ?9 visible come from the int and boolean fields;
     * the rest are strings.
     */
    public static final String SAVE_QUERY =
            "INSERT OR REPLACE INTO " + TABLE_NAME +
                    "(" +
                    COL_FILENAME + ", " +
                    COL_CLIENT_ID + ", " +
                    COL_CHANNEL_CODE + ", " +
                    COL_STORE_CODE + ", " +
                    COL_USER_ID + ", " +
                    COL_START_DATE + ", " +
                    COL_END_DATE + ", " +
                    COL_TASK_NAME + ", " +
                    COL_VISIBLE + ", " +
                    COL_CREATION_TIME + ", " +
                    COL_LAST_UPDATE_TIME +
                    ") VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11)";

    protected String mFilename = "";
    protected int mClientId = 0;
    protected String mChannelCode = "";
    protected String mStoreCode = "";
    protected int mUserId = 0;
    /**
     * Date-only fields default to a zero date without a time part, unlike the two timestamps
     * below.
     */
    protected String mStartDate = "0000-00-00";
    protected String mEndDate = "0000-00-00";
    protected String mTaskName = "";
    protected boolean mVisible = false;
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    public OSD() { }

    public OSD(JSONObject _info) {
        parseJSONInfo(_info);
    }

    public OSD(HashMap<String, String> _info) {
        parseInfo(_info);
    }

    public OSD(Cursor _cursor) {
        parseCursor(_cursor);
    }

    public boolean isVisible() {
        return mVisible;
    }

    public String getFilename() {
        return mFilename;
    }

    public void setFilename(String mFilename) {
        this.mFilename = mFilename;
    }

    public int getClientId() {
        return mClientId;
    }

    public void setClientId(int mClientId) {
        this.mClientId = mClientId;
    }

    public String getChannelCode() {
        return mChannelCode;
    }

    public void setChannelCode(String mChannelCode) {
        this.mChannelCode = mChannelCode;
    }

    public String getStoreCode() {
        return mStoreCode;
    }

    public void setStoreCode(String mStoreCode) {
        this.mStoreCode = mStoreCode;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int mUserId) {
        this.mUserId = mUserId;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String mStartDate) {
        this.mStartDate = mStartDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public String getTaskName() {
        return mTaskName;
    }

    public void setTaskName(String mTaskName) {
        this.mTaskName = mTaskName;
    }

    public void setEndDate(String mEndDate) {
        this.mEndDate = mEndDate;
    }

    public void setVisible(boolean mVisible) {
        this.mVisible = mVisible;
    }

    public String getCreationTime() {
        return mCreationTime;
    }

    public void setCreationTime(String mCreationTime) {
        this.mCreationTime = mCreationTime;
    }

    public String getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public void setLastUpdateTime(String mLastUpdateTime) {
        this.mLastUpdateTime = mLastUpdateTime;
    }

    /**
     * Text fields fall back to their current values, which under the JSON constructor are the
     * initializers. So a missing start_date gives the zero date rather than null.
     */
    private void parseJSONInfo(JSONObject _info) {
        setFilename(_info.optString(COL_FILENAME, mFilename));
        setClientId(_info.optInt(COL_CLIENT_ID, mClientId));
        setChannelCode(_info.optString(COL_CHANNEL_CODE, mChannelCode));
        setStoreCode(_info.optString(COL_STORE_CODE, mStoreCode));
        // User id falls back to the literal 0 instead of the field. Since this parser runs only
        // from the constructor, where the field is also 0, the outcome is the same.
        setUserId(_info.optInt(COL_USER_ID, 0));
        setStartDate(_info.optString(COL_START_DATE, mStartDate));
        setEndDate(_info.optString(COL_END_DATE, mEndDate));
        setTaskName(_info.optString(COL_TASK_NAME, mTaskName));
        setVisible(_info.optInt(COL_VISIBLE, 0) != 0);
        setCreationTime(_info.optString(COL_CREATION_TIME, mCreationTime));
        setLastUpdateTime(_info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
    }

    /**
     * Unlike the JSON path, this one has no fallbacks: a missing text key stores null. client_id,
     * user_id and visible must each hold a decimal integer string, otherwise Integer.parseInt
     * throws NumberFormatException and the constructor fails. For example, a visible of "1" gives
     * true and "0" gives false.
     */
    private void parseInfo(HashMap<String, String> _info) {
        setFilename(_info.get(COL_FILENAME));
        setClientId(Integer.parseInt(_info.get(COL_CLIENT_ID)));
        setChannelCode(_info.get(COL_CHANNEL_CODE));
        setStoreCode(_info.get(COL_STORE_CODE));
        setUserId(Integer.parseInt(_info.get(COL_USER_ID)));
        setStartDate(_info.get(COL_START_DATE));
        setEndDate(_info.get(COL_END_DATE));
        setTaskName(_info.get(COL_TASK_NAME));
        setVisible(Integer.parseInt(_info.get(COL_VISIBLE)) != 0);
        setCreationTime(_info.get(COL_CREATION_TIME));
        setLastUpdateTime(_info.get(COL_LAST_UPDATE_TIME));
    }

    private void parseCursor(Cursor _cursor) {

        // The cursor path reads each column by name in the same order that SAVE_QUERY lists them.
        // Adding a column therefore means updating the constants, the query, all three parsers and
        // the placeholder count together.
        setFilename(DataManager.getString(_cursor, COL_FILENAME));
        setClientId(DataManager.getInt(_cursor, COL_CLIENT_ID));
        setChannelCode(DataManager.getString(_cursor, COL_CHANNEL_CODE));
        setStoreCode(DataManager.getString(_cursor, COL_STORE_CODE));
        setUserId(DataManager.getInt(_cursor, COL_USER_ID));
        setStartDate(DataManager.getString(_cursor, COL_START_DATE));
        setEndDate(DataManager.getString(_cursor, COL_END_DATE));
        setTaskName(DataManager.getString(_cursor, COL_TASK_NAME));
        setVisible(DataManager.getInt(_cursor, COL_VISIBLE) != 0);
        setCreationTime(DataManager.getString(_cursor, COL_CREATION_TIME));
        setLastUpdateTime(DataManager.getString(_cursor, COL_LAST_UPDATE_TIME));
    }
}
