/*
 * Represents one client row, keyed by an integer id, converting between a server JSONObject, a
 * database Cursor and the client table. Each constructor hands off to one private parser that sets
 * all five fields, and SAVE_QUERY lists the same columns for writing back.
 */
package com.weltanex.merchandiser.model;

import android.database.Cursor;

import com.weltanex.merchandiser.manager.DataManager;

import org.json.JSONObject;

public class Client {

    public static final String TABLE_NAME = "client";

    protected static final String COL_CLIENT_ID   = "client_id";
    protected static final String COL_CLIENT_NAME = "client_name";
    protected static final String COL_VISIBLE     = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    /**
     * Bind order is ?1 id, ?2 name, ?3 visible flag, ?4 creation time, ?5 last update time. A row
     * conflicting on a unique key is replaced.
     */
    public static final String SAVE_QUERY =
            "INSERT OR REPLACE INTO " + TABLE_NAME +
                    "(" +
                    COL_CLIENT_ID + ", " +
                    COL_CLIENT_NAME + ", " +
                    COL_VISIBLE + ", " +
                    COL_CREATION_TIME + ", " +
                    COL_LAST_UPDATE_TIME +
                    ") VALUES (?1, ?2, ?3, ?4, ?5)";

    /**
     * Zero is the id until a parse sets it, and it is the JSON fallback when client_id is absent.
     */
    protected int mClientId = 0;
    protected String  mClientName = "";
    protected boolean mVisible = false;
    protected String  mCreationTime = "0000-00-00 00:00:00";
    protected String  mLastUpdateTime = "0000-00-00 00:00:00";

    public Client() { }

    public Client(JSONObject _info) {
        parseInfo(_info);
    }

    public Client(Cursor _cursor) {
        parseCursor(_cursor);
    }

    public int getClientId() {
        return mClientId;
    }

    public void setClientId(int mClientId) {
        this.mClientId = mClientId;
    }

    public String getClientName() {
        return mClientName;
    }

    public void setClientName(String mClientName) {
        this.mClientName = mClientName;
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

    private void parseInfo(JSONObject _info) {
        // optInt also accepts a numeric string, so a client_id of "15" gives 15. A missing or
        // non-numeric value keeps the current id.
        setClientId(_info.optInt(COL_CLIENT_ID, mClientId));
        setClientName(_info.optString(COL_CLIENT_NAME, mClientName));
        // Visibility ignores the current field and defaults to 0, so the result is true only when
        // visible is a nonzero number.
        setVisible(_info.optInt(COL_VISIBLE, 0) != 0);
        setCreationTime(_info.optString(COL_CREATION_TIME, mCreationTime));
        setLastUpdateTime(_info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
    }

    private void parseCursor(Cursor _cursor) {
        // The cursor path reads the id as an integer column and the flag as an integer compared
        // with 0, mirroring the JSON path.
        setClientId(DataManager.getInt(_cursor, COL_CLIENT_ID));
        setClientName(DataManager.getString(_cursor, COL_CLIENT_NAME));
        setVisible(DataManager.getInt(_cursor, COL_VISIBLE) != 0);
        setCreationTime(DataManager.getString(_cursor, COL_CREATION_TIME));
        setLastUpdateTime(DataManager.getString(_cursor, COL_LAST_UPDATE_TIME));
    }
}
