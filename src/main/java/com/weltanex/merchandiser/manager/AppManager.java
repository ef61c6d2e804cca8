package com.weltanex.merchandiser.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beyondz.mercz.merchandising.system.library.BZFile;
import com.beyondz.mercz.merchandising.system.library.BZNetwork;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltanex.merchandiser.R;
import com.weltanex.merchandiser.activity.LoginActivity;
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
import com.weltanex.merchandiser.view.CustomProgressDialog;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One object serves the whole process: the private constructor blocks direct creation, getInstance
 * builds it on first use, and after releaseManager the next getInstance builds a fresh one with no
 * login user and no selected store.
 */
public class AppManager {

    ///////custom variables///////////
    private static AppManager mAppManager = null;
    /**
     * Key handed to BZNetwork.encodeStringWithKey in localLogin, so the encoded form must match
     * the password form DataManager keeps for offline login.
     */
    public static final String SERVER_SECRET_KEY = "SERVER_SECRET_KEY_PLACEHOLDER";
    /**
     * Key used when encoding the password sent to the server in login, and when encoding the
     * timestamp part of generated photo names.
     */
    public static final String CLIENT_SECRET_KEY = "CLIENT_SECRET_KEY_PLACEHOLDER";
    /**
     * These folder names are joined under the storage roots; for example a preview path reads
     * filesDir/merchandiser/photos/preview/photoName.
     */
    public static final String FILEPATH_PREVIEW = "preview";
    public static final String FILEPATH_ROOT = "merchandiser";
    public static final String FILEPATH_PHOTO = "photos";
    public static final String FILEPATH_CHANNEL_LOGO = "channel_logo";
    /**
     * Quality value given to Bitmap.compress for JPEG on its 0 to 100 scale, so every saved image
     * is written at the top quality setting.
     */
    public static final int PICTURE_COMPRESSION = 100;

    /**
     * getInstance replaces this on every call, so instance methods read preferences, resources and
     * DataManager through whichever context asked last.
     */
    private static Context mContext;

    ////////special variable/////
    private static Context mAppContext;
    /**
     * Holds at most one open camera; getCameraInstance releases it before opening again and
     * releaseCameraInstance sets it back to null.
     */
    private static Camera mCamera = null;
    /**
     * Prefix for every Log.d call in this class.
     */
    private static final String DEBUG_TAG = "AppManager.";

    ///Login User///
    private User mLoginUser;

    ////Selected Store///
    private StoreListData mSelectedStore;


    /**
     * Private so that getInstance is the only way to create the shared object.
     */
    private AppManager() {
    }

    /**
     * The instance is created once, but the context argument is stored on every call; the
     * application context is captured only the first time, or again after releaseManager has
     * cleared it.
     */
    public static AppManager getInstance(Context context) {
        if (mAppManager == null) {
            mAppManager = new AppManager();
        }
        // Later instance methods use this context until another getInstance call replaces it.
        mContext = context;
        //////to use context across whole app////
        if (mAppContext == null) {
            // The application context lives as long as the process, so broadcasts and storage
            // paths built from it do not depend on any single activity.
            mAppContext = context.getApplicationContext();
        }
        return mAppManager;
    }

    /**
     * Only the instance and the application context are dropped; the static activity context,
     * camera and progress dialog fields keep their values, and the login user and selected store
     * go with the discarded instance.
     */
    public static void releaseManager() {
        mAppContext = null;
        mAppManager = null;
    }


    /**
     * Returns null until getInstance has run, or after releaseManager; getPhotoLocalPath reads it
     * to build paths.
     */
    public static Context getAppContext() {
        return mAppContext;
    }

    /**
     * Lets a caller set the stored context directly, so the next getInstance keeps this value and
     * does not replace it.
     */
    public static void setAppContext(Context context) {
        mAppContext = context;
    }

    //////General Helper/////
    public static Camera.Size getDesirePictureSize(Camera camera) {
        // Size is an inner class of Camera, so a live camera object is needed to construct the
        // 1440x1080 target; getCameraInstance ranks supported sizes against its width only.
        return camera.new Size(1440,1080);
    }
    /////Activity Callback///
    public void handleOnStart() {
    }

    public void handleOnStop() {
    }

    /**
     * Every resume asks the server for changes, even before login; in that case the request simply
     * goes without a token.
     */
    public void handleOnResume() {
        getUpdateFromServer();
    }

    public void handleOnPause() {
    }

    /**
     * Runs only after an online login reply with status 0: the pending records are read and their
     * uploads started before outdated photo files and database rows are cleared.
     */
    public void appLoginPreparation() {
        loadAndUploadAllPendingTasks();
        clearOutdatedPhoto();
        clearOutdatedDatabaseData();
    }

    /**
     * Each pending record is sent as its own request; when no token is available each upload call
     * returns without sending.
     */
    private void loadAndUploadAllPendingTasks() {
        Log.d(DEBUG_TAG, "loadAndUploadAllPendingTasks");
        //// load and upload all pending OSD///
        ArrayList<OSDData> osdDatas = DataManager.getInstance(mContext).getPendingOSDatas();
        uploadOSDs(osdDatas);

        //// load and upload all pending photo ///
        ArrayList<Photo> photos = DataManager.getInstance(mContext).getPendingPhoto();
        uploadPhotos(photos);
    }

    /**
     * Only the image files are removed here; the database records are left to
     * clearOutdatedDatabaseData, which runs afterwards.
     */
    private void clearOutdatedPhoto() {
        ArrayList<Photo> outdatedPhotos = DataManager.getInstance(mContext).getOutdatedPhoto();
        for (Photo photo : outdatedPhotos) {
            //// remove file from local storage ////
            String filePath = getPhotoLocalPath(mContext, photo.getPhotoName());
            File photoFile = new File(filePath);
            // The boolean result is not checked, so a file that is already missing is skipped
            // without notice.
            photoFile.delete();
        }
    }

    private void clearOutdatedDatabaseData() {
        DataManager.getInstance(mContext).clearOutDatedData();
    }

    /**
     * The password is encoded with the client key before sending, and the progress dialog stays up
     * until the response handler hides it by its "login" tag.
     */
    public void login(String email, String password, final LoginActivity.LoginListener listener) {
        Log.d(DEBUG_TAG, "login");

        String encodedPassword = BZNetwork.encodeStringWithKey(password, CLIENT_SECRET_KEY);
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", encodedPassword);
        // Indeterminate, not cancelable and not replaceable, so any other showProgressHud call
        // returns early until hideProgressHud("login") runs.
        showProgressHud(mContext, "Login in progress ..", true, false, null, false, "login");
        NetworkManager.getInstance().login(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                hideProgressHud("login");
                Log.d(DEBUG_TAG, "onSuccess");
                // A reply without a "status" field reads as -1 and takes the failure branch.
                int status = response.optInt("status", -1);
                boolean loginSuccess = false;
                // Any status 0 reply reports loginSuccess to the listener and then runs
                // appLoginPreparation, even when the user object could not be read.
                if (status == 0) {
                    JSONObject responseObject = response.optJSONObject("response");
                    if (responseObject != null) {
                        JSONObject info = responseObject.optJSONObject("user");
                        if (info != null) {
                            mLoginUser = new User(info);
                            if (mLoginUser != null) {
                                // Keeps the email so getLastLoginName can fill in the login form
                                // next time.
                                saveStringToPref(mContext.getString(R.string.PREF_KEY_LAST_LOGIN_NAME), email);
                                saveStringToPref(mContext.getString(R.string.PREF_KEY_LAST_password), "");
                                loginSuccess = true;

                            }
                        }
                    }
                    // The listener hears the result before the uploads and clean-up start, so the
                    // UI does not wait for them.
                    listener.onLoginCompleted(loginSuccess);
                    appLoginPreparation();
                } else {
                    // A server reply with a non-zero status, such as rejected credentials, reports
                    // false and does not try the offline login.
                    listener.onLoginCompleted(loginSuccess);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Only a network or HTTP failure reaches here; the raw password is handed to
                // localLogin, which encodes it with the server key.
                hideProgressHud("login");
                localLogin(email, password, listener);
            }
        });
    }

    /**
     * A failed local match leaves any previous mLoginUser in place, and the listener may be null
     * when a caller needs no callback.
     */
    public void localLogin(String email, String password, final LoginActivity.LoginListener listener) {
        Log.d(DEBUG_TAG, "localLogin");
        String encodedPassword = BZNetwork.encodeStringWithKey(password, SERVER_SECRET_KEY);
        User loginUser = DataManager.getInstance(mContext).localLogin(email, encodedPassword);
        if (loginUser != null) {
            mLoginUser = loginUser;
        }
        if (listener != null) {
            listener.onLoginCompleted(loginUser != null);
        }
    }

    /**
     * The broadcast goes through the application context so that a receiver registered by any
     * activity can react by leaving the logged-in screens.
     */
    public void forceLogout() {
        logout();
        //// broadcast forced logout notification ////
        Intent intent = new Intent(mContext.getResources().getString(R.string.INTENT_FORCE_LOGOUT));
        LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
    }

    /**
     * Without a token nothing happens and mLoginUser is kept; otherwise the request is sent and
     * both handlers ignore its outcome.
     */
    public void logout() {
        Log.d(DEBUG_TAG, "logout");
        RequestParams params = new RequestParams();
        String accessToken = getAccessToken();
        if (accessToken == null) {
            return;
        }
        params.put("token", accessToken);
        NetworkManager.getInstance().logout(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

            }
        });
        // The user is cleared and queued network work stopped right away, without waiting for the
        // logout reply.
        mLoginUser = null;
        NetworkManager.getInstance().stopAndClearAllTasks();
    }

    /**
     * Returns 0 when nobody is logged in.
     */
    public int getLoginUserId() {
        if (mLoginUser != null) {
            return mLoginUser.getUserId();
        }
        return 0;
    }

    /**
     * Falls back to "ADHOC", which then shows up in generated photo names.
     */
    public String getLoginUsername() {
        if (mLoginUser != null) {
            return mLoginUser.getUsername();
        }
        return "ADHOC";
    }

    /**
     * Null when no user is logged in; every upload and logout checks for it first.
     */
    public String getAccessToken() {
        if (mLoginUser != null) {
            return mLoginUser.getAccessToken();
        }
        return null;
    }

    /**
     * The store chosen in the UI; getPhotoNameForADHOC and saveAndUploadPhoto read it, and it may
     * be null.
     */
    public StoreListData getSelectedStore() {
        return mSelectedStore;
    }

    public void updateSelectedStore(StoreListData store) {
        mSelectedStore = store;
    }

    /**
     * Requests only records changed since the stored timestamp; the token is attached only when it
     * is non-empty.
     */
    public void getUpdateFromServer() {
        Log.d(DEBUG_TAG, "getUpdateFromServer");
        String token = getAccessToken();
        if (token == null || token.isEmpty()) {
            Log.d(DEBUG_TAG, "Access token is empty");
        }
        RequestParams params = new RequestParams();
        // On the first run the stored time is absent, so "0000-00-00 00:00:00" is sent and the
        // server is asked for everything.
        params.put("last_update_time", getUpdateTimestamp());
        if (token != null && !token.isEmpty()) {
            params.put("token", token);
        }
        NetworkManager.getInstance().getUpdate(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                int status = response.optInt("status", -1);
                // A 403 or 404 status logs the user out, then also falls through to the failure
                // log because the status is not 0.
                if (status == 403 || status == 404) {
                    forceLogout();
                }
                if (status == 0) {
                    JSONObject responseObject = response.optJSONObject("response");
                    // A status 0 reply without a "response" object changes nothing and leaves the
                    // stored timestamp as it was.
                    if (responseObject == null) {
                        return;
                    } else {
                        parseUpdate(responseObject);
                    }
                } else {
                    Log.d(DEBUG_TAG, "Get Update Failed");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(DEBUG_TAG, "Get Update Failed");
            }
        });
    }

    /**
     * Each block below works the same way: a missing or empty array is skipped, entries that are
     * not JSON objects are dropped, and the rest are built into models and saved as one list; for
     * example a "client" array holding object, number, object saves two Client records.
     */
    public void parseUpdate(JSONObject response) {
        //////////parse client/////////
        {
            // Client list from the "client" key.
            JSONArray jsonClientList = response.optJSONArray("client");
            if (jsonClientList != null && jsonClientList.length() > 0) {
                ArrayList<Client> clientList = new ArrayList<>();
                for (int i = 0; i < jsonClientList.length(); i++) {
                    JSONObject info = jsonClientList.optJSONObject(i);
                    if (info != null) {
                        Client client = new Client(info);
                        clientList.add(client);
                    }
                }
                DataManager.getInstance(mContext).saveClients(clientList);
            }
        }

        //////////parse channel/////////
        {
            // Channel list from the "channel" key.
            JSONArray jsonChannelList = response.optJSONArray("channel");
            if (jsonChannelList != null && jsonChannelList.length() > 0) {
                ArrayList<Channel> channelList = new ArrayList<>();
                for (int i = 0; i < jsonChannelList.length(); i++) {
                    JSONObject info = jsonChannelList.optJSONObject(i);
                    if (info != null) {
                        Channel channel = new Channel(info);
                        channelList.add(channel);
                    }
                }
                DataManager.getInstance(mContext).saveChannels(channelList);
            }
        }

        //////////parse area/////////
        {
            // Area list from the "area" key.
            JSONArray jsonAreaList = response.optJSONArray("area");
            if (jsonAreaList != null && jsonAreaList.length() > 0) {
                ArrayList<Area> areaList = new ArrayList<>();
                for (int i = 0; i < jsonAreaList.length(); i++) {
                    JSONObject info = jsonAreaList.optJSONObject(i);
                    if (info != null) {
                        Area area = new Area(info);
                        areaList.add(area);
                    }
                }
                DataManager.getInstance(mContext).saveAreas(areaList);
            }
        }

        //////////parse store/////////
        {
            // Store list from the "store" key.
            JSONArray jsonStoreList = response.optJSONArray("store");
            if (jsonStoreList != null && jsonStoreList.length() > 0) {
                ArrayList<Store> storeList = new ArrayList<>();
                for (int i = 0; i < jsonStoreList.length(); i++) {
                    JSONObject info = jsonStoreList.optJSONObject(i);
                    if (info != null) {
                        Store store = new Store(info);
                        storeList.add(store);
                    }
                }
                DataManager.getInstance(mContext).saveStores(storeList);
            }
        }

        //////////parse user/////////
        {
            // The same User model built during login is used here, so saved users can later serve
            // localLogin.
            JSONArray jsonUserList = response.optJSONArray("user");
            if (jsonUserList != null && jsonUserList.length() > 0) {
                ArrayList<User> userList = new ArrayList<>();
                for (int i = 0; i < jsonUserList.length(); i++) {
                    JSONObject info = jsonUserList.optJSONObject(i);
                    if (info != null) {
                        User user = new User(info);
                        userList.add(user);
                    }
                }
                DataManager.getInstance(mContext).saveUsers(userList);
            }
        }
        //////////parse osd /////////
        {
            // OSD definitions from the "osd" key.
            JSONArray jsonOSDList = response.optJSONArray("osd");
            if (jsonOSDList != null && jsonOSDList.length() > 0) {
                ArrayList<OSD> osdList = new ArrayList<>();
                for (int i = 0; i < jsonOSDList.length(); i++) {
                    JSONObject info = jsonOSDList.optJSONObject(i);
                    if (info != null) {
                        OSD osd = new OSD(info);
                        osdList.add(osd);
                    }
                }
                DataManager.getInstance(mContext).saveOSDs(osdList);
            }
        }
        //////////parse osd question/////////
        {
            // OSD questions from the "osd_question" key.
            JSONArray jsonOSDQuestionList = response.optJSONArray("osd_question");
            if (jsonOSDQuestionList != null && jsonOSDQuestionList.length() > 0) {
                ArrayList<OSDQuestion> osdQuestionList = new ArrayList<>();
                for (int i = 0; i < jsonOSDQuestionList.length(); i++) {
                    JSONObject info = jsonOSDQuestionList.optJSONObject(i);
                    if (info != null) {
                        OSDQuestion osdQuestion = new OSDQuestion(info);
                        osdQuestionList.add(osdQuestion);
                    }
                }
                DataManager.getInstance(mContext).saveOSDQuestions(osdQuestionList);
            }
        }
        //////////parse osd reason/////////
        {
            // OSD reasons from the "osd_reason" key.
            JSONArray jsonOSDReasonList = response.optJSONArray("osd_reason");
            if (jsonOSDReasonList != null && jsonOSDReasonList.length() > 0) {
                ArrayList<OSDReason> osdReasonList = new ArrayList<>();
                for (int i = 0; i < jsonOSDReasonList.length(); i++) {
                    JSONObject info = jsonOSDReasonList.optJSONObject(i);
                    if (info != null) {
                        OSDReason osdReason = new OSDReason(info);
                        osdReasonList.add(osdReason);
                    }
                }
                DataManager.getInstance(mContext).saveOSDReasons(osdReasonList);
            }
        }
        // The timestamp is written even when every array was empty, and it comes from the device
        // clock at the end of parsing, not from the server.
        saveGetUpdateTimestamp();

        ///broadcast newly update complete ///
        Intent intent = new Intent(mContext.getResources().getString(R.string.INTENT_GET_UPDATE));
        // Screens listening for this intent can reload their lists once all sections have been
        // saved.
        LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
    }


    /**
     * Uses the "yyyy-MM-dd HH:mm:ss" pattern in the device's default locale and time zone, which
     * is the form getUpdateTimestamp hands back to the server.
     */
    public void saveGetUpdateTimestamp() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(new Date());
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                mContext.getString(R.string.PREF_FILE_KEY), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(mContext.getString(R.string.PREF_KEY_GET_UPDATE_TIME), formattedDate);
        // commit writes to disk before returning; its boolean result is not checked.
        editor.commit();
    }

    /**
     * Returns the stored time, or the all-zero default when no update has been parsed yet.
     */
    public String getUpdateTimestamp() {
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                mContext.getString(R.string.PREF_FILE_KEY), Context.MODE_PRIVATE);
        return sharedPref.getString(mContext.getString(R.string.PREF_KEY_GET_UPDATE_TIME), "0000-00-00 00:00:00");
    }

    /**
     * Returns an empty string when no login has succeeded yet.
     */
    public String getLastLoginName() {
        return getStringFromPref(mContext.getString(R.string.PREF_KEY_LAST_LOGIN_NAME), "");
    }

    /**
     * Reads the value login writes under the password key, or "" when it was never written.
     */
    public String getLastPassword() {
        return getStringFromPref(mContext.getString(R.string.PREF_KEY_LAST_password), "");
    }

    /**
     * Every preference helper opens the same private file named by PREF_FILE_KEY, so string and
     * int values share one store.
     */
    public void saveStringToPref(String key, String value) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                mContext.getString(R.string.PREF_FILE_KEY), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * defaultValue is returned when the key is absent.
     */
    public String getStringFromPref(String key, String defaultValue) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                mContext.getString(R.string.PREF_FILE_KEY), Context.MODE_PRIVATE);
        return sharedPref.getString(key, defaultValue);
    }

    /**
     * Same file as the string helpers, with a synchronous commit.
     */
    public void saveIntToPref(String key, int value) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                mContext.getString(R.string.PREF_FILE_KEY), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * defaultValue is returned when the key is absent.
     */
    public int getIntFromPref(String key, int defaultValue) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                mContext.getString(R.string.PREF_FILE_KEY), Context.MODE_PRIVATE);
        return sharedPref.getInt(key, defaultValue);
    }

    ///////////////////////////////OSD Data and Photo Handling///////////

    public OSDData saveOSDData(OSDListData osd) {
        ////get the OSD data from the database ////
        OSDData osdData = DataManager.getInstance(mContext).getOSDData(osd.getFilename(), osd.getClientId(), osd.getChannelCode(), osd.getStoreCode(), osd.getUserId(), osd.getStartDate(), osd.getEndDate(), osd.getQuestionColumn());
        // The lookup key combines filename, client, channel, store, user, start and end dates and
        // question column, so there is one record per combination.
        if (osdData == null) {
            // A new record copies every field from the list item.
            osdData = new OSDData();    //// create a new record if not found
            osdData.load(osd);
        } else {
            // Every other field of the stored record is kept unchanged.
            osdData.setAnswer(osd.getAnswer());     //// if found, only update the answer
            ////update syncStatus to pending sync ////
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateTime = df.format(new Date());

            // 0 marks the record as pending, which lets getPendingOSDatas pick it up at the next
            // login if this upload fails; a successful upload sets it to 1.
            osdData.setSyncStatus(0);
            osdData.setLastUpdateTime(currentDateTime);
        }
        ////store in the database ///
        DataManager.getInstance(mContext).saveOSDData(osdData);

        // The same object that was persisted is returned, and uploadOSD later changes and saves it
        // again.
        return osdData;
    }

    /**
     * Saving before uploading means a failed or skipped upload still leaves a pending record to
     * send later.
     */
    public void saveAndUploadOSDData(final OSDListData osd) {
        final OSDData osdData = saveOSDData(osd);

        uploadOSD(osdData);
    }

    public void uploadOSDs(ArrayList<OSDData> osds) {
        for (OSDData osd : osds) {
            uploadOSD(osd);
        }
    }

    /**
     * With no token the request is not sent and the record keeps its pending status.
     */
    public void uploadOSD(final OSDData osd) {
        String token = getAccessToken();
        if (token == null || token.isEmpty()) {
            Log.d(DEBUG_TAG, "Access token is invalid");
            return;
        }
        // The model supplies its own fields, and the token is added on top.
        RequestParams params = osd.getRequestParams();
        params.put("token", token);
        NetworkManager.getInstance().uploadOSDData(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                int status = response.optInt("status", -1);
                if (status == 0) {
                    Log.d(DEBUG_TAG, "saveAndUploadOSDData onSuccess");
                    // Only a status 0 reply marks the record synced and rewrites it with the
                    // current device time.
                    osd.setSyncStatus(1);
                    ////update the timestamp ///
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String currentDateTime = df.format(new Date());
                    osd.setLastUpdateTime(currentDateTime);
                    //// store in database ////
                    DataManager.getInstance(mContext).saveOSDData(osd);
                } else {
                    Log.d(DEBUG_TAG, "saveAndUploadOSDData onSuccess but failed: " + response.optString("message"));
                    // Any other status leaves the record pending; 403 and 404 also log the user
                    // out.
                    if (status == 403 || status == 404) {
                        forceLogout();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d(DEBUG_TAG, "saveAndUploadOSDData onFailure: " + responseString);
            }
        });
    }

    /**
     * The Photo takes its store and user from the current selection and login at the moment of the
     * call, so both should be set before taking a picture.
     */
    public void saveAndUploadPhoto(Context context, String photoName, OSDListData osd) {
        Log.d(DEBUG_TAG, "saveAndUploadPhoto");
        Photo photo = new Photo();
        photo.load(photoName, mSelectedStore, mLoginUser, osd);
        //// save to database ////
        DataManager.getInstance(mContext).savePhoto(photo);

        //// upload the photo ///
        uploadPhoto(photo);
    }

    public void uploadPhotos(ArrayList<Photo> photos) {
        for (Photo photo : photos) {
            uploadPhoto(photo);
        }
    }

    /**
     * The image is read from the path getPhotoLocalPath builds, so the file must have been saved
     * there under the same photo name.
     */
    public void uploadPhoto(final Photo photo) {
        String token = getAccessToken();
        if (token == null || token.isEmpty()) {
            Log.d(DEBUG_TAG, "Access token is invalid");
            return;
        }
        String filePath = getPhotoLocalPath(mContext, photo.getPhotoName());
        RequestParams params = photo.getRequestParams();
        params.put("token", token);
        try {
            // RequestParams throws FileNotFoundException when the file is missing; then no request
            // is sent and the database record stays as it was.
            params.put("photo", new File(filePath));
        } catch (FileNotFoundException e) {
            Log.d(DEBUG_TAG, "Could not load photo:" + photo.getPhotoName());
            return;
        }

        Log.d(DEBUG_TAG, "Ready to upload photo");
        NetworkManager.getInstance().uploadPhoto(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                int status = response.optInt("status", -1);

                if (status == 0) {
                    Log.d(DEBUG_TAG, "saveAndUploadPhoto onSuccess");
                    // Only a status 0 reply marks the photo synced; other replies leave it pending
                    // for the next login.
                    photo.setSyncStatus(1);
                    ////update the timestamp ///
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String currentDateTime = df.format(new Date());
                    photo.setLastUpdateTime(currentDateTime);
                    //// store into database ////
                    DataManager.getInstance(mContext).savePhoto(photo);

                } else {
                    Log.d(DEBUG_TAG, "saveAndUploadPhoto onSuccess but failed2: " + response.optString("message"));
                    if (status == 403 || status == 404) {
                        forceLogout();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d(DEBUG_TAG, "saveAndUploadPhoto onFailure:" + responseString);
            }
        });
    }
    //////////Save Image to External


    public Bitmap prepareBitmap(byte[] data) {
        // Decodes the JPEG bytes, then rotates them by 90 degrees, which swaps width and height: a
        // 1440x1080 frame comes back as 1080x1440, matching the 90-degree display orientation set
        // in getCameraInstance.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // rotate Image
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.postRotate(90);
        // The filter flag smooths the pixels while the bitmap is rotated.
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
        return rotateBitmap;
    }

    /**
     * Called once per save attempt: with the full file path on success, or with no detail on
     * failure.
     */
    public interface SaveImageListener {
        public void onImageSaveSuccess(String savePath);

        public void onImageSaveFailed();
    }

    /**
     * The file goes to externalStorage/merchandiser/folderName/fileName and is then handed to the
     * media scanner; when storage is not mounted or not writable the listener, if any, is told it
     * failed.
     */
    public static void saveImageToExternal(Context context, Bitmap bitmap, String folderName, String fileName, SaveImageListener listener) {
        if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            if (listener != null) {
                listener.onImageSaveFailed();
            }

            return;
        }
        try {
            File root = Environment.getExternalStorageDirectory();
            if (root.canWrite()) {
                // The caller's folder is nested under the app root, so "photos" becomes
                // merchandiser/photos.
                folderName = AppManager.FILEPATH_ROOT + "/" + folderName;

                // Slashes and ampersands are turned into plus signs, so "A/B&C.jpg" becomes
                // "A+B+C.jpg" and the file cannot end up in an unintended subfolder.
                fileName = fileName.replace("/", "+").replace("&", "+");
                File imageDirectory = new File(root + "/" + folderName);
                if (!imageDirectory.exists()) {
                    boolean success = imageDirectory.mkdirs();
                    if (!success) {
                        Log.d(DEBUG_TAG, "Cannot create folder: " + root + "/" + folderName);
                        listener.onImageSaveFailed();
                        return;
                    }
                }
                File newFile = new File(root + "/" + folderName, fileName);
                FileOutputStream out = new FileOutputStream(newFile);
                // JPEG at PICTURE_COMPRESSION quality, the same format used by every save helper
                // here.
                bitmap.compress(Bitmap.CompressFormat.JPEG, PICTURE_COMPRESSION, out);
                out.close();
                try {
                    // Scanning lets gallery apps list the new file; the completion callback does
                    // nothing.
                    MediaScannerConnection.scanFile(context, new String[]{newFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                Log.d(DEBUG_TAG, "saveImageToExternal, Path: " + newFile.toString());

                if (listener != null) {
                    listener.onImageSaveSuccess(newFile.toString());
                }

            } else if (listener != null) {
                listener.onImageSaveFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (listener != null) {
                listener.onImageSaveFailed();
            }
        }
    }

    /**
     * Same layout as saveImageToExternal but under the app's private files directory, with no
     * mount check and no media scan.
     */
    public static void saveImageToInternal(Context context, Bitmap bitmap, String folderName, String fileName, SaveImageListener listener) {
        try {
            File root = context.getFilesDir();
            if (root.canWrite()) {
                folderName = AppManager.FILEPATH_ROOT + "/" + folderName;

                // Same character replacement as in saveImageToExternal, so both locations use
                // matching file names.
                fileName = fileName.replace("/", "+").replace("&", "+");
                File imageDirectory = new File(root + "/" + folderName);
                if (!imageDirectory.exists()) {
                    boolean success = imageDirectory.mkdirs();
                    if (!success) {
                        Log.d(DEBUG_TAG, "Cannot create folder: " + root + "/" + folderName);
                        listener.onImageSaveFailed();
                        return;
                    }
                }
                File newFile = new File(root + "/" + folderName, fileName);
                FileOutputStream out = new FileOutputStream(newFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, PICTURE_COMPRESSION, out);
                out.close();
                listener.onImageSaveSuccess(newFile.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onImageSaveFailed();
        }
    }

    /**
     * A sample size of 8 decodes every eighth pixel in each direction, so a 1440x1080 image loads
     * as 180x135, one sixty-fourth of the pixels; the result is null when the file cannot be
     * decoded.
     */
    public static Bitmap getScaledImageFromInternal(String filePath) {
        File imgFile = new File(filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // downsize the image
        options.inSampleSize = 8;
        return BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
    }

    /**
     * Builds filesDir/merchandiser/folderName/filename, the same layout saveImageToInternal
     * writes, then loads it at full size.
     */
    public static Bitmap getImageFromInternal(Context context, String folderName, String filename) {
        File root = context.getFilesDir();

        folderName = AppManager.FILEPATH_ROOT + "/" + folderName;

        String filePath = root + "/" + folderName + "/" + filename;
        return getImageFromInternal(filePath);
    }

    /**
     * Returns null when the file is absent or cannot be decoded.
     */
    public static Bitmap getImageFromInternal(String filePath) {
        Bitmap myBitmap = null;
        File imgFile = new File(filePath);


        if (imgFile.exists()) {
            myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }
        return myBitmap;
    }

    /**
     * Creates any missing parent folders and returns true only after the JPEG has been written and
     * closed.
     */
    public static boolean saveImageToPath(Bitmap bitmap, String savePath) {
        try {
            File newFile = new File(savePath);
            // A bare file name has no parent, and the exception this causes is caught below and
            // returns false.
            File imageDirectory = newFile.getParentFile();

            if (!imageDirectory.exists()) {
                boolean success = imageDirectory.mkdirs();
                if (!success) {
                    Log.d(DEBUG_TAG, "Cannot create folder: " + imageDirectory);
                    return false;
                }
            }

            FileOutputStream out = new FileOutputStream(newFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, PICTURE_COMPRESSION, out);
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The code is upper-cased with the default locale, so "ab" resolves to
     * filesDir/merchandiser/channel_logo/AB.jpg.
     */
    public static String getChannelLocalPath(Context context, String channelCode) {
        File root = context.getFilesDir();
        String filename = root + "/" + FILEPATH_ROOT + "/" + FILEPATH_CHANNEL_LOGO + "/" + channelCode.toUpperCase(Locale.getDefault()) + ".jpg";
        return filename;
    }

    /**
     * Produces channel_store_user_encoded.jpg, using the ADHOC resource text for channel and store
     * when no store is selected.
     */
    public static String getPhotoNameForADHOC(Context context) {
        String ADHOC = context.getResources().getString(R.string.ADHOC);
        String channelCode = ADHOC;
        String storeCode = ADHOC;
        StoreListData store = AppManager.getInstance(context).getSelectedStore();
        if (store != null) {
            channelCode = store.getChannelCode();
            storeCode = store.getStoreCode();
        }
        // Calling getInstance here also replaces the stored activity context with this one.
        String username = AppManager.getInstance(context).getLoginUsername().replaceAll("\\s+", "");   //// remove space

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String currentDateTime = df.format(new Date());

        // The encoded timestamp, to the second, keeps names from repeating for the same store and
        // user; for example channel C1, store S9 and user "sales rep" give C1_S9_salesrep_
        // followed by the encoded time and ".jpg".
        String photoName = channelCode + "_" + storeCode + "_" + username + "_" + BZNetwork.encodeStringWithKey(currentDateTime, AppManager.CLIENT_SECRET_KEY) + ".jpg";
        return photoName;
    }

    /**
     * Same naming scheme as getPhotoNameForADHOC, but the channel and store codes come from the
     * OSD item.
     */
    public static String getPhotoNameWithOSD(Context context, OSDListData osd) {
        String channelCode = osd.getChannelCode();
        String storeCode = osd.getStoreCode();
        String username = AppManager.getInstance(context).getLoginUsername().replaceAll("\\s+", "");   //// remove space

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String currentDateTime = df.format(new Date());

        String photoName = channelCode + "_" + storeCode + "_" + username + "_" + BZNetwork.encodeStringWithKey(currentDateTime, AppManager.CLIENT_SECRET_KEY) + ".jpg";
        return photoName;
    }

    /**
     * Up to API level 29 the photo sits in the app-specific external folder for "merchandiser",
     * and above it in the shared DCIM/merchandiser/photos folder; uploadPhoto and
     * clearOutdatedPhoto use this path, so where the camera screen saves must agree with it.
     */
    public static String getPhotoLocalPath(Context context, String photoName) {
        context.getFilesDir();
        String filename;
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // Relies on getAppContext, which is null until getInstance has run.
            filename = getAppContext().getExternalFilesDir(AppManager.FILEPATH_ROOT)+ "/" + AppManager.FILEPATH_PHOTO + "/" + photoName;
        } else {
            filename = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+ "/" + AppManager.FILEPATH_ROOT + "/" + AppManager.FILEPATH_PHOTO + "/" + photoName;
        }
        return filename;
    }

    /**
     * Preview copies always live in private internal storage, whatever the API level.
     */
    public static String getPhotoPreviewLocalPath(Context context, String photoName) {
        File root = context.getFilesDir();
        String filename = root + "/" + FILEPATH_ROOT + "/" + FILEPATH_PHOTO + "/" + FILEPATH_PREVIEW + "/" + photoName;
        return filename;
    }

    ///////Camera Helper///
    public static Camera getCameraInstance() {
        // Any camera already held is released first, so this class never keeps two open at once.
        releaseCameraInstance();
        try {
            // Camera.open returns null when the device has no back-facing camera, and the call on
            // the next line then throws and is caught below.
            mCamera = Camera.open(); // attempt to get a Camera instance
            // Turns the preview for portrait use, matching the rotation in prepareBitmap.
            mCamera.setDisplayOrientation(90);

            Camera.Size desirePictureSize = AppManager.getDesirePictureSize(mCamera);

            Camera.Size closestPictureSize = null;
            Camera.Parameters parameters = mCamera.getParameters();
            List<Camera.Size> pictureSizeList = parameters.getSupportedPictureSizes();

            // Keeps the supported picture size whose width is closest to 1440; the first size is
            // always taken, and ties keep the earlier one, so widths 1600, 1280 and 1440 give
            // diffs 160, 160 and 0 and select 1440.
            int closestDiffWidth = -1;
            for (Camera.Size size : pictureSizeList) {
                int diffWidth = Math.abs(desirePictureSize.width - size.width);
                if (closestPictureSize != null && closestDiffWidth != -1) {
                    if (diffWidth < closestDiffWidth) {
                        closestPictureSize = size;
                        closestDiffWidth = diffWidth;
                    }
                } else {
                    closestPictureSize = size;
                    closestDiffWidth = diffWidth;
                }
            }
            parameters.setPictureSize(closestPictureSize.width, closestPictureSize.height);
            // Height over width of the chosen picture size, for example 1080/1440 = 0.75, which
            // the preview size must match exactly.
            float ratio = (float) closestPictureSize.height / closestPictureSize.width;

            //// get closest preview size as well ///
            Camera.Size closestPreviewSize = null;
            // Only preview sizes with exactly the same float ratio are accepted, and among them
            // the width closest to 1440 wins; from 1920x1080 (0.5625), 1440x1080 and 640x480 (both
            // 0.75), 1440x1080 is chosen.
            closestDiffWidth = -1;
            List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();
            for (Camera.Size size : previewSizeList) {
                int diffWidth = Math.abs(desirePictureSize.width - size.width);
                if (closestPreviewSize != null && closestDiffWidth != -1) {
                    if (diffWidth < closestDiffWidth) {
                        if((float) size.height / size.width == ratio) {
                            closestPreviewSize = size;
                            closestDiffWidth = diffWidth;
                        }
                    }
                } else {
                    if((float) size.height / size.width == ratio) {
                        closestPreviewSize = size;
                        closestDiffWidth = diffWidth;
                    }
                }
            }
            // When no preview size shares the ratio, closestPreviewSize is still null here; the
            // exception is caught below and the camera is returned open with none of these
            // parameters applied.
            parameters.setPreviewSize(closestPreviewSize.width, closestPreviewSize.height);

            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

            // None of the size or focus changes take effect until the parameters are applied here.
            mCamera.setParameters(parameters);

            Log.d(DEBUG_TAG, "Picture Size Width: " + closestPictureSize.width + ", Height: " + closestPictureSize.height);
            Log.d(DEBUG_TAG, "Preview Size Width: " + closestPreviewSize.width + ", Height: " + closestPreviewSize.height);
        } catch (Exception e) {
            // The method still returns mCamera, which may be null or may be open but not
            // configured.
            e.printStackTrace();
            Log.d(DEBUG_TAG, "Camera is not available");
            // Camera is not available (in use or does not exist)
        }
        return mCamera; // returns null if the camera could not be opened
    }

    /**
     * Safe to call when nothing is open; afterwards getCameraInstance must be called again before
     * the camera is used.
     */
    public static void releaseCameraInstance() {
        if (mCamera == null) {
            return;
        }
        mCamera.release();
        mCamera = null;
    }
    ////////Progress Hud Helper

    private static CustomProgressDialog mProgressDialog = null;

    /**
     * Only one dialog is shown at a time: a replaceable one is hidden and replaced, a
     * non-replaceable one makes this call do nothing, and the title is always the app name.
     */
    public static void showProgressHud(Context context, String message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener onCancelListener,
                                       boolean replacable, String tag) {
        if (mProgressDialog != null) {
            if (mProgressDialog.isReplacable()) {
                hideProgressHud(mProgressDialog.getTag());
            } else {
                //// the current progress hud cannot be replaced ///
                return;
            }
        }
        mProgressDialog = CustomProgressDialog.show(context, context.getString(R.string.app_name), message, indeterminate, cancelable, onCancelListener, replacable, tag);
    }

    /**
     * Dismisses the dialog only when tag is the tag it was shown with; a call with any other tag
     * leaves it showing.
     */
    public static void hideProgressHud(String tag) {
        if ((mProgressDialog != null) && (mProgressDialog.getTag() == tag)) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    ////call non async Loading////////
    public String loadTextStringFromFile(String fileName) {
        // Returns null when the resource cannot be opened.
        InputStream input = BZFile.openDataResourceInputStream(mContext, fileName);
        if (input == null) {
            return null;
        }

        StringBuilder output = new StringBuilder();

        BufferedReader r = null;
        try {
            r = new BufferedReader(new InputStreamReader(input));
            String line;
            // readLine drops the line breaks, so "a\nb" is returned as "ab".
            while ((line = r.readLine()) != null) {
                output.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A read error discards any partial text, so the caller gets an empty string rather
            // than null.
            output.setLength(0);
        } finally {
            try {
                if (r != null) {
                    r.close();
                }
                // The underlying stream is closed as well, even when the reader was never created.
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return output.toString();
    }

    ///////General Helper////
    public static float convertDpToPixel(float dp, Context context) {
        // Converts with the density in dots per inch relative to the 160 dpi baseline.
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // For example 10dp on a 480 dpi screen becomes 10 * 3 = 30 pixels.
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Inverse of convertDpToPixel: 30 pixels on a 480 dpi screen becomes 10dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

}
