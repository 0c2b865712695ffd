/*
 * Tells whether the device has a usable network link, through a single Companion instance whose
 * method takes a context to reach the connectivity service.
 */
package com.jalraria.informer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Whether the active network is available and connected; no active network means false.
         */
        public boolean isConnected(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // The null check comes first, so no active network returns false before any method is
            // called on it.
            return activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
        }
    }
}
