/*
 * Callbacks that IOTask forwards; the string returned by doInBackground is passed to
 * onPostExecute.
 */
package com.bralerix.plugin.tasks;

public interface OnAsyncTaskExecuteListener {
    void onPreExecute();

    String doInBackground(String... strings);

    void onPostExecute(String s);
}
