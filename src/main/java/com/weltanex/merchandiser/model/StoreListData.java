/*
 * Extends the store model with a user assignment, a start/end date range, an area name and a
 * last-store time. Instances are filled from a database cursor, a string map or a Parcel, and the
 * map and cursor parsers run the parent parser before setting the extra fields. writeToParcel and
 * the Parcel constructor share one fixed field order, which lets CREATOR rebuild the object after
 * it is passed between Android components. isMatchKeyword supports filtering stores by a search
 * term.
 */
package com.weltanex.merchandiser.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltanex.merchandiser.manager.DataManager;

import java.util.HashMap;
import java.util.Locale;

public class StoreListData extends Store implements Parcelable {

  //----- Columns -----//
  protected static final String COL_USER_ID = "user_id";
  protected static final String COL_START_DATE = "start_date";
  protected static final String COL_END_DATE = "end_date";
  protected static final String COL_AREA_NAME = "area_name";
  protected static final String COL_LAST_STORE_TIME = "last_store_time";

  //----- View Information -----//
  public static final String VIEW_NAME = "store_view";
  /**
   * Format arguments are the user id and then two date strings. Passing the same day d twice, as
   * in format(GET_QUERY_FORMAT, 5, d, d), selects visible rows where start_date <= d <= end_date.
   * Grouping by channel_code and store_code leaves one row per store, and ordering by area_code
   * keeps the stores of one area together.
   */
  public static final String GET_QUERY_FORMAT = "SELECT * FROM " + VIEW_NAME + " WHERE visible = 1 AND " +
      COL_USER_ID + " = %d AND " + COL_START_DATE + " <= '%s' AND " + COL_END_DATE + ">= '%s' GROUP BY " +
      "channel_code, store_code ORDER BY area_code ASC";

  protected int mUserId = 0;
  protected String mAreaName = "";
  protected String mStartDate = "0000-00-00";
  protected String mEndDate = "0000-00-00";
  protected String mLastStoreTime = "";

  public StoreListData() {}

  public StoreListData(Cursor cursor) {
    this.parseCursor(cursor);
  }

  public StoreListData(HashMap<String, String> info) {
    this.parseInfo(info);
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them, so changing one method without
   * the other shifts every later read. The visible flag travels as a byte, with 1 meaning true.
   */
  public StoreListData(Parcel in) {
    mStoreCode = in.readString();
    mChannelCode = in.readString();
    mAddress = in.readString();
    mPhone = in.readString();
    mAreaCode = in.readString();
    mOpeningHour = in.readString();
    mVisible = in.readByte() == 1;
    mCreationTime = in.readString();
    mLastUpdateTime = in.readString();
    mUserId = in.readInt();
    mStartDate = in.readString();
    mEndDate = in.readString();
    mAreaName = in.readString();
    mLastStoreTime = in.readString();
  }

  public String getAreaName() {
    return mAreaName;
  }

  public void setAreaName(String areaName) {
    this.mAreaName = areaName;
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

  public int getUserId() {
    return mUserId;
  }

  public void setUserId(int userId) {
    this.mUserId = userId;
  }

  public String getLastStoreTime() {
    return mLastStoreTime;
  }

  public void setLastStoreTime(String lastStoreTime) {
    this.mLastStoreTime = lastStoreTime;
  }

  @Override
  protected void parseInfo(HashMap<String, String> info) {
    super.parseInfo(info);
    // Integer.parseInt throws NumberFormatException when user_id is missing or not integer text.
    this.setUserId(Integer.parseInt(info.get(COL_USER_ID)));
    this.setStartDate(info.get(COL_START_DATE));
    this.setEndDate(info.get(COL_END_DATE));
    this.setAreaName(info.get(COL_AREA_NAME));
    this.setLastStoreTime(info.get(COL_LAST_STORE_TIME));
  }

  @Override
  protected void parseCursor(Cursor cursor) {
    // Parent fields are filled before the subclass columns are read from the same cursor row.
    super.parseCursor(cursor);
    this.setUserId(DataManager.getInt(cursor, COL_USER_ID));
    this.setStartDate(DataManager.getString(cursor, COL_START_DATE));
    this.setEndDate(DataManager.getString(cursor, COL_END_DATE));
    this.setAreaName(DataManager.getString(cursor, COL_AREA_NAME));
    this.setLastStoreTime(DataManager.getString(cursor, COL_LAST_STORE_TIME));
  }

  /**
   * Lowercases the keyword and each field with the default locale, does a substring test, and
   * returns on the first hit; for example "AB" matches the store code "xab12". An empty keyword
   * matches every store, and area code and opening hour are never searched.
   */
  public boolean isMatchKeyword(String keyword) {
    keyword = keyword.toLowerCase(Locale.getDefault());
    if (mStoreCode.toLowerCase(Locale.getDefault()).contains(keyword)) return true;
    if (mChannelCode.toLowerCase(Locale.getDefault()).contains(keyword)) return true;
    if (mAddress.toLowerCase(Locale.getDefault()).contains(keyword)) return true;
    if (mPhone.toLowerCase(Locale.getDefault()).contains(keyword)) return true;
    if (mAreaName.toLowerCase(Locale.getDefault()).contains(keyword)) return true;
    return false;
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mStoreCode);
    dest.writeString(mChannelCode);
    dest.writeString(mAddress);
    dest.writeString(mPhone);
    dest.writeString(mAreaCode);
    dest.writeString(mOpeningHour);
    dest.writeByte((byte) (mVisible? 1 : 0));
    dest.writeString(mCreationTime);
    dest.writeString(mLastUpdateTime);
    dest.writeInt(mUserId);
    dest.writeString(mStartDate);
    dest.writeString(mEndDate);
    dest.writeString(mAreaName);
    dest.writeString(mLastStoreTime);
  }

  /**
   * Android rebuilds instances through this field, and createFromParcel delegates to the Parcel
   * constructor.
   */
  public static final Creator<StoreListData> CREATOR = new Creator<StoreListData>() {
    @Override
    public StoreListData createFromParcel(Parcel in) {
      return new StoreListData(in);
    }

    @Override
    public StoreListData[] newArray(int size) {
      return new StoreListData[size];
    }
  };
}
