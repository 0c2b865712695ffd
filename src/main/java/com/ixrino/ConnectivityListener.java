package com.ixrino;

/**
 * Listener for connectivity changes
 */
public interface ConnectivityListener {

    /**
     * Called with true when the network is connected, false otherwise.
     */
    void onConnectionChanged(boolean connected);
}
