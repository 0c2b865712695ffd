/*
 * Runs one HTTP request off the main thread to decide whether the internet can actually be
 * reached, and hands the boolean back on the main thread. doInBackground delegates to
 * hasInternetAccess, AsyncTask passes its result to onPostExecute, and notifyResult forwards it to
 * the callback. The callback is held only weakly, so if it has been collected the result is
 * dropped silently.
 */
package com.ixrino;

import android.os.AsyncTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Task that checks internet access by requesting google's generate_204 endpoint
 */
class ConnectivityCheckTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Weak so a running check does not keep the caller alive; it can be null by the time the
     * result arrives.
     */
    private WeakReference<ResultCallback<Boolean>> callback;

    ConnectivityCheckTask(ResultCallback<Boolean> callback) {
        this.callback = new WeakReference<ResultCallback<Boolean>>(callback);
    }

    protected Boolean hasInternetAccess(Void... params) {
        try {
            URL url;
            try {
                url = new URL("https://clients3.google.com/generate_204");
            } catch(MalformedURLException e) {
                e.printStackTrace();
                return false;
            }
            HttpURLConnection urlc;
            try {
                urlc = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            urlc.setRequestProperty("User-Agent", "Android");
            urlc.setRequestProperty("Connection", "close");
            // Only the connect phase is limited, to 1.5 seconds; no read timeout is set.
            urlc.setConnectTimeout(1500);
            try {
                urlc.connect();
                // Success needs both a 204 status and a zero content length, so any other status,
                // such as 200 with a page body, yields false.
                return (urlc.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT && urlc.getContentLength() == 0);
            } finally {
                urlc.disconnect();
            }
        } catch (IOException e) {
            // I/O failures while connecting or reading the response map to false instead of
            // propagating.
            return false;
        }
    }

    protected void notifyResult(Boolean result) {
        ResultCallback<Boolean> callback = this.callback.get();
        if(callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return hasInternetAccess(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }
}
