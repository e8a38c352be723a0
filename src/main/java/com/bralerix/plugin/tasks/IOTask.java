/*
 * Adapts AsyncTask to a listener: each of the three phases forwards to it, so the listener's
 * doInBackground runs off the main thread while its onPreExecute and onPostExecute run on it. The
 * listener must not be null.
 */
package com.bralerix.plugin.tasks;

import android.os.AsyncTask;

public class IOTask extends AsyncTask<String, Void, String> {
    private final OnAsyncTaskExecuteListener mListener;

    public IOTask(OnAsyncTaskExecuteListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mListener.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        return mListener.doInBackground(strings);
    }

    @Override
    protected void onPostExecute(String s) {
        mListener.onPostExecute(s);
    }
}
