package jalmelor.mybusservicesp;

import android.os.AsyncTask;

/**
 * Starts the screens' background tasks on the shared thread pool, so that they do not queue behind
 * one another.
 */
public class ServiceExecutor {

    public static void execute(AsyncTask<String, ?, ?> task, String... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
