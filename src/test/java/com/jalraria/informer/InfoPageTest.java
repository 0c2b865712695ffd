/*
 * Runs MainActivity under Robolectric and calls its web view client by hand to check the info
 * page's screens: loading, the page shown, offline with device and reason, retry, links, and
 * reactions to connectivity. Helpers fake the active network, broadcast changes, and build the
 * error and request objects passed to the client. Screens are checked by visibility, since they
 * share one activity.
 */
package com.jalraria.informer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixrino.ConnectivityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.util.Collections;
import java.util.Map;

/** Jobs 1 to 5: start, info page, offline screen, connectivity and links. */
@RunWith(RobolectricTestRunner.class)
public class InfoPageTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private WebView webView;
    private WebViewClient client;

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        webView = controller.get().findViewById(R.id.webView);
        // The client is read from the shadow so tests can call its callbacks directly instead of
        // loading real pages.
        client = shadowOf(webView).getWebViewClient();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing false sets no active network, which the tests treat as offline.
        shadowOf(cm).setActiveNetworkInfo(online ? cm.getActiveNetworkInfo() : null);
    }

    private void broadcastLinkDown() {
        setOnline(false);
        // This is the action the helper's receiver is registered for; a lost link goes to
        // listeners without the internet check, so one idle is enough.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private boolean shows(int id) {
        return controller.get().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private static WebResourceError error(final int code) {
        return new WebResourceError() {
            public int getErrorCode() {
                return code;
            }

            public CharSequence getDescription() {
                return "error " + code;
            }
        };
    }

    /**
     * Lets a test say whether a failing or clicked URL is the page itself (main frame) or a
     * subresource such as an image.
     */
    private static WebResourceRequest request(final Uri url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return url;
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void startShowsInfoPageLoadingAndDonate() {
        MainActivity activity = start();
        assertTrue(ConnectivityHelper.getInstance() != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof InformerFragment);
        // The web view stays hidden behind the loading screen until the page finishes.
        assertTrue(shows(R.id.main_donatebutton) && shows(R.id.loadingScreen) && !shows(R.id.webView));
    }

    @Test
    public void onlineLoadsPageWithDeviceInfoAndShowsItWhenFinished() {
        start();
        String url = shadowOf(webView).getLastLoadedUrl();
        // "robolectric" is Robolectric's default model; the test expects model, version code and
        // version name first, and SDK and locale later in the query.
        assertTrue(url, url.startsWith("https://www.informer.example/app/informer/index.php?model=robolectric&vc=3&vn=1.1.0&"));
        assertTrue(url, url.contains("&sdkVersion=35") && url.contains("&locale=en_US"));

        client.onPageFinished(webView, url);
        assertTrue(shows(R.id.webView) && !shows(R.id.loadingScreen));
        // Late outcomes of a loaded page are ignored.
        client.onReceivedHttpError(webView, null, new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        assertTrue(shows(R.id.webView));
    }

    @Test
    public void httpErrorShowsOfflineScreenAndRetryLoadsAgain() {
        start();
        // Neither this error with a null request nor the image's two failures are expected to
        // leave the loading screen.
        client.onReceivedError(webView, null, error(-3));
        // A missing image or an unreachable image host is not the page's own outcome.
        WebResourceRequest image = request(Uri.parse("https://www.informer.example/icon.png"), false);
        client.onReceivedHttpError(webView, image, new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        client.onReceivedError(webView, image, error(-2));
        assertTrue(shows(R.id.loadingScreen));

        // A null request here counts as the page's own response, and the offline message uses the
        // response's reason phrase.
        client.onReceivedHttpError(webView, null, new WebResourceResponse("text/html", "utf-8", 503, "Service Unavailable", null, null));
        assertTrue(shows(R.id.offlineScreen) && !shows(R.id.loadingScreen));
        // An unknown model is expected to appear as its raw model string.
        assertEquals("Device: robolectric", text(R.id.offline_device));
        assertEquals("The info page could not be loaded: Service Unavailable", text(R.id.offline_message));

        // Loading about:blank first changes the last-loaded URL, so the check below sees a new
        // https load from retry rather than the first one.
        webView.loadUrl("about:blank");
        controller.get().findViewById(R.id.retryButton).performClick();
        assertTrue(shows(R.id.loadingScreen) && shadowOf(webView).getLastLoadedUrl().startsWith("https:"));
    }

    @Test
    public void recreatedViewLoadsThePageAgainAndRecreatedActivityKeepsOnePage() {
        MainActivity activity = start();
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment page = fragments.findFragmentById(R.id.container);
        // Detaching and attaching the fragment destroys and recreates its view; each transaction
        // runs at once so the next step sees the result.
        fragments.beginTransaction().detach(page).commit();
        fragments.executePendingTransactions();
        fragments.beginTransaction().attach(page).commit();
        fragments.executePendingTransactions();
        WebView recreated = activity.findViewById(R.id.webView);
        assertTrue(shadowOf(recreated).getWebViewClient() instanceof InformerWebViewClient);
        assertTrue(shows(R.id.loadingScreen) && shadowOf(recreated).getLastLoadedUrl().startsWith("https:"));

        controller.recreate();
        // One child after recreate means the restored fragment was not added a second time.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void networkFailureOrOfflineFinishShowsNoConnectionWithKnownDevice() {
        // AFTMM is one of the model codes DeviceModel maps to FIRE_TV_STICK, whose label the
        // offline screen is expected to show.
        ShadowBuild.setModel("AFTMM");
        start();
        client.onReceivedError(webView, null, error(-6));
        assertEquals("Device: Fire TV Stick", text(R.id.offline_device));
        assertEquals("The info page could not be loaded: No internet connection", text(R.id.offline_message));

        controller.get().findViewById(R.id.retryButton).performClick();
        setOnline(false);
        // A page that finishes while offline is expected to count as a failure, so the web view
        // stays hidden.
        client.onPageFinished(webView, "https://www.informer.example/");
        assertTrue(shows(R.id.offlineScreen) && !shows(R.id.webView));
    }

    @Test
    public void offlineAtStartShowsOfflineScreenWithoutLoading() {
        setOnline(false);
        start();
        assertTrue(shows(R.id.offlineScreen));
        // Null means the web view never loaded anything.
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void connectivityBroadcastsReachTheFragmentOnlyWhileStarted() {
        start();
        broadcastLinkDown();
        assertTrue(shows(R.id.offlineScreen));

        webView.loadUrl("about:blank");
        // Called directly so the link-up path runs without waiting on the internet check.
        ConnectivityHelper.getInstance().onResult(true);
        assertTrue(shows(R.id.loadingScreen) && shadowOf(webView).getLastLoadedUrl().startsWith("https:"));

        // Once stopped, the fragment is expected to stop hearing the helper, so a lost link no
        // longer changes the screen.
        controller.pause().stop();
        broadcastLinkDown();
        assertTrue(shows(R.id.loadingScreen));
    }

    @Test
    public void linkOpensExternalViewIntentWhileStringOverloadLoadsInWebView() {
        start();
        final Uri link = Uri.parse("https://example.org/more");
        // The request overload is expected to hand the link to another app through an ACTION_VIEW
        // intent and report it as handled.
        assertTrue(client.shouldOverrideUrlLoading(webView, request(link, true)));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(link, started.getData());
        // The String overload returns false, which leaves the web view to load the URL itself.
        assertTrue(!client.shouldOverrideUrlLoading(webView, link.toString()));
    }
}
