/*
 * Checks QueryBuilder's encoding and joining, and that NetworkUtils treats a network that is
 * present but still connecting as offline.
 */
package com.jalraria.informer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void queryEncodesKeysAndValuesAndJoinsWithAmpersands() {
        Bundle bundle = new Bundle();
        bundle.putString("build tags", "a&b=c?");
        // Form encoding turns the space into "+" and turns "&", "=" and "?" into percent codes, so
        // they can't split the pair.
        assertEquals("build+tags=a%26b%3Dc%3F", QueryBuilder.Companion.buildQuery(bundle));

        bundle.putInt("sdk", 35);
        String query = QueryBuilder.Companion.buildQuery(bundle);
        // Bundle key order isn't fixed, so the check counts the pairs and looks at the ends
        // instead of comparing the whole string.
        assertEquals(query, 2, query.split("&").length);
        assertFalse(query, query.startsWith("&") || query.endsWith("&"));
    }

    @Test
    public void anActiveNetworkThatIsNotConnectedIsOffline() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Active, wifi and marked available, but in the CONNECTING state, so only the isConnected
        // check fails.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(NetworkUtils.Companion.isConnected(app));
    }
}
