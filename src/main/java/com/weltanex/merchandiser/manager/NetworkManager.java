/*
 * Builds server URLs and sends the app's API requests through one lazily created shared instance.
 * Update checks, login and logout go out at once, each on a new AsyncHttpClient. OSD data and
 * photo uploads instead become POST tasks queued on the instance's TaskManager, which sends them
 * one at a time. The public URL strings are not final and are read on every call.
 */
package com.weltanex.merchandiser.manager;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltanex.merchandiser.model.NetworkTask;

import java.util.Locale;

public class NetworkManager {
    private static final String DEBUG_TAG = "NetworkManager";

    private static NetworkManager mNetworkManager;

    public static String NETWORK_HOST = "https://api-server.example/";
    public static String NETWORK_FOLDER_API = "api/";
    public static String NETWORK_FOLDER_FILE = "__file__/";

    public static String API_GET_UPDATE= "get_update";
    public static String API_LOGIN = "login";
    public static String API_LOGOUT = "logout";
    public static String API_UPLOAD_OSD_DATA = "osd/osd_data";
    public static String API_PHOTO = "photo";

    private TaskManager mTaskManager;

    private NetworkManager() {
        mTaskManager = new TaskManager();
    }

    public static NetworkManager getInstance() {
        if (mNetworkManager == null) {
            mNetworkManager = new NetworkManager();
        }
        return mNetworkManager;
    }

    /**
     * The next getInstance call builds a new instance with a new, empty TaskManager; nothing here
     * stops or clears the dropped instance's queues.
     */
    public static void releaseInstance() {
        mNetworkManager = null;
    }

    /**
     * An idle status keeps a request already in flight from moving on to another task when it
     * succeeds.
     */
    public void stopAndClearAllTasks() {
        mTaskManager.stop();
        mTaskManager.removeAllTasks();
    }

    /**
     * For API_UPLOAD_OSD_DATA this gives NETWORK_HOST followed by "api/osd/osd_data/", including
     * the trailing slash.
     */
    public String getAPIPath(String api) {
        return NETWORK_HOST+NETWORK_FOLDER_API+api+"/";
    }

    /**
     * Upper-cases with the default locale, so "abc" gives NETWORK_HOST plus
     * "__file__/channel_logo/ABC.jpg"; a null code throws NullPointerException.
     */
    public static String getChannelLogoOnlinePath(String channelCode) {
        return NETWORK_HOST+NETWORK_FOLDER_FILE+"channel_logo/"+channelCode.toUpperCase(Locale.getDefault())+".jpg";
    }

    public void getUpdate(RequestParams param, AsyncHttpResponseHandler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = getAPIPath(API_GET_UPDATE);
        client.get(url, param, handler);
    }

    public void login(RequestParams param, AsyncHttpResponseHandler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = getAPIPath(API_LOGIN);
        client.post(url, param, handler);
    }

    public void logout(RequestParams param, AsyncHttpResponseHandler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = getAPIPath(API_LOGOUT);
        client.post(url, param, handler);
    }

    public void uploadOSDData(RequestParams param, AsyncHttpResponseHandler handler) {
        String url = getAPIPath(API_UPLOAD_OSD_DATA);
        NetworkTask networkTask = new NetworkTask();
        // DATA tasks are sent before any waiting photo upload.
        networkTask.setRequestType(NetworkTask.TASK_TYPE.DATA);
        networkTask.setRequestMethod(NetworkTask.TASK_METHOD.POST);
        networkTask.setParameter(param);
        networkTask.setUrl(url);
        networkTask.setHandler(handler);

        mTaskManager.addTask(networkTask);
    }

    public void uploadPhoto(RequestParams param, AsyncHttpResponseHandler handler) {
        String url = getAPIPath(API_PHOTO);

        Log.i(DEBUG_TAG, param.toString());
        NetworkTask networkTask = new NetworkTask();
        // FILE tasks are sent only once no data task is waiting.
        networkTask.setRequestType(NetworkTask.TASK_TYPE.FILE);
        networkTask.setRequestMethod(NetworkTask.TASK_METHOD.POST);
        networkTask.setParameter(param);
        networkTask.setUrl(url);
        networkTask.setHandler(handler);

        mTaskManager.addTask(networkTask);
    }
}
