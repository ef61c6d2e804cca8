/*
 * Maps one row of the channel table, which ties a channel code to a group code, a display name and
 * a thumbnail string, to an object and back. A JSONObject constructor and a Cursor constructor
 * each run a private parser that feeds every column through its setter, and SAVE_QUERY names the
 * same seven columns for writing. The column constants and fields are protected, so a subclass can
 * reuse the names and state. The parsers are private and are reached only through the
 * constructors.
 */
package com.weltanex.merchandiser.model;

import android.database.Cursor;

import com.weltanex.merchandiser.manager.DataManager;

import org.json.JSONObject;

public class Channel {

    public static final String TABLE_NAME = "channel";
    protected static final String COL_GROUP_CODE = "group_code";
    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_CHANNEL_NAME = "channel_name";
    protected static final String COL_THUMBNAIL = "thumbnail";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    /**
     * Seven placeholders match the listed column order: group code, channel code, name, thumbnail,
     * visible, creation time, last update time. Binding them in another order would store values
     * in the wrong columns.
     */
    public static final String SAVE_QUERY =
            "INSERT OR REPLACE INTO " + TABLE_NAME +
                    "(" +
                    COL_GROUP_CODE + ", " +
                    COL_CHANNEL_CODE + ", " +
                    COL_CHANNEL_NAME + ", " +
                    COL_THUMBNAIL + ", " +
                    COL_VISIBLE + ", " +
                    COL_CREATION_TIME + ", " +
                    COL_LAST_UPDATE_TIME +
                    ") VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)";

    protected String  mGroupCode   = "";
    protected String  mChannelCode = "";
    protected String  mChannelName = "";
    protected String  mThumbnail   = "";
    protected boolean mVisible     = false;
    protected String  mCreationTime   = "0000-00-00 00:00:00";
    protected String  mLastUpdateTime = "0000-00-00 00:00:00";

    public Channel() { }

    public Channel(JSONObject _info) {
        parseInfo(_info);
    }

    public Channel(Cursor _cursor) {
        parseCursor(_cursor);
    }

    public String getGroupCode() {
        return mGroupCode;
    }

    public void setGroupCode(String mGroupCode) {
        this.mGroupCode = mGroupCode;
    }

    public String getChannelCode() {
        return mChannelCode;
    }

    public void setChannelCode(String mChannelCode) {
        this.mChannelCode = mChannelCode;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public void setChannelName(String mChannelName) {
        this.mChannelName = mChannelName;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String mThumbnail) {
        this.mThumbnail = mThumbnail;
    }

    public boolean isVisible() {
        return mVisible;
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
     * String fields fall back to their current values, which under the JSON constructor are the
     * initializers above. So a missing key gives an empty code or a zero timestamp rather than
     * null.
     */
    private void parseInfo(JSONObject _info) {
        setGroupCode(_info.optString(COL_GROUP_CODE, mGroupCode));
        setChannelCode(_info.optString(COL_CHANNEL_CODE, mChannelCode));
        setChannelName(_info.optString(COL_CHANNEL_NAME, mChannelName));
        setThumbnail(_info.optString(COL_THUMBNAIL, mThumbnail));
        // Visible is read as an integer flag: an absent or non-numeric value gives 0 and so false,
        // while 1 gives true.
        setVisible(_info.optInt(COL_VISIBLE, 0) != 0);
        setCreationTime(_info.optString(COL_CREATION_TIME, mCreationTime));
        setLastUpdateTime(_info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
    }

    private void parseCursor(Cursor _cursor) {

        // Columns are looked up by name rather than by position, so the query's column order does
        // not matter, but each name here is requested from the cursor.
        setGroupCode(DataManager.getString(_cursor, COL_GROUP_CODE));
        setChannelCode(DataManager.getString(_cursor, COL_CHANNEL_CODE));
        setChannelName(DataManager.getString(_cursor, COL_CHANNEL_NAME));
        setThumbnail(DataManager.getString(_cursor, COL_THUMBNAIL));
        setVisible(DataManager.getInt(_cursor, COL_VISIBLE) != 0);
        setCreationTime(DataManager.getString(_cursor, COL_CREATION_TIME));
        setLastUpdateTime(DataManager.getString(_cursor, COL_LAST_UPDATE_TIME));
    }
}
