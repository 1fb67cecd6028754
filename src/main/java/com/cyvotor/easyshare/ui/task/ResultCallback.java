/*
 * An AsyncTask in this package delivers its finished result through this interface, from
 * onPostExecute on the main thread.
 */
package com.cyvotor.easyshare.ui.task;

public interface ResultCallback<T> {

    void onResult(T result);
}
