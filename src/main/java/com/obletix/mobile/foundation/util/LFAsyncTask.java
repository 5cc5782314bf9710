package com.obletix.mobile.foundation.util;

import android.os.AsyncTask;
import android.os.Build;

public class LFAsyncTask<T>
{

    private AsyncTask<T, ?, ?> mTask;

    public LFAsyncTask(AsyncTask<T, ?, ?> task)
    {
        mTask = task;
    }

    /**
     * Execute the inner task with the supplied parameters. If the current API
     * level is 13 or higher, execute on AsyncTask.THREAD_POOL_EXECUTOR, which
     * can run several tasks concurrently. Below API level 13, execute the
     * AsyncTask with execute.
     */
    public void execute(T... params)
    {
        // Use the thread pool executor for API levels 13 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
        else
        {
            mTask.execute(params);
        }
    }

    public AsyncTask<T, ?, ?> getTask()
    {
        return mTask;
    }

}
