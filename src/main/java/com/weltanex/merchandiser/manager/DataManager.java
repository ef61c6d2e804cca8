/*
 * Keeps the merchandiser app's reference data, survey answers and photo records in one local
 * SQLite database, shared through a single helper instance. The schema is built from versioned SQL
 * script text: each script is split on semicolons and the pieces are run in order, and an upgrade
 * runs the script of each version step in turn. Each query and save method brackets its work with
 * open() and close(), which reference-count one writable connection so that it is only really
 * closed when the last holder releases it. Save methods write inside one transaction with INSERT
 * OR REPLACE and report success as a boolean, while readers wrap each result row in a model object
 * built from the cursor. Rows with sync_status 0 are listed as pending, and rows with status 1
 * older than 90 days can be listed and purged.
 */
package com.weltanex.merchandiser.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.weltanex.merchandiser.model.Area;
import com.weltanex.merchandiser.model.Channel;
import com.weltanex.merchandiser.model.Client;
import com.weltanex.merchandiser.model.OSD;
import com.weltanex.merchandiser.model.OSDData;
import com.weltanex.merchandiser.model.OSDListData;
import com.weltanex.merchandiser.model.OSDQuestion;
import com.weltanex.merchandiser.model.OSDReason;
import com.weltanex.merchandiser.model.Photo;
import com.weltanex.merchandiser.model.Store;
import com.weltanex.merchandiser.model.StoreListData;
import com.weltanex.merchandiser.model.User;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The constructor is private, so instances come only from getInstance; the SQLiteOpenHelper base
 * calls onCreate or onUpgrade when open() first asks for the writable database.
 */
public class DataManager extends SQLiteOpenHelper
{
    private final String DEBUG_TAG = "DataManager.";

    private static final String DATABASE_NAME = "com.weltanex.merchandiser.sqlite";

    /**
     * The %d is filled with a schema version, so version 2 produces the name ending in _v2.sql;
     * both onCreate and onUpgrade build script names this way.
     */
    private static final String DATABASE_SCRIPT = "com.weltanex.merchandiser_v%d.sql";
    private static final String DATABASE_SCRIPT_WITH_TEST_DATA = "com.weltanex.merchandiser_data.sql";

    /**
     * Passed to the base helper; when this is larger than the version stored in the database file,
     * the base calls onUpgrade on the next open, and onUpgrade runs one script per version step.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Process-wide instance handed out by getInstance; releaseInstance clears this reference
     * without closing the database.
     */
    private static DataManager mDataManager = null;
    private Context mContext = null;

    private SQLiteDatabase mDatabase = null;
    /**
     * Counts open() calls not yet matched by close(); only the step from 0 to 1 opens the database
     * and only the step from 1 to 0 closes it, so nested callers share one connection.
     */
    private AtomicInteger mDBConnectionCount = new AtomicInteger(0);

    /**
     * When true, onCreate loads the test data script instead of the version 1 script; the
     * constructor sets it to false.
     */
    private boolean mDebug = false;

    // Constructors and Initializations --------------------------------

    private DataManager(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        mDebug = false;
    }

    /**
     * Synchronized so two threads calling at the same moment cannot each build a helper; the
     * context passed on the first call is the one kept, and contexts on later calls are ignored.
     */
    public static synchronized DataManager getInstance(Context context)
    {
        if (mDataManager == null)
            mDataManager = new DataManager(context);

        return mDataManager;
    }

    /**
     * Drops only the static reference; the old helper and any open connection stay as they are,
     * and the next getInstance call builds a new helper whose connection count starts at zero.
     */
    public static void releaseInstance()
    {
        mDataManager = null;
    }

    /**
     * Called by the base helper when the database has no schema yet, during the
     * getWritableDatabase call made from open().
     */
    public void onCreate(SQLiteDatabase database)
    {
        // Always formats version 1, so a fresh database is built from the _v1.sql script whatever
        // DATABASE_VERSION holds.
        String filename = String.format(Locale.getDefault(), DATABASE_SCRIPT, 1);

        if (mDebug)
            filename = DATABASE_SCRIPT_WITH_TEST_DATA;

        Log.i(DEBUG_TAG, filename);

        String createScript = readDatabaseScript(filename);
        Log.d(DEBUG_TAG, "Create Script:\n" + createScript);

        // execSQL runs one statement per call, so the script is cut at every semicolon and the
        // pieces run in file order; later statements may rely on tables created by earlier ones.
        String[] sqls = createScript.split(";");

        for (String sql : sqls)
        {
            database.execSQL(sql);
        }
    }

    /**
     * Runs the script of every version after oldVersion up to newVersion in ascending order; for
     * example old 1 and new 3 runs the v2 script fully and then the v3 script.
     */
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        for (int version = oldVersion + 1; version <= newVersion; version++)
        {
            String fileName = String.format(Locale.getDefault(), DATABASE_SCRIPT, version);
            String upgradeScript = readDatabaseScript(fileName);
            Log.d(DEBUG_TAG, "Upgrade Script (v" + version + "):\n" + upgradeScript);

            String[] sqls = upgradeScript.split(";");

            for (String sql : sqls)
            {
                database.execSQL(sql);
            }
        }
    }

    /**
     * Must be paired with close(); the first caller gets the writable database, which may run
     * onCreate or onUpgrade, and later callers reuse mDatabase until the count drops back to zero.
     * Synchronized with close() so the open or close happens together with the count change.
     */
    public synchronized void open() throws SQLiteException
    {
        if (mDBConnectionCount.incrementAndGet() == 1)
            mDatabase = this.getWritableDatabase();
    }

    /**
     * Overrides the base close so that callers release their reference; only the release that
     * brings the count to zero closes the underlying database.
     */
    public synchronized void close()
    {
        if (mDBConnectionCount.decrementAndGet() == 0)
            super.close();
    }

    /**
     * getColumnIndex returns -1 when the cursor has no column of that name, so the column must be
     * part of the query result.
     */
    public static int getInt(Cursor cursor, String colName)
    {
        int index = cursor.getColumnIndex(colName);
        return cursor.getInt(index);
    }

    /**
     * Maps an SQL NULL to an empty string, so callers of this helper never receive null.
     */
    public static String getString(Cursor cursor, String colName)
    {
        int index = cursor.getColumnIndex(colName);

        String value = cursor.getString(index);
        if (value == null)
            return "";

        return value;
    }

    /**
     * Loading of the script text is delegated to AppManager; onCreate and onUpgrade split and run
     * whatever text it returns.
     */
    private String readDatabaseScript(String fileName)
    {
        return AppManager.getInstance(mContext).loadTextStringFromFile(fileName);
    }

    /**
     * Deletes rows from osd_data and photo that have sync_status 1 and were last updated 90 days
     * or more before now; rows with any other status, including the status 0 rows listed as
     * pending, are kept whatever their age.
     */
    public void clearOutDatedData()
    {
        open();

        // DATETIME('now', '-90 days', 'localtime') takes the current UTC time, subtracts 90 days
        // and converts the result to local time; it is compared with last_update_time, so that
        // column must hold local time in the same YYYY-MM-DD HH:MM:SS form for the comparison to
        // follow time order.
        String[] clearQueries =
        {
                "DELETE FROM osd_data " +
                "WHERE last_update_time <= DATETIME('now', '-90 days', 'localtime') " +
                " AND sync_status = 1",

                "DELETE FROM photo " +
                "WHERE last_update_time <= DATETIME('now', '-90 days', 'localtime') " +
                " AND sync_status = 1"
        };

        // The two deletes run one after the other without a surrounding transaction.
        for (String query : clearQueries)
        {
            mDatabase.execSQL(query);
        }

        close();
    }

    // BEGIN -----------------------------------------------------------
    // TABLE: client
    // SAVE CLIENTS ----------------------------------------------------
    public synchronized boolean saveClients(ArrayList<Client> clients)
    {
        // Opens or reuses the connection and starts one transaction for the whole list, so either
        // every client is written or, on any failure, none is.
        open();
        mDatabase.beginTransaction();

        // Declared outside the try so the catch block can close it when compiling or binding fails
        // part way through.
        SQLiteStatement stmt = null;

        try
        {
            // INSERT OR REPLACE deletes any existing row that collides with the new one on a
            // primary key or unique constraint before inserting, so saving the same list twice
            // leaves one copy of each record.
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO client" +
                    "(client_id, client_name, visible" +
                    ", creation_time, last_update_time) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5)"
            );

            // One compiled statement is reused for every element; clearBindings after each execute
            // resets all parameters so no value carries into the next row. An empty list executes
            // nothing, still commits and returns true.
            for (Client client : clients)
            {
                stmt.bindLong(1, client.getClientId());
                // bindString throws IllegalArgumentException for a null value, so a client with a
                // null name or timestamp sends the whole save into the catch block.
                stmt.bindString(2, client.getClientName());
                // Booleans are stored as 1 or 0.
                stmt.bindLong(3, client.isVisible() ? 1 : 0);
                stmt.bindString(4, client.getCreationTime());
                stmt.bindString(5, client.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }

            // Marks the transaction for commit; endTransaction below commits only when this line
            // was reached.
            mDatabase.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            // Any exception, such as a constraint failure or a null string binding, lands here:
            // the transaction ends without being marked successful, so every row written so far in
            // this call is rolled back, the connection reference is released and false is
            // returned.
            ex.printStackTrace();
            if (stmt != null)
                stmt.close();

            mDatabase.endTransaction();
            close();
            return false;
        }

        // The success path releases in reverse order of acquisition: the statement, then the
        // transaction, which commits, then the connection reference.
        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    // END -------------------------------------------------------------
    // END -------------------------------------------------------------

    // BEGIN -----------------------------------------------------------
    // TABLE: users
    // LOCAL LOGIN -----------------------------------------------------
    public synchronized User localLogin(String email, String password)
    {
        // Returns the first visible user whose email and password both equal the arguments
        // exactly, or null when no row matches.
        User user = null;
        open();

        String query =
                "SELECT * FROM users " +
                "WHERE email = ? " +
                "AND password = ? " +
                "AND visible = 1";

        // Both values are bound as parameters; String.valueOf turns a null argument into the
        // four-letter text null, which is then searched for literally.
        Cursor cursor = mDatabase.rawQuery(query,
                new String[] { String.valueOf(email), String.valueOf(password) });
        // On an empty result isAfterLast is true after moveToFirst, so user stays null.
        cursor.moveToFirst();

        if (!cursor.isAfterLast())
        {
            // User reads its fields from the current cursor row; only the first match is used even
            // if several rows qualify.
            user = new User(cursor);
        }

        cursor.close();
        close();

        return user;
    }

    // SAVE USERS ------------------------------------------------------
    public synchronized boolean saveUsers(ArrayList<User> users)
    {
        // Same all-or-nothing transaction as saveClients, applied to the users table that
        // localLogin reads.
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try
        {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO users" +
                    "(user_id, client_id, username, password, access_level" +
                    ", visible, phone, email" +
                    ", creation_time, last_update_time) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)"
            );

            for (User user : users)
            {
                stmt.bindLong(1, user.getUserId());
                stmt.bindLong(2, user.getClientId());
                stmt.bindString(3, user.getUsername());
                // Stored exactly as getPassword returns it, and localLogin compares against this
                // column directly.
                stmt.bindString(4, user.getPassword());
                stmt.bindLong(5, user.getAccessLevel());
                stmt.bindLong(6, user.isVisible() ? 1 : 0);
                // A null phone or email throws in bindString and rolls back every user of this
                // call.
                stmt.bindString(7, user.getPhone());
                stmt.bindString(8, user.getEmail());
                stmt.bindString(9, user.getCreationTime());
                stmt.bindString(10, user.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (stmt != null)
                stmt.close();

            mDatabase.endTransaction();
            close();
            return false;
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    // END -------------------------------------------------------------
    // END -------------------------------------------------------------

    // TABLE: area
    // BEGIN -----------------------------------------------------------
    // SAVE AREAS ------------------------------------------------------
    public synchronized boolean saveAreas(ArrayList<Area> areas)
    {
        // Same pattern as saveClients: one transaction, one reused statement, and a full rollback
        // with false on the first exception.
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try
        {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO area" +
                    "(area_code, area_name, visible" +
                    ", creation_time, last_update_time) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5)"
            );

            for (Area area : areas)
            {
                // area_code is bound as text; getStores orders its results by a column of the same
                // name.
                stmt.bindString(1, area.getAreaCode());
                stmt.bindString(2, area.getAreaName());
                stmt.bindLong(3, area.isVisible() ? 1 : 0);
                stmt.bindString(4, area.getCreationTime());
                stmt.bindString(5, area.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (stmt != null)
                stmt.close();

            mDatabase.endTransaction();
            close();
            return false;
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    // END -------------------------------------------------------------
    // END -------------------------------------------------------------

    // BEGIN -----------------------------------------------------------
    // TABLE: channel
    // SAVE CHANNELS ---------------------------------------------------
    public synchronized boolean saveChannels(ArrayList<Channel> channels)
    {
        // Same transaction pattern as the other list saves, applied to the channel table.
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try
        {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO channel" +
                    "(group_code, channel_code, channel_name, thumbnail, visible" +
                    ", creation_time, last_update_time) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)"
            );

            for (Channel channel : channels)
            {
                stmt.bindString(1, channel.getGroupCode());
                stmt.bindString(2, channel.getChannelCode());
                stmt.bindString(3, channel.getChannelName());
                // thumbnail is also bound with bindString, so each channel needs a non-null
                // thumbnail string or the whole batch fails.
                stmt.bindString(4, channel.getThumbnail());
                stmt.bindLong(5, channel.isVisible() ? 1 : 0);
                stmt.bindString(6, channel.getCreationTime());
                stmt.bindString(7, channel.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (stmt != null)
                stmt.close();

            mDatabase.endTransaction();
            close();
            return false;
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    // END -------------------------------------------------------------
    // END -------------------------------------------------------------

    // BEGIN -----------------------------------------------------------
    // TABLE: store

    // SAVE STORES -----------------------------------------------------
    public synchronized boolean saveStores(ArrayList<Store> stores)
    {
        // Same transaction pattern as the other list saves, applied to the store table.
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try
        {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO store" +
                    "(store_code, channel_code, address, phone" +
                    ", area_code, opening_hour, visible" +
                    ", creation_time, last_update_time) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9)"
            );

            for (Store store : stores)
            {
                stmt.bindString(1, store.getStoreCode());
                stmt.bindString(2, store.getChannelCode());
                stmt.bindString(3, store.getAddress());
                stmt.bindString(4, store.getPhone());
                // channel_code and area_code are stored as plain values; nothing in this method
                // checks that matching channel or area rows exist.
                stmt.bindString(5, store.getAreaCode());
                stmt.bindString(6, store.getOpeningHour());
                stmt.bindLong(7, store.isVisible() ? 1 : 0);
                stmt.bindString(8, store.getCreationTime());
                stmt.bindString(9, store.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (stmt != null)
                stmt.close();

            mDatabase.endTransaction();
            close();
            return false;
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    // GET STORES ------------------------------------------------------
    public synchronized ArrayList<StoreListData> getStores(int userId, String date)
    {
        // Collects one entry per store and channel assigned to the user whose date window covers
        // the given date; an empty result gives an empty list, never null.
        ArrayList<StoreListData> stores = new ArrayList<>();

        open();
        // userId is written into the SQL text with %d, while the date is bound twice, once for
        // each end of the window, so a row qualifies when start_date <= date <= end_date. GROUP BY
        // collapses view rows that share channel and store into a single result row, and SQLite
        // fills that row's other columns from one of the grouped rows.
        String query = String.format(Locale.getDefault(),
                "SELECT * FROM store_view " +
                "WHERE visible = 1 " +
                "AND user_id = %d " +
                "AND start_date <= ? " +
                "AND end_date>= ? " +
                "GROUP BY channel_code, store_code " +
                "ORDER BY area_code ASC",
           userId
        );

        // The two bound values fill the two question marks in order, start_date first and end_date
        // second.
        Cursor cursor = mDatabase.rawQuery(query,
                new String[] { String.valueOf(date), String.valueOf(date) });
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            // StoreListData reads its fields from the current row of store_view.
            StoreListData store = new StoreListData(cursor);
            stores.add(store);
            cursor.moveToNext();
        }

        cursor.close();
        close();

        return stores;
    }

    // END -------------------------------------------------------------
    // END -------------------------------------------------------------

    // TABLE: osd
    // BEGIN -----------------------------------------------------------
    // SAVE OSDs -------------------------------------------------------
    public synchronized boolean saveOSDs(ArrayList<OSD> osds)
    {
        // Same transaction pattern as the other list saves, applied to the osd table.
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try
        {
            // Each row ties a file to a client, channel, store and user for a start and end date;
            // getOSDQuestions filters a view on the same user, store and date columns.
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO osd" +
                    "(filename, client_id, channel_code" +
                    ", store_code, user_id, start_date" +
                    ", end_date, task_name, visible" +
                    ", creation_time, last_update_time) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11)"
            );

            for (OSD osd : osds)
            {
                stmt.bindString(1, osd.getFilename());
                stmt.bindLong(2, osd.getClientId());
                stmt.bindString(3, osd.getChannelCode());
                stmt.bindString(4, osd.getStoreCode());
                stmt.bindLong(5, osd.getUserId());
                stmt.bindString(6, osd.getStartDate());
                stmt.bindString(7, osd.getEndDate());
                stmt.bindString(8, osd.getTaskName());
                stmt.bindLong(9, osd.isVisible() ? 1 : 0);
                stmt.bindString(10, osd.getCreationTime());
                stmt.bindString(11, osd.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (stmt != null)
                stmt.close();

            mDatabase.endTransaction();
            close();
            return false;
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    // END -------------------------------------------------------------
    // END -------------------------------------------------------------

    // TABLE: osd_data
    // BEGIN -----------------------------------------------------------
    // SAVE OSD DATA ---------------------------------------------------
    public synchronized boolean saveOSDData(OSDData osdData)
    {
        // Saves a single answer rather than a list, still inside a transaction so the same
        // rollback and boolean result apply; clearBindings is not needed because the statement is
        // executed once.
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try
        {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO osd_data " +
                    "(filename, client_id, channel_code" +
                    ", store_code, user_id, start_date" +
                    ", end_date, question_column, answer" +
                    ", sync_status, visible, creation_time" +
                    ", last_update_time) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9" +
                    ", ?10, ?11, ?12, ?13)"
            );

            stmt.bindString(1, osdData.getFilename());
            stmt.bindLong(2, osdData.getClientId());
            stmt.bindString(3, osdData.getChannelCode());
            stmt.bindString(4, osdData.getStoreCode());
            stmt.bindLong(5, osdData.getUserId());
            stmt.bindString(6, osdData.getStartDate());
            stmt.bindString(7, osdData.getEndDate());
            stmt.bindString(8, osdData.getQuestionColumn());
            stmt.bindString(9, osdData.getAnswer());
            // sync_status is stored as given; rows with 0 appear in getPendingOSDatas, and only
            // rows with 1 can be removed by clearOutDatedData.
            stmt.bindLong(10, osdData.getSyncStatus());
            stmt.bindLong(11, osdData.isVisible() ? 1 : 0);
            stmt.bindString(12, osdData.getCreationTime());
            stmt.bindString(13, osdData.getLastUpdateTime());
            stmt.execute();

            mDatabase.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (stmt != null)
                stmt.close();

            mDatabase.endTransaction();
            close();
            return false;
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    // GET OSD DATA ----------------------------------------------------
    public synchronized OSDData getOSDData(String filename, int clientId, String channelCode,
                                           String storeCode, int userId, String startDate,
                                           String endDate, String questionColumn)
    {
        // Looks up the answer saved for one exact combination of the eight key values, returning
        // the first match or null.
        OSDData osdData = null;

        open();

        // The two ints are formatted into the text and the six strings are bound in placeholder
        // order: filename, channel, store, start date, end date, question column; reordering the
        // array would compare values against the wrong columns.
        String query = String.format(Locale.getDefault(),
                "SELECT * FROM osd_data " +
                "WHERE filename = ? " +
                " AND client_id = %d " +
                " AND channel_code = ? " +
                " AND store_code = ? " +
                " AND user_id = %d " +
                " AND start_date = ? " +
                " AND end_date = ? " +
                " AND question_column = ? ",
            clientId, userId
        );

        // String.valueOf turns a null argument into the text null, so a null key matches only a
        // row that literally holds that text.
        Cursor cursor = mDatabase.rawQuery(query, new String[] {
                String.valueOf(filename), String.valueOf(channelCode),
                String.valueOf(storeCode), String.valueOf(startDate),
                String.valueOf(endDate), String.valueOf(questionColumn)
        });
        cursor.moveToFirst();

        if (!cursor.isAfterLast())
            osdData = new OSDData(cursor);

        cursor.close();
        close();

        return osdData;
    }

    // GET PENDING OSD DATAS -------------------------------------------
    public synchronized ArrayList<OSDData> getPendingOSDatas()
    {
        // Returns every osd_data row with sync_status 0 in the order SQLite yields them, as there
        // is no ORDER BY; an empty list when none are pending.
        ArrayList<OSDData> osdDatas = new ArrayList<>();

        open();

        String query = "SELECT * FROM osd_data WHERE sync_status = 0";

        Cursor cursor = mDatabase.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            OSDData osdData = new OSDData(cursor);
            osdDatas.add(osdData);
            cursor.moveToNext();
        }

        cursor.close();
        close();

        return osdDatas;
    }

    // END -------------------------------------------------------------
    // END -------------------------------------------------------------

    // TABLE: osd_question;
    // BEGIN -----------------------------------------------------------
    // SAVE OSD QUESTIONS ----------------------------------------------
    public synchronized boolean saveOSDQuestions(ArrayList<OSDQuestion> osdQuestions)
    {
        // Same transaction pattern as the other list saves, applied to the osd_question table.
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try
        {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO osd_question" +
                    "(filename, client_id, start_date" +
                    ", end_date, question_column, question" +
                    ", reason_category, option_unlock, admin_only" +
                    ", visible, creation_time, last_update_time) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5, ?6" +
                    ", ?7, ?8, ?9, ?10, ?11, ?12)"
            );

            for (OSDQuestion osdQuestion : osdQuestions)
            {
                stmt.bindString(1, osdQuestion.getFilename());
                stmt.bindLong(2, osdQuestion.getClientId());
                stmt.bindString(3, osdQuestion.getStartDate());
                stmt.bindString(4, osdQuestion.getEndDate());
                stmt.bindString(5, osdQuestion.getQuestionColumn());
                stmt.bindString(6, osdQuestion.getQuestion());
                stmt.bindString(7, osdQuestion.getReasonCategory());
                // reason_category is stored as text; getOSDReasonsWithReasonCategory later looks
                // up reasons by a category string of this kind.
                stmt.bindString(8, osdQuestion.getOptionUnlock());
                // admin_only and visible are each stored as 1 or 0.
                stmt.bindLong(9, osdQuestion.isAdminOnly() ? 1 : 0);
                stmt.bindLong(10, osdQuestion.isVisible() ? 1 : 0);
                stmt.bindString(11, osdQuestion.getCreationTime());
                stmt.bindString(12, osdQuestion.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (stmt != null)
                stmt.close();

            mDatabase.endTransaction();
            close();
            return false;
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    // GET OSD QUESTIONS -----------------------------------------------
    public synchronized ArrayList<OSDListData> getOSDQuestions(String storeCode, int userId, String date)
    {
        // Collects the visible questions for one user and store whose date window covers the given
        // date.
        ArrayList<OSDListData> osds = new ArrayList<>();

        open();
        // userId is formatted into the text; the bound array supplies date, date and store code
        // for the three question marks in that order. ASC is written only after question_column,
        // but ascending is also the default for start_date and filename, so the list groups
        // questions by file in start-date order.
        String query = String.format(Locale.getDefault(),
                "SELECT * FROM osd_question_view " +
                "WHERE visible = 1 " +
                "AND user_id = %d " +
                "AND start_date <= ? " +
                "AND end_date>= ? " +
                "AND store_code = ? " +
                "ORDER BY start_date, filename, question_column ASC",
                userId
        );

        Cursor cursor = mDatabase.rawQuery(query, new String[] {
                String.valueOf(date), String.valueOf(date), String.valueOf(storeCode)
        });
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            OSDListData osd = new OSDListData(cursor);
            osds.add(osd);
            cursor.moveToNext();
        }

        cursor.close();
        close();

        return osds;
    }

    // END -------------------------------------------------------------
    // END -------------------------------------------------------------

    // TABLE: osd_reason
    // BEGIN -----------------------------------------------------------
    // SAVE OSD REASONS ------------------------------------------------
    public synchronized boolean saveOSDReasons(ArrayList<OSDReason> osdReasons)
    {
        // Same transaction pattern as the other list saves, applied to the osd_reason table.
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try
        {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO osd_reason" +
                    "(reason_category, reason_code, reason_text" +
                    ", input_type, visible, creation_time" +
                    ", last_update_time) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)"
            );

            for (OSDReason osdReason : osdReasons)
            {
                stmt.bindString(1, osdReason.getReasonCategory());
                stmt.bindString(2, osdReason.getReasonCode());
                stmt.bindString(3, osdReason.getReasonText());
                // input_type is an int and is bound with bindLong.
                stmt.bindLong(4, osdReason.getInputType());
                stmt.bindLong(5, osdReason.isVisible() ? 1 : 0);
                stmt.bindString(6, osdReason.getCreationTime());
                stmt.bindString(7, osdReason.getLastUpdateTime());
                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (stmt != null)
                stmt.close();

            mDatabase.endTransaction();
            close();
            return false;
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    // GET OSD REASONS WITH REASON CATEGORY ----------------------------
    public synchronized ArrayList<OSDReason> getOSDReasonsWithReasonCategory(String reasonCategory)
    {
        // A null category falls back to the text 1, so the query always has a bound value; an
        // empty string is searched as given.
        String category = reasonCategory;

        if (category == null)
            category = "1";

        ArrayList<OSDReason> osdReasons = new ArrayList<>();

        open();

        String query =
                "SELECT * FROM osd_reason " +
                "WHERE reason_category = ? " +
                "AND visible = 1";

        // Only reasons with visible = 1 are returned, in the order SQLite yields them.
        Cursor cursor = mDatabase.rawQuery(query, new String[] { category });
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            OSDReason osdReason = new OSDReason(cursor);
            osdReasons.add(osdReason);
            cursor.moveToNext();
        }

        cursor.close();
        close();
        return osdReasons;
    }

    // END -------------------------------------------------------------
    // END -------------------------------------------------------------

    // TABLE: photo
    // BEGIN -----------------------------------------------------------
    // SAVE PHOTO ------------------------------------------------------
    public synchronized boolean savePhoto(Photo photo)
    {
        // Records one photo row in its own transaction; as with saveOSDData, sync_status decides
        // whether getPendingPhoto lists it and whether clearOutDatedData may later delete it.
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try
        {
            stmt = mDatabase.compileStatement(
                    "INSERT OR REPLACE INTO photo " +
                    "(photo_name, channel_code, store_code, client_id" +
                    ", user_id, filename, start_date" +
                    ", end_date, question_column, admin_only" +
                    ", sync_status, creation_time, last_update_time) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7" +
                    ", ?8, ?9, ?10, ?11, ?12, ?13)"
            );

            stmt.bindString(1, photo.getPhotoName());
            stmt.bindString(2, photo.getChannelCode());
            stmt.bindString(3, photo.getStoreCode());
            stmt.bindLong(4, photo.getClientId());
            stmt.bindLong(5, photo.getUserId());
            stmt.bindString(6, photo.getFilename());
            stmt.bindString(7, photo.getStartDate());
            stmt.bindString(8, photo.getEndDate());
            stmt.bindString(9, photo.getQuestionColumn());
            // admin_only is stored as 1 or 0, while sync_status is stored as the int given.
            stmt.bindLong(10, photo.isAdminOnly() ? 1 : 0);
            stmt.bindLong(11, photo.getSyncStatus());
            stmt.bindString(12, photo.getCreationTime());
            stmt.bindString(13, photo.getLastUpdateTime());
            stmt.execute();

            mDatabase.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (stmt != null)
                stmt.close();

            mDatabase.endTransaction();
            close();
            return false;
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    // GET PENDING PHOTOS ----------------------------------------------
    public synchronized ArrayList<Photo> getPendingPhoto()
    {
        // Same selection as getPendingOSDatas applied to the photo table: every row with
        // sync_status 0, unordered, or an empty list.
        ArrayList<Photo> photos = new ArrayList<>();

        open();

        String query = "SELECT * FROM photo WHERE sync_status = 0";

        Cursor cursor = mDatabase.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            Photo photo = new Photo(cursor);
            photos.add(photo);
            cursor.moveToNext();
        }

        cursor.close();
        close();

        return photos;
    }

    // GET OUTDATED PHOTOS ---------------------------------------------
    public synchronized ArrayList<Photo> getOutdatedPhoto()
    {
        // Selects exactly the rows that the photo DELETE in clearOutDatedData removes, so it must
        // run before that method to see them; after a purge it returns only rows that have aged
        // past 90 days since.
        ArrayList<Photo> photos = new ArrayList<>();

        open();

        String query =
                "SELECT * FROM photo " +
                "WHERE last_update_time <= DATETIME('now', '-90 days', 'localtime') " +
                " AND sync_status = 1";

        Cursor cursor = mDatabase.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            Photo photo = new Photo(cursor);
            photos.add(photo);
            cursor.moveToNext();
        }

        cursor.close();
        close();

        return photos;
    }

    // END -------------------------------------------------------------
    // END -------------------------------------------------------------
}
