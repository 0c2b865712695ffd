package com.ixrino;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the connectivity broadcasts to the listeners: a lost link is passed on at once, a link
 * that comes up is passed on once the internet check has answered.
 */
public final class ConnectivityHelper implements ConnectivityReceiver.ConnectivityCallback, ResultCallback<Boolean> {

    /**
     * Null until init runs; getInstance returns this field as it stands.
     */
    private static ConnectivityHelper instance;

    /**
     * The receiver and the check hold this helper weakly; the helper is held by the static field.
     */
    private final ConnectivityReceiver receiver = new ConnectivityReceiver();
    private final List<ConnectivityListener> listeners = new ArrayList<ConnectivityListener>();

    private ConnectivityHelper() {
    }

    /**
     * Call once, before getInstance. Each call makes a new helper with no listeners and registers
     * one more receiver.
     */
    public static void init(Context context) {
        instance = new ConnectivityHelper();
        instance.receiver.setCallback(instance);
        // Registered on the application context, so the receiver is not tied to any activity's
        // lifetime.
        context.getApplicationContext().registerReceiver(instance.receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static ConnectivityHelper getInstance() {
        return instance;
    }

    public void addListener(ConnectivityListener listener) {
        // A listener added twice is told only once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectivityListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        if (connected) {
            new ConnectivityCheckTask(this).execute();
        } else {
            // A lost link needs no internet check, so listeners hear false at once.
            onResult(false);
        }
    }

    @Override
    public void onResult(Boolean hasInternetAccess) {
        // Iterates over a copy, so a listener may add or remove listeners while being told. A null
        // result throws here when it is unboxed for the listener.
        for (ConnectivityListener listener : new ArrayList<ConnectivityListener>(listeners)) {
            listener.onConnectionChanged(hasInternetAccess);
        }
    }
}
