/*
 * Turns WebView callbacks into three events for a PageStateListener: page loaded, page failed, and
 * page HTTP error with status and reason. Only main-frame requests (or requests that are not
 * given) can fail the page, and only host-lookup or connect errors among the network errors do so.
 * A finished page counts as loaded only if the device is still connected. Links opened through the
 * request-based overload are handed to an external activity rather than loaded in the WebView.
 */
package com.jalraria.informer;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalraria.informer.util.NetworkUtils;

public final class InformerWebViewClient extends WebViewClient {

    public interface PageStateListener {
        void onPageLoaded();
        void onPageFailed();
        void onPageError(int statusCode, String statusMessage);
    }

    private final InformerWebViewClient.PageStateListener listener;
    private final String url;

    /**
     * Returns true for every URL, so the string-based override never takes over a navigation.
     */
    private final boolean shouldAllow(String url) {
        return true;
    }

    /**
     * Only the page's own request decides its outcome; a failed image or script leaves it alone.
     * A request that is not given counts as the page's own.
     */
    private static boolean isPageRequest(WebResourceRequest request) {
        return request == null || request.isForMainFrame();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A page can finish after a failed load too, so loaded is reported only when the device is
        // connected at that moment; otherwise it is reported as failed.
        if ((view != null) && (view.getContext() != null)) {
            NetworkUtils.Companion networkUtils = NetworkUtils.Companion;
            Context context = view.getContext();
            if (networkUtils.isConnected(context)) {
                InformerWebViewClient.PageStateListener pageStateListener = this.listener;
                if (pageStateListener != null) {
                    pageStateListener.onPageLoaded();
                }
                return;
            }
        }
        InformerWebViewClient.PageStateListener pageStateListener2 = this.listener;
        if (pageStateListener2 != null) {
            pageStateListener2.onPageFailed();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Errors delivered through this older callback are not reported to the listener.
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // With no error object there is no code to check, so the default handling runs and nothing
        // is reported.
        if (error == null) {
            super.onReceivedError(view, request, error);
        } else if (isPageRequest(request) && (error.getErrorCode() == ERROR_HOST_LOOKUP || error.getErrorCode() == ERROR_CONNECT)) {
            InformerWebViewClient.PageStateListener pageStateListener = this.listener;
            if (pageStateListener != null) {
                pageStateListener.onPageFailed();
            }
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // HTTP errors on images, scripts and other subresources are ignored.
        if (!isPageRequest(request)) {
            return;
        }
        // A response object gives a status code and reason phrase for the offline message; without
        // one the failure is reported with no details.
        if (errorResponse != null) {
            InformerWebViewClient.PageStateListener pageStateListener = this.listener;
            if (pageStateListener != null) {
                int statusCode = errorResponse.getStatusCode();
                String reasonPhrase = errorResponse.getReasonPhrase();
                pageStateListener.onPageError(statusCode, reasonPhrase);
            }
        } else {
            InformerWebViewClient.PageStateListener pageStateListener2 = this.listener;
            if (pageStateListener2 != null) {
                pageStateListener2.onPageFailed();
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Only the default handling runs; the listener hears nothing from this callback.
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Every link is sent to whatever activity handles ACTION_VIEW for its URL.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, (request != null) ? request.getUrl() : null);
        if (view != null) {
            Context context = view.getContext();
            if (context != null) {
                context.startActivity(browserIntent);
            }
        }

        // Returning true keeps the WebView from loading the link itself, even when no context was
        // there to start the activity.
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returns false because shouldAllow is always true, so the WebView loads the URL itself.
        return !this.shouldAllow(url);
    }

    /**
     * The listener may be null; each callback checks it before reporting.
     */
    public InformerWebViewClient(InformerWebViewClient.PageStateListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }
}
