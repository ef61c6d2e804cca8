/*
 * Runs network tasks one request at a time on one AsyncHttpClient, holding data tasks and file
 * tasks in separate lists and always serving the data list first. Each dispatch records the task
 * in mProcessingTask. A successful response calls the task's own handler, drops the task and,
 * while running, dispatches again. A failed response calls that handler and sends the task to
 * rescheduleTask to requeue or drop it. Adding a task also starts dispatching when idle or paused.
 */
package com.weltanex.merchandiser.manager;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltanex.merchandiser.model.NetworkTask;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class TaskManagerdb {
    private final String DEBUG_TAG = "NetworkTask";

    private final int TASK_STATUS_IDLE = 0;
    private final int TASK_STATUS_PAUSED = 1;
    private final int TASK_STATUS_RUNNING = 2;

    /**
     * Dispatch continues after a response only in RUNNING; start and resume leave IDLE and PAUSED
     * in the same way.
     */
    private int mStatus = TASK_STATUS_IDLE;

    private AsyncHttpClient mHttpClient;

    /**
     * Set when a task is sent and cleared when its response arrives; meanwhile the task stays
     * first in its list.
     */
    private NetworkTask mProcessingTask;

    private ArrayList<NetworkTask> mDataTasks;
    private ArrayList<NetworkTask> mFileTasks;

    public TaskManagerdb() {
        mHttpClient = new AsyncHttpClient();
        mDataTasks = new ArrayList<>();
        mFileTasks = new ArrayList<>();
    }

    public boolean start() {

        // A second call while running sends nothing, so addTask during a request in flight does
        // not send another.
        if (mStatus == TASK_STATUS_RUNNING) {
            return false;
        }

        mStatus = TASK_STATUS_RUNNING;

        // a request still in flight goes on to the next task when it completes
        if (mProcessingTask == null) {
            performNextTask();
        }

        return true;
    }

    public boolean resume() {
        if (mStatus == TASK_STATUS_RUNNING) {
            return false;
        }

        mStatus = TASK_STATUS_RUNNING;

        // a request still in flight goes on to the next task when it completes
        if (mProcessingTask == null) {
            performNextTask();
        }

        return true;
    }

    /**
     * Only the status changes; a request already sent still completes and calls its handler, after
     * which no further task is sent.
     */
    public boolean pause() {
        if (mStatus != TASK_STATUS_PAUSED) {
            mStatus = TASK_STATUS_PAUSED;
        }

        return true;
    }

    /**
     * Like pause, stopping lets any in-flight request finish and then holds the queue.
     */
    public boolean stop() {
        mStatus = TASK_STATUS_IDLE;

        return true;
    }

    public void addTask(NetworkTask task) {
        if (task.getRequestType() == NetworkTask.TASK_TYPE.DATA) {
            mDataTasks.add(task);
        } else if (task.getRequestType() == NetworkTask.TASK_TYPE.FILE) {
            mFileTasks.add(task);
        }

        start();
    }

    /**
     * ArrayList.remove matches with equals and drops only the first match.
     */
    public void removeTask(NetworkTask task) {
        if (task.getRequestType() == NetworkTask.TASK_TYPE.DATA) {
            mDataTasks.remove(task);
        } else if (task.getRequestType() == NetworkTask.TASK_TYPE.FILE) {
            mFileTasks.remove(task);
        }
    }

    public void removeAllTasks() {
        mDataTasks.clear();
        mFileTasks.clear();
    }

    public void rescheduleTask(NetworkTask task) {
        // Recorded before pausing, because the pause is needed for resume to dispatch again and
        // would otherwise erase whether the queue had been running.
        boolean running = (mStatus == TASK_STATUS_RUNNING);
        pause();

        task.onRetry();

        // move the failed task to the end of its queue, dropping it after 5 retries
        if (mDataTasks.contains(task)) {
            mDataTasks.remove(task);
            if (task.getRetryCount()< 5) {
                Log.d(DEBUG_TAG,"RETRYING :::: "+task.getRetryCount());
                mDataTasks.add(task);
            }
        } else if (mFileTasks.contains(task)) {
            mFileTasks.remove(task);
            if (task.getRetryCount()< 5) {
                Log.d(DEBUG_TAG,"RETRYING :::: "+task.getRetryCount());
                mFileTasks.add(task);
            }
        }

        if (running) {
            resume();
        }
    }

    public void performNextTask() {

        //get first task from the data queue first, then file queue will be processed
        NetworkTask task = null;
        if (mDataTasks!= null && mDataTasks.size()>0){
            task = mDataTasks.get(0);
        } else if (mFileTasks!=null && mFileTasks.size()>0) {
            task = mFileTasks.get(0);
        }
        // An empty queue sets the status to idle, and the next addTask restarts dispatching.
        if (task==null) {
            stop();
            return;
        }

        mProcessingTask = task;

        String url = task.getUrl();
        RequestParams param = mProcessingTask.getParameter();
        final AsyncHttpResponseHandler taskHandler = mProcessingTask.getHandler();

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d(DEBUG_TAG,"onSuccess");
                taskHandler.onSuccess(statusCode,headers,responseBody);

                // The finished task is still first in its list, so removing it lets the next
                // dispatch pick up the following task.
                removeTask(mProcessingTask);
                mProcessingTask = null;
                // a pause or stop while the request was in flight holds the queue here
                if (mStatus == TASK_STATUS_RUNNING) {
                    performNextTask();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d(DEBUG_TAG,"onFailure");
                taskHandler.onFailure(statusCode, headers, responseBody, error);
                NetworkTask failedTask = mProcessingTask;
                // Must be null before rescheduleTask, whose resume only dispatches when no task is
                // marked in flight.
                mProcessingTask = null;
                rescheduleTask(failedTask);
            }
        };

        switch (mProcessingTask.getRequestMethod()){
            case GET:
                mHttpClient.get(url,param,handler);
                break;
            case POST:
                mHttpClient.post(url,param,handler);
                break;
            case PUT:
                mHttpClient.put(url,param,handler);
                break;
            case DELETE:
                // Only the URL goes out for DELETE; the parameters are ignored.
                mHttpClient.delete(url,handler);
                break;
            default:
                break;
        }
    }
}
