/*
 * Models a user account kept in the users table, with SQL text to create the table, look a user up
 * by email and password, and save a row. Instances come from a string map, a JSON object or a
 * cursor row. Each of those paths sets the same ten table fields, and only the JSON path also sets
 * the access token, which has no table column.
 */
package com.weltanex.merchandiser.model;

import android.database.Cursor;

import com.weltanex.merchandiser.manager.DataManager;

import java.util.HashMap;

import org.json.JSONObject;

public class User {

  //----- Columns -----//
  private static final String COL_USER_ID = "user_id";
  private static final String COL_CLIENT_ID = "client_id";
  private static final String COL_USERNAME = "username";
  private static final String COL_PASSWORD = "password";
  private static final String COL_ACCESS_LEVEL = "access_level";
  private static final String COL_VISIBLE = "visible";
  private static final String COL_PHONE = "phone";
  private static final String COL_EMAIL = "email";
  private static final String COL_CREATION_TIME = "creation_time";
  private static final String COL_LAST_UPDATE_TIME = "last_update_time";
  private static final String ACCESS_TOKEN = "access_token";

  //----- Table Information -----//
  public static final String TABLE_NAME = "users";
  /**
   * The primary key is the pair of user id and client id, so the same user id may appear under
   * several clients.
   */
  public static final String CREATE_USER_TABLE_QUERY = "CREATE TABLE users("

      + COL_USER_ID + " INTEGER, "
      + COL_CLIENT_ID + " INTEGER, "
      + COL_USERNAME + " VARCHAR, "
      + COL_PASSWORD + " VARCHAR, "
      + COL_ACCESS_LEVEL + " INTEGER, "
      + COL_VISIBLE + " INTEGER, "
      + COL_PHONE + " VARCHAR, "
      + COL_EMAIL + " VARCHAR, "
      + COL_CREATION_TIME + " VARCHAR, "
      + COL_LAST_UPDATE_TIME + " VARCHAR, "

      + "PRIMARY KEY (" + COL_USER_ID + "," + COL_CLIENT_ID + ")" + ")";

  /**
   * Format arguments are the email and then the password, and only rows with visible = 1 are
   * returned.
   */
  public static final String LOCAL_LOGIN_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE " + COL_EMAIL
      + " = '%s' AND " + COL_PASSWORD + " = '%s' AND " + COL_VISIBLE + " = 1";
  /**
   * The ten numbered parameters follow the order of the column list. Because the key is (user_id,
   * client_id), saving an existing pair replaces that row instead of adding a second one.
   */
  public static final String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME
      + "(" + COL_USER_ID + ", " + COL_CLIENT_ID + ", " + COL_USERNAME + ", "
      + COL_PASSWORD + ", " + COL_ACCESS_LEVEL + ", " + COL_VISIBLE + ", "
      + COL_PHONE + ", " + COL_EMAIL + ", " + COL_CREATION_TIME + ", " + COL_LAST_UPDATE_TIME
      + ") VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)";

  /**
   * These -1 ids stay in place when a JSON source omits them.
   */
  private int mUserId = -1;
  private int mClientId = -1;
  private String mUsername = "";
  private String mPassword = "";
  private int mAccessLevel = 0;
  private boolean mVisible = false;
  private String mPhone = "";
  private String mEmail = "";
  private String mCreationTime = "0000-00-00 00:00:00";
  private String mLastUpdateTime = "0000-00-00 00:00:00";

  /**
   * Stays null unless the JSON parser finds an access_token key.
   */
  private String mAccessToken = null;

  public User() {}

  public User(HashMap<String, String> info) {
    this.parseInfo(info);
  }

  public User(JSONObject info) {
    this.parseJSONInfo(info);
  }

  public User(Cursor cursor) {
    this.parseCursor(cursor);
  }

  public int getUserId() {
    return mUserId;
  }

  public void setUserId(int userId) {
    this.mUserId = userId;
  }

  public int getClientId() {
    return mClientId;
  }

  public void setClientId(int clientId) {
    this.mClientId = clientId;
  }

  public String getUsername() {
    return mUsername;
  }

  public void setUsername(String username) {
    this.mUsername = username;
  }

  public String getPassword() {
    return mPassword;
  }

  public void setPassword(String password) {
    this.mPassword = password;
  }

  public int getAccessLevel() {
    return mAccessLevel;
  }

  public void setAccessLevel(int accessLevel) {
    this.mAccessLevel = accessLevel;
  }

  public boolean isVisible() {
    return mVisible;
  }

  public void setVisible(boolean visible) {
    this.mVisible = visible;
  }

  public String getPhone() {
    return mPhone;
  }

  public void setPhone(String phone) {
    this.mPhone = phone;
  }

  public String getEmail() {
    return mEmail;
  }

  public void setEmail(String email) {
    this.mEmail = email;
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

  public String getAccessToken() {
    return mAccessToken;
  }

  public void setAccessToken(String accessToken) {
    this.mAccessToken = accessToken;
  }

  /**
   * Every numeric key must be present and hold integer text, otherwise Integer.parseInt throws
   * NumberFormatException. A visible value of "0" gives false and any other integer gives true.
   * The access token is not read here.
   */
  private void parseInfo(HashMap<String, String> info) {
    this.setUserId(Integer.parseInt(info.get(COL_USER_ID)));
    this.setClientId(Integer.parseInt(info.get(COL_CLIENT_ID)));
    this.setUsername(info.get(COL_USERNAME));
    this.setPassword(info.get(COL_PASSWORD));
    this.setAccessLevel(Integer.parseInt(info.get(COL_ACCESS_LEVEL)));
    this.setVisible(Integer.parseInt(info.get(COL_VISIBLE)) != 0);
    this.setPhone(info.get(COL_PHONE));
    this.setEmail(info.get(COL_EMAIL));
    this.setCreationTime(info.get(COL_CREATION_TIME));
    this.setLastUpdateTime(info.get(COL_LAST_UPDATE_TIME));
  }

  private void parseJSONInfo(JSONObject info) {
    // Each optInt or optString call falls back to the field's current value. For example,
    // {"user_id":7} gives user id 7, while the client id stays -1 and the username stays empty.
    this.setUserId(info.optInt(COL_USER_ID, mUserId));
    this.setClientId(info.optInt(COL_CLIENT_ID, mClientId));
    this.setUsername(info.optString(COL_USERNAME, mUsername));
    this.setPassword(info.optString(COL_PASSWORD, mPassword));
    // Access level and visible fall back to a literal 0 rather than the field, which gives the
    // same result because their defaults are 0 and false.
    this.setAccessLevel(info.optInt(COL_ACCESS_LEVEL, 0));
    this.setVisible(info.optInt(COL_VISIBLE, 0) != 0);
    this.setPhone(info.optString(COL_PHONE, mPhone));
    this.setEmail(info.optString(COL_EMAIL, mEmail));
    this.setCreationTime(info.optString(COL_CREATION_TIME, mCreationTime));
    this.setLastUpdateTime(info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
    // With a null fallback, a response without access_token leaves the token null.
    this.setAccessToken(info.optString(ACCESS_TOKEN, mAccessToken));
  }

  private void parseCursor(Cursor cursor) {
    // Column values come straight from DataManager with no fallback. The access token has no
    // column, so it keeps its null default.
    this.setUserId(DataManager.getInt(cursor, COL_USER_ID));
    this.setClientId(DataManager.getInt(cursor, COL_CLIENT_ID));
    this.setUsername(DataManager.getString(cursor, COL_USERNAME));
    this.setPassword(DataManager.getString(cursor, COL_PASSWORD));
    this.setAccessLevel(DataManager.getInt(cursor, COL_ACCESS_LEVEL));
    this.setVisible(DataManager.getInt(cursor, COL_VISIBLE) != 0);
    this.setPhone(DataManager.getString(cursor, COL_PHONE));
    this.setEmail(DataManager.getString(cursor, COL_EMAIL));
    this.setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
    this.setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
  }
}
