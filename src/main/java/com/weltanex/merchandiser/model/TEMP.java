/*
 * Holds a visible flag and creation and update timestamps, filled either from a JSON object or
 * from a database cursor row through the matching constructor.
 */
package com.weltanex.merchandiser.model;

import android.database.Cursor;

import com.weltanex.merchandiser.manager.DataManager;

import org.json.JSONObject;

public class TEMP {

  //----- Table Information -----//
  public static final String TABLE_NAME = "";
  public static final String SAVE_QUERY = "INSERT OR REPLACE INTO ()" +
      " VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9)";

  //----- Columns -----//
  protected static final String COL_VISIBLE = "visible";
  protected static final String COL_CREATION_TIME = "creation_time";
  protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

  protected boolean mVisible = false;
  /**
   * This zeroed timestamp text remains the value when a JSON source lacks the key.
   */
  protected String mCreationTime = "0000-00-00 00:00:00";
  protected String mLastUpdateTime = "0000-00-00 00:00:00";

  public TEMP() {}

  public TEMP(Cursor cursor) {
    this.parseCursor(cursor);
  }

  public TEMP(JSONObject info) {
    this.parseInfo(info);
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

  private void parseInfo(JSONObject info) {
    // optInt falls back to 0 when visible is absent or not numeric, which gives false, and any
    // nonzero value gives true. Each timestamp falls back to the current field, so a missing key
    // keeps the default.
    this.setVisible(info.optInt(COL_VISIBLE, 0) != 0);
    this.setCreationTime(info.optString(COL_CREATION_TIME, mCreationTime));
    this.setLastUpdateTime(info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
  }

  private void parseCursor(Cursor cursor) {
    // Unlike the JSON path, this path gives no fallback, and each field takes whatever DataManager
    // returns for the column.
    this.setVisible(DataManager.getInt(cursor, COL_VISIBLE) != 0);
    this.setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
    this.setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
  }
}
