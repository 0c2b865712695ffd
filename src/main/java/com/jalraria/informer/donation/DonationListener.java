package com.jalraria.informer.donation;

/**
 * Receives what the donation manager learns from the app store.
 */
public interface DonationListener {

    /**
     * The display labels of the donation products the store lists, in button order.
     */
    void onProductsLoaded(String[] products);

    /**
     * bind calls this after onConnectionChanged(true).
     */
    void onRefreshRequested();

    void onConnectionChanged(boolean connected);

    void onPurchaseCompleted();
}
