package com.ixrino;

/**
 * Callback for async results
 */
interface ResultCallback<T> {

    /**
     * Delivered on the main thread when called from onPostExecute.
     */
    void onResult(T result);
}
