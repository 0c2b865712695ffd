/*
 * Listens for network broadcasts and, on each one, tells a weakly held callback whether an active
 * network is both available and connected. setCallback must run before any broadcast arrives,
 * because onReceive dereferences the reference without a null check. clearCallback empties the
 * reference so later broadcasts are ignored.
 */
package com.ixrino;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.WeakReference;

/**
 * Broadcast receiver to detect network connection changes
 */
class ConnectivityReceiver extends BroadcastReceiver {

    private WeakReference<ConnectivityCallback> callback;

    void clearCallback() {
        if(callback != null) {
            callback.clear();
        }
    }

    void setCallback(ConnectivityCallback callback) {
        this.callback = new WeakReference<ConnectivityCallback>(callback);
    }

    boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network yields false, and so does one that exists but is unavailable or not
        // connected.
        return (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityCallback callback = this.callback.get();
        if(callback != null) {
            callback.onConnectionChanged(isConnected(context));
        }
    }

    /**
     * Receives the connection state on each broadcast
     */
    interface ConnectivityCallback {

        void onConnectionChanged(boolean connected);
    }
}
