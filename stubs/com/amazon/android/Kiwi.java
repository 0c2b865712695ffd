package com.amazon.android;

import android.app.Activity;

/**
 * STAND-IN for the app store's DRM and lifecycle hooks, which the store adds to a published app.
 * There is no licence server here: when the licence check is asked for, it always refuses and the
 * activity is finished, so it does not go on.
 */
public final class Kiwi {

    private Kiwi() {
    }

    public static void onCreate(Activity activity, boolean checkLicense) {
        if (checkLicense) {
            activity.finish();
        }
    }

    public static void onResume(Activity activity) {
    }
}
