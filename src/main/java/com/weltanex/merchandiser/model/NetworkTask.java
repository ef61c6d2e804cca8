/*
 * Carries the pieces of one HTTP request for the loopj async client: method, data-or-file type,
 * URL, RequestParams and the response handler, plus a retry counter. It does no networking itself,
 * and its object fields stay null until their setters run.
 */
package com.weltanex.merchandiser.model;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class NetworkTask {

    /**
     * Method and type are independent, so a FILE task may use any of these four methods.
     */
    public static enum TASK_METHOD {
            GET,
            POST,
            PUT,
            DELETE
    }

    public static enum TASK_TYPE {
        DATA,
        FILE
    }

    private TASK_TYPE mRequestType;
    private TASK_METHOD mRequestMethod;
    private String mUrl;
    private RequestParams mParameter;
    private AsyncHttpResponseHandler mHandler;
    /**
     * Starts at 0 and only rises through onRetry. Nothing resets it, so a task reused for another
     * request keeps its earlier count.
     */
    private int mRetryCount = 0;

    public NetworkTask() {}

    public TASK_TYPE getRequestType() {
        return mRequestType;
    }

    public void setRequestType(TASK_TYPE _mRequestType) {
        this.mRequestType = _mRequestType;
    }

    public TASK_METHOD getRequestMethod() {
        return mRequestMethod;
    }

    public void setRequestMethod(TASK_METHOD _mRequestMethod) {
        this.mRequestMethod = _mRequestMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String _mUrl) {
        this.mUrl = _mUrl;
    }

    public RequestParams getParameter() {
        return mParameter;
    }

    public void setParameter(RequestParams _mParameter) {
        this.mParameter = _mParameter;
    }

    public AsyncHttpResponseHandler getHandler() {
        return mHandler;
    }

    public void setHandler(AsyncHttpResponseHandler _mHandler) {
        this.mHandler = _mHandler;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public void onRetry() {
        mRetryCount += 1;
    }
}
