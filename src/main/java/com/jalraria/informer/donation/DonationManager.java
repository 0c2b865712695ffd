package com.jalraria.informer.donation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.android.InAppStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Buys donations through the app store and keeps the donor status in the app's preferences.
 */
public final class DonationManager implements InAppStore.Listener {

    private static final String PREFERENCES = "donations";
    private static final String KEY_DONOR = "donor";

    /**
     * The store's ids of the six donation products, in button order.
     */
    private static final String[] PRODUCT_IDS = {
        "donation1", "donation2", "donation3", "donation4", "donation5", "donation6"
    };

    private static DonationManager instance;

    private DonationListener listener;

    /**
     * The application context of the last bind, where the store's answers set the donor status.
     */
    private Context context;

    private DonationManager() {
    }

    /**
     * Only the first call creates the instance; later calls keep its listener and context.
     */
    public static void init(Activity activity) {
        if (instance == null) {
            instance = new DonationManager();
        }
    }

    public static DonationManager getInstance() {
        return instance;
    }

    /**
     * Static and needs no init; false until a paid purchase or an owned product sets it.
     */
    public static boolean isDonor(Context context) {
        return preferences(context).getBoolean(KEY_DONOR, false);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Uses the context set by bind, which is also where the store gets this manager as its
     * listener. Nothing in this class clears the flag.
     */
    private void setDonor() {
        preferences(context).edit().putBoolean(KEY_DONOR, true).apply();
    }

    public void setListener(DonationListener listener) {
        this.listener = listener;
    }

    public void bind(Activity activity) {
        context = activity.getApplicationContext();
        boolean connected = InAppStore.connect(context, this);
        // With no listener set, the connection result is not reported and no refresh is asked for.
        if (listener != null) {
            listener.onConnectionChanged(connected);
            if (connected) {
                listener.onRefreshRequested();
            }
        }
    }

    public void onResume(Activity activity) {
        // On each resume the owned products are requested, so a purchase the store kept sets the
        // donor status again after the preferences are cleared.
        InAppStore.requestOwnedProducts();
    }

    public void refresh() {
        InAppStore.requestProducts(PRODUCT_IDS);
    }

    /**
     * Buys product index (0 to 5).
     */
    public void purchase(Activity activity, int index) {
        // An index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        InAppStore.purchase(activity, PRODUCT_IDS[index]);
    }

    /**
     * Gives the listener the labels of the listed products in button order; none listed gives an
     * empty array.
     */
    @Override
    public void onProducts(Map<String, String> labels) {
        List<String> products = new ArrayList<String>();
        // Walks PRODUCT_IDS, not the map, so the order does not depend on the map. Unlisted ids
        // are skipped and later labels move up: with donation1 and donation3 listed, donation3's
        // label comes second.
        for (String productId : PRODUCT_IDS) {
            if (labels.containsKey(productId)) {
                products.add(labels.get(productId));
            }
        }
        if (listener != null) {
            listener.onProductsLoaded(products.toArray(new String[0]));
        }
    }

    /**
     * An owned donation product makes the user a donor.
     */
    @Override
    public void onOwnedProducts(Set<String> productIds) {
        for (String productId : PRODUCT_IDS) {
            if (productIds.contains(productId)) {
                // One owned donation product is enough, so the loop stops there.
                setDonor();
                return;
            }
        }
    }

    /**
     * Only a paid purchase sets the donor status; an unpaid or cancelled one changes nothing.
     */
    @Override
    public void onPurchase(String productId, boolean paid) {
        if (paid) {
            setDonor();
            // The listener is told after the donor flag is written.
            if (listener != null) {
                listener.onPurchaseCompleted();
            }
        }
    }
}
