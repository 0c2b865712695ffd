package com.amazon.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the app store's in-app purchasing service; billing is not rebuilt here. It answers
 * unpaid: it lists no products, the user owns none, and every purchase comes back unpaid, unless a
 * test's own call lists a product or pays for the next purchase. Like the store, it answers later,
 * on the main thread. The store's side is kept in preferences of the connected app.
 */
public final class InAppStore {

    /**
     * Receives the store's answers.
     */
    public interface Listener {
        /** The display labels of the listed products among those asked for, by product id. */
        void onProducts(Map<String, String> labels);

        void onOwnedProducts(Set<String> productIds);

        void onPurchase(String productId, boolean paid);
    }

    private static final String OWNED = "owned";
    private static final String PAY_NEXT = "payNext";
    private static final String PRODUCT = "product:";

    private static Context context;
    private static Listener listener;

    private InAppStore() {
    }

    /**
     * Connects the app to the store; returns whether the store is reachable.
     */
    public static boolean connect(Context appContext, Listener storeListener) {
        context = appContext;
        listener = storeListener;
        return true;
    }

    public static void requestProducts(String[] productIds) {
        final Map<String, String> labels = new HashMap<String, String>();
        for (String productId : productIds) {
            String label = side().getString(PRODUCT + productId, null);
            if (label != null) {
                labels.put(productId, label);
            }
        }
        answer(new Runnable() {
            public void run() {
                listener.onProducts(labels);
            }
        });
    }

    public static void requestOwnedProducts() {
        final Set<String> owned = side().getStringSet(OWNED, new HashSet<String>());
        answer(new Runnable() {
            public void run() {
                listener.onOwnedProducts(owned);
            }
        });
    }

    /**
     * A paid product is owned from then on.
     */
    public static void purchase(Activity activity, final String productId) {
        final boolean paid = side().getBoolean(PAY_NEXT, false);
        if (paid) {
            Set<String> owned = new HashSet<String>(side().getStringSet(OWNED, new HashSet<String>()));
            owned.add(productId);
            side().edit().putBoolean(PAY_NEXT, false).putStringSet(OWNED, owned).commit();
        }
        answer(new Runnable() {
            public void run() {
                listener.onPurchase(productId, paid);
            }
        });
    }

    /** For tests: the store lists this product with this label. */
    public static void listProduct(String productId, String label) {
        side().edit().putString(PRODUCT + productId, label).commit();
    }

    /** For tests: the user pays for the next purchase. */
    public static void payNextPurchase() {
        side().edit().putBoolean(PAY_NEXT, true).commit();
    }

    private static SharedPreferences side() {
        return context.getSharedPreferences("in_app_store", Context.MODE_PRIVATE);
    }

    private static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
