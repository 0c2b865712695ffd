/*
 * Writes debug messages to the Android log, all under the one tag "Informer".
 */
package com.jalraria.informer.util;

import android.util.Log;

public final class Logger {

    private static final String TAG = "Informer";

    private Logger() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
