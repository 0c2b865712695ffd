/*
 * Hosts a WebView that shows a remote informer page and switches between a loading screen, the
 * page and an offline screen according to a three-value load state. loadPage builds the request
 * URL from the device model, fixed version values and, when enabled, a query of build details,
 * then hands it to the WebView. The page callbacks from InformerWebViewClient and the connectivity
 * callbacks from ConnectivityHelper move the state on, and each of them acts only in certain
 * states, so late or repeated events do nothing. Views are found through getCachedView, whose
 * cache must be cleared when the view is destroyed.
 */
package com.jalraria.informer;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.jalraria.informer.util.DeviceChecker;
import com.jalraria.informer.util.DeviceModel;
import com.jalraria.informer.util.Logger;
import com.jalraria.informer.util.NetworkUtils;
import com.jalraria.informer.util.QueryBuilder;
import com.ixrino.ConnectivityHelper;
import com.ixrino.ConnectivityListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public final class InformerFragment extends Fragment implements ConnectivityListener, InformerWebViewClient.PageStateListener {

    private enum LoadState {
        LOADING,
        NO_CONNECTION,
        LOADED
    }

    private final String url = "https://www.informer.example/app/informer/index.php";
    /**
     * Constant switch; while true, every request carries the build-detail query as well as the
     * model and version values.
     */
    private final boolean sendDeviceInfo = true;

    private LoadState state = LoadState.LOADING;
    /**
     * Maps a view id to its found view for the current view hierarchy only; onDestroyView empties
     * it so views of a destroyed layout are not handed out.
     */
    private HashMap viewCache;
    public static final InformerFragmentFactory FACTORY = new InformerFragmentFactory();

    public static final class InformerFragmentFactory {
        private InformerFragmentFactory() {
        }

        public final InformerFragment newInstance() {
            InformerFragment fragment = new InformerFragment();
            // An empty arguments bundle is attached so getArguments is non-null even though no
            // arguments are read here.
            fragment.setArguments(new Bundle());
            return fragment;
        }
    }

    private final void loadPage() {
        state = LoadState.LOADING;
        showLoadingScreen();
        // For model "Pixel" the URL so far is index.php?model=Pixel&vc=3&vn=1.1.0, and the device
        // query, if any, is appended after one more "&".
        String requestURI = url + "?model=" + DeviceModel.Companion.getModel() + "&vc=" + "3" + "&vn=" + "1.1.0";
        if (sendDeviceInfo) {
            Bundle deviceInfo = new Bundle();
            deviceInfo.putString("boardName", DeviceChecker.getBoardName());
            deviceInfo.putString("manufacturer", DeviceChecker.getManufacturer());
            deviceInfo.putString("deviceName", DeviceChecker.getDeviceName());
            deviceInfo.putString("bootloaderVersion", DeviceChecker.getBootloaderVersion());
            deviceInfo.putString("buildDescription", DeviceChecker.getBuildDescription());
            deviceInfo.putString("buildFingerprint", DeviceChecker.getBuildFingerprint());
            deviceInfo.putString("buildId", DeviceChecker.getBuildId());
            deviceInfo.putString("buildTags", DeviceChecker.getBuildTags());
            deviceInfo.putLong("buildTime", DeviceChecker.getBuildTime());
            deviceInfo.putInt("sdkVersion", DeviceChecker.getSdkVersion());
            deviceInfo.putString("buildRelease", Build.VERSION.RELEASE);
            deviceInfo.putString("buildCodename", Build.VERSION.CODENAME);
            deviceInfo.putString("buildIncremental", Build.VERSION.INCREMENTAL);
            deviceInfo.putBoolean("isDebugBuild", DeviceChecker.isDebugBuild());
            deviceInfo.putString("locale", Locale.getDefault().toString());

            // Joins the device details to the query; their encoding and order come from
            // QueryBuilder.
            requestURI += "&" + QueryBuilder.Companion.buildQuery(deviceInfo);
        }

        ((WebView) getCachedView(R.id.webView)).loadUrl(requestURI);
        Logger.debug("Loading URL: " + requestURI);
    }

    /**
     * Exactly one of the three screens is visible at a time.
     */
    private final void showLoadingScreen() {
        getCachedView(R.id.loadingScreen).setVisibility(View.VISIBLE);
        getCachedView(R.id.webView).setVisibility(View.GONE);
        getCachedView(R.id.offlineScreen).setVisibility(View.GONE);
    }

    private final void showWebScreen() {
        getCachedView(R.id.loadingScreen).setVisibility(View.GONE);
        getCachedView(R.id.webView).setVisibility(View.VISIBLE);
        getCachedView(R.id.offlineScreen).setVisibility(View.GONE);
    }

    private final void showOfflineScreen() {
        getCachedView(R.id.loadingScreen).setVisibility(View.GONE);
        getCachedView(R.id.webView).setVisibility(View.GONE);
        getCachedView(R.id.offlineScreen).setVisibility(View.VISIBLE);
    }

    private final void showError(String error) {
        // Setting NO_CONNECTION here is what lets onConnectionChanged reload the page once the
        // network returns.
        state = LoadState.NO_CONNECTION;

        Object[] objArr;

        String format;
        String str;
        DeviceModel.Device.Type deviceType = DeviceModel.Companion.getDeviceType();
        // A device of unknown type is named by its raw model string; any other type is named by
        // its localized label.
        if (deviceType == DeviceModel.Device.Type.UNKNOWN) {
            TextView textView = (TextView) getCachedView(R.id.offline_device);
            String deviceFormat = this.getString(R.string.offline_device);
            objArr = new Object[]{DeviceModel.Companion.getModel()};
            format = String.format(deviceFormat, Arrays.copyOf(objArr, objArr.length));
            textView.setText(format);
        } else {
            TextView textView2 = (TextView) getCachedView(R.id.offline_device);
            String deviceFormat = this.getString(R.string.offline_device);
            objArr = new Object[]{this.getString(deviceType.getLabelRes())};
            format = String.format(deviceFormat, Arrays.copyOf(objArr, objArr.length));
            textView2.setText(format);
        }
        TextView textView3 = (TextView) getCachedView(R.id.offline_message);
        str = this.getString(R.string.offline_message);
        // An HTTP reason phrase is shown when given; a null description falls back to the generic
        // no-connection text.
        objArr = new Object[]{error != null ? error : this.getString(R.string.http_error_no_connection)};
        format = String.format(str, Arrays.copyOf(objArr, objArr.length));
        textView3.setText(format);
        showOfflineScreen();
        ((Button) getCachedView(R.id.retryButton)).requestFocus();
    }

    @Override
    public void onPageLoaded() {
        // Only the first finish of a load counts; a finish after an error (state NO_CONNECTION)
        // leaves the offline screen in place.
        if (this.state == LoadState.LOADING) {
            this.state = LoadState.LOADED;
            showWebScreen();
            ((WebView) getCachedView(R.id.webView)).requestFocus();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onPageError(int errorCode, String description) {
        // An HTTP error after the page has loaded leaves the page showing.
        if (this.state == LoadState.LOADING) {
            this.showError(description);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Button) this.getCachedView(R.id.retryButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View p1) {
                // Retry restarts the whole load, returning to LOADING and the loading screen.
                loadPage();
            }
        });
        // The state leaves LOADED when the view is destroyed, so a recreated view always sets up
        // its new WebView and loads the page again.
        if (this.state != LoadState.LOADED) {
            // The client is told about this fragment as listener, so the WebView's page events
            // come back to the callbacks here.
            WebView webView = (WebView) this.getCachedView(R.id.webView);
            webView.setWebViewClient(new InformerWebViewClient(this, this.url + DeviceModel.Companion.getModel()));
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setNeedInitialFocus(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            // Without an attached activity the connection cannot be checked, so the offline screen
            // is shown instead of loading.
            Context context = this.getActivity();
            if (context != null) {
                if (NetworkUtils.Companion.isConnected(context)) {
                    this.loadPage();
                    return;
                }
            }

            this.showError(null);
        } else {
            this.showWebScreen();
        }
    }

    @Override
    public void onPageFailed() {
        if (this.state == LoadState.LOADING) {
            this.showError(null);
        }
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    public View getCachedView(final int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // The id is boxed to an Integer key; a view found earlier is reused without another
        // findViewById.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                // Before onCreateView or after the view is gone there is nothing to search, and
                // nothing is cached.
                view = null;
            } else {
                view = root.findViewById(id);
                // A missing id stores null, so the next call with that id searches the hierarchy
                // again.
                this.viewCache.put(id, view);
            }
        }
        return view;
    }


    @Override
    public void onConnectionChanged(boolean connected) {
        // A dropped connection before the page has loaded replaces the loading screen with the
        // offline one; once loaded, the page stays.
        if (this.state != LoadState.LOADED && !connected) {
            this.showError(null);
        } else if (this.state == LoadState.NO_CONNECTION && connected) {
            // Reloads only after an offline screen, so a reconnect during an active load does not
            // start it again.
            this.loadPage();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connectivity events arrive only between onStart and onStop, while the fragment is
        // visible.
        ConnectivityHelper.getInstance().addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ConnectivityHelper.getInstance().removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed layout and must not be returned for the next one.
        this.clearViewCache();
        // The loaded page went with the old WebView; leaving LOADING too keeps late callbacks from
        // it ignored until the new view loads.
        this.state = LoadState.NO_CONNECTION;
    }
}
