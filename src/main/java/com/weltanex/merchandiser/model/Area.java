/*
 * Holds one row of the area table as a plain object that can be filled from a server JSON object
 * or from a database cursor, and exposes SAVE_QUERY for writing it back. Both parse paths run
 * every field through its setter, so the getters return whatever the last parse or setter call
 * left. Timestamps and codes stay as strings throughout, and nothing here converts or checks their
 * format.
 */
package com.weltanex.merchandiser.model;

import android.database.Cursor;

import com.weltanex.merchandiser.manager.DataManager;

import org.json.JSONObject;

public class Area {

    public static final String TABLE_NAME = "area";
    private static final String COL_AREA_CODE = "area_code";
    private static final String COL_AREA_NAME = "area_name";
    private static final String COL_VISIBLE = "visible";
    private static final String COL_CREATION_TIME = "creation_time";
    private static final String COL_LAST_UPDATE_TIME = "last_update_time";

    /**
     * Placeholders ?1 to ?5 follow the column order listed here, so a caller binds code, name,
     * visible, creation time and last update time in that order. INSERT OR REPLACE makes SQLite
     * replace a row that clashes on a unique key instead of failing.
     */
    public static final String SAVE_QUERY =
            "INSERT OR REPLACE INTO " + TABLE_NAME +
                    "(" +
                    COL_AREA_CODE + ", " +
                    COL_AREA_NAME + ", " +
                    COL_VISIBLE + ", " +
                    COL_CREATION_TIME + ", " +
                    COL_LAST_UPDATE_TIME +
                    ") VALUES (?1, ?2, ?3, ?4, ?5)";

    private String mAreaCode = "";
    private String mAreaName = "";
    private boolean mVisible = false;
    private String mCreationTime = "0000-00-00 00:00:00";
    private String mLastUpdateTime = "0000-00-00 00:00:00";

    public Area() {}

    public Area(JSONObject _info) {
        parseInfo(_info);
    }

    public Area(Cursor _cursor) {
        parseCursor(_cursor);
    }

    public String getAreaCode() {
        return mAreaCode;
    }

    public void setAreaCode(String mAreaCode) {
        this.mAreaCode = mAreaCode;
    }

    public String getAreaName() {
        return mAreaName;
    }

    public void setAreaName(String mAreaName) {
        this.mAreaName = mAreaName;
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

    public void parseInfo(JSONObject _info) {

        setAreaCode(_info.optString(COL_AREA_CODE, mAreaCode));
        setAreaName(_info.optString(COL_AREA_NAME, mAreaName));
        // Visibility falls back to 0 rather than to the current field, so a JSON object without
        // visible yields false. Any nonzero integer, for example 2, yields true.
        setVisible(_info.optInt(COL_VISIBLE, 0) != 0);
        setCreationTime(_info.optString(COL_CREATION_TIME, mCreationTime));
        setLastUpdateTime(_info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
    }

    public void parseCursor(Cursor _cursor) {

        setAreaCode(DataManager.getString(_cursor, COL_AREA_CODE));
        setAreaName(DataManager.getString(_cursor, COL_AREA_NAME));
        setVisible(DataManager.getInt(_cursor, COL_VISIBLE) != 0);
        setCreationTime(DataManager.getString(_cursor, COL_CREATION_TIME));
        setLastUpdateTime(DataManager.getString(_cursor, COL_LAST_UPDATE_TIME));
    }
}
