/*
 * Initializes ConnectivityHelper once at process start, before any activity is created.
 */
package com.jalraria.informer;

import android.app.Application;

import com.ixrino.ConnectivityHelper;

public final class InformerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ConnectivityHelper.init(this);
    }
}
