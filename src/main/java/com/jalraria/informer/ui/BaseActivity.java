package com.jalraria.informer.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities: a support-library activity, so fragments go through its
 * fragment manager.
 */
public class BaseActivity extends FragmentActivity {
}
