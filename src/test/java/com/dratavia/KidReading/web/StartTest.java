/*
 * Walks the main screen's start while the first four config fetches fail. The page still loads the
 * backend's root URL with mixed content blocked, the loading view stays up, and no bridgeReady is
 * sent until finishPage. receiveError passes a failed request to the WebViewClient, and only a
 * main-frame failure shows the error layout. The retry button then acts in one of two ways:
 * without a config it starts loading again and fetches the config, with no WebView reload; once a
 * config exists, it calls reload.
 */
package com.dratavia.KidReading.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dratavia.KidReading.AppTest;
import com.dratavia.KidReading.R;
import com.dratavia.kidreading.basic.ConfigManager;

import org.junit.Test;

import java.util.Collections;
import java.util.Map;

/** Start: launch, main page through the tonic engine, bridgeReady on finish, error layout and retry. */
public class StartTest extends AppTest {

    @Test
    public void start_loadsMainPage_flushesBridgeReady_andRetriesAfterError() throws Exception {
        // The first config fetch fails (with its retries): the page still opens, without a config.
        standIns.backend.failNext("/api/config", 4);
        startApp();
        waitFor(() -> shadowWebView().getLastLoadedUrl() != null);
        // The main page is the backend's root URL.
        assertEquals(standIns.backend.url(), shadowWebView().getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, findView(webView(), WebView.class).getSettings().getMixedContentMode());
        // At least four requests went out: the failed ones, counting retries.
        assertTrue(standIns.backend.requestCount("/api/config") >= 4);
        assertNull(ConfigManager.getInstance().getConfig());
        View loading = activity.findViewById(R.id.loadingRL);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(calls("bridgeReady").isEmpty());

        finishPage();
        assertEquals(1, calls("bridgeReady").size());
        assertEquals(View.GONE, loading.getVisibility());

        // A sub-resource failure is only tracked; a main-frame failure shows the error layout.
        View error = activity.findViewById(R.id.errorLayout);
        receiveError(false);
        assertEquals(View.GONE, error.getVisibility());
        receiveError(true);
        assertEquals(View.VISIBLE, error.getVisibility());

        // Without a config, retry starts the engine again: config fetched, page loaded again.
        findView(webView(), android.webkit.WebView.class).loadUrl("about:blank");
        error.findViewById(R.id.btn_retry).performClick();
        assertEquals(View.GONE, error.getVisibility());
        waitFor(() -> standIns.backend.url().equals(shadowWebView().getLastLoadedUrl()));
        assertNotNull(ConfigManager.getInstance().getConfig());
        // Retry without a config loads by URL rather than by reload.
        assertEquals(0, shadowWebView().getReloadInvocations());

        // With a config, retry reloads the page.
        receiveError(true);
        error.findViewById(R.id.btn_retry).performClick();
        idle();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(1, shadowWebView().getReloadInvocations());
    }

    private void receiveError(boolean mainFrame) {
        android.webkit.WebView inner = findView(webView(), android.webkit.WebView.class);
        // A minimal request for x.js; only isForMainFrame differs between the two cases.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(standIns.backend.url("x.js")); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError err = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // Delivered straight to the WebViewClient as a load error; idle lets the screen update
        // before the visibility checks.
        shadowWebView().getWebViewClient().onReceivedError(inner, request, err);
        idle();
    }
}
