/*
 * Drives ConnectivityHelper through real connectivity broadcasts under Robolectric and records
 * what a test listener hears. A lost link should reach listeners at once, and a link that comes up
 * should wait for the internet check.
 */
package com.ixrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The helper started by the Application: broadcasts, the internet check and the listeners. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityHelperTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final List<Boolean> heard = new ArrayList<Boolean>();
    private final ConnectivityListener listener = new ConnectivityListener() {
        public void onConnectionChanged(boolean connected) {
            heard.add(connected);
        }
    };

    /**
     * Sets what the connectivity service reports and sends the broadcast that init registered the
     * receiver for, then idles the main looper so the receiver, and anything it posts, runs before
     * the checks.
     */
    private void broadcast(NetworkInfo activeNetwork) {
        shadowOf(cm).setActiveNetworkInfo(activeNetwork);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lostLinkIsPassedOnAtOnceAndNotAfterRemoval() {
        ConnectivityHelper.getInstance().addListener(listener);
        // The test expects a null active network to reach the listener as exactly one false.
        broadcast(null);
        assertEquals(Arrays.asList(false), heard);

        ConnectivityHelper.getInstance().removeListener(listener);
        broadcast(null);
        assertEquals(1, heard.size());
    }

    @Test
    public void linkUpIsPassedOnAsTheInternetCheckAnswers() throws InterruptedException {
        // The check is called directly first, so the test compares with whatever this machine's
        // internet access answers rather than a fixed value.
        boolean checkAnswer = new ConnectivityCheckTask(null).hasInternetAccess();
        ConnectivityHelper.getInstance().addListener(listener);
        broadcast(cm.getActiveNetworkInfo());
        // Waits at most 200 rounds of 50 ms, about ten seconds, and idles the main looper each
        // round so the task's answer can be delivered.
        for (int wait = 0; heard.isEmpty() && wait < 200; wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(checkAnswer), heard);
    }
}
