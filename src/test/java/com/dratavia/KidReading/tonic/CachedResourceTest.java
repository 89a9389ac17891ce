/*
 * Serves one JavaScript file with chosen headers, lists it in the manifest with its real md5, and
 * after start waits until the engine holds a cache file for it. The inner WebView's client is then
 * asked for that URL directly. The response must carry the cached bytes, MIME type and
 * Cache-Control header without another backend fetch. An unlisted URL gets null, which leaves the
 * WebView to load it itself.
 */
package com.dratavia.KidReading.tonic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dratavia.KidReading.AppTest;
import com.dratavia.tonic.TonicEngine;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/** Job: manifest assets, once cached, are served to the WebView with their bytes and headers; others go to the network. */
public class CachedResourceTest extends AppTest {

    @Test
    public void cachedAssetIsServedAndUncachedGoesToNetwork() throws Exception {
        byte[] js = "window.app = 1;".getBytes(StandardCharsets.UTF_8);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", "application/javascript");
        headers.put("Cache-Control", "max-age=600");
        String url = standIns.backend.putFile("/web/app.js", js, headers);
        standIns.backend.setManifest("{\"assets\":[{\"src\":\"" + url + "\",\"match\":\"" + url + "\",\"md5\":\""
                + TonicAssets.md5(js) + "\",\"policy\":0,\"size\":" + js.length + "}]}");
        startApp();
        // Polled because the cache file appears only some time after startApp returns.
        waitFor(() -> TonicEngine.INSTANCE.getCacheFile(url) != null);

        WebViewClient client = shadowWebView().getWebViewClient();
        WebView inner = findView(webView(), WebView.class);
        int fetched = standIns.backend.requestCount("/web/app.js");
        WebResourceResponse rsp = client.shouldInterceptRequest(inner, get(url));
        assertEquals("application/javascript", rsp.getMimeType());
        // Header names are read case-insensitively, so the check does not depend on how the
        // response spells them.
        Map<String, String> got = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        got.putAll(rsp.getResponseHeaders());
        assertEquals("max-age=600", got.get("Cache-Control"));
        assertArrayEquals(js, rsp.getData().readAllBytes());
        // An unchanged request count shows the bytes came from the cache, not the backend.
        assertEquals(fetched, standIns.backend.requestCount("/web/app.js"));

        assertNull(client.shouldInterceptRequest(inner, get(standIns.backend.url("web/other.js"))));
    }

    /** The WebView's request for a sub-resource. */
    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new LinkedHashMap<>(); }
        };
    }
}
