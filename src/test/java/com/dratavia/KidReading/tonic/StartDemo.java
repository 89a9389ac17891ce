package com.dratavia.KidReading.tonic;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dratavia.KidReading.AppTest;
import com.dratavia.tonic.BrowseActivity;
import com.dratavia.tonic.TonicApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * README's demo start command: the backend stand-in serves a manifest with a page and a style sheet;
 * starts the Tonic demo from BrowseActivity, waits for its preload and prints the URL it loaded and,
 * for each manifest asset, whether its WebViewClient served it from the cache.
 */
@Config(application = TonicApplication.class)
public class StartDemo extends AppTest {
    @Test
    public void start() throws Exception {
        standIns.backend.setManifest(new String(new TonicAssets()
                .add(standIns.backend, "/", "<html><body>demo</body></html>".getBytes(StandardCharsets.UTF_8), "text/html", null)
                .add(standIns.backend, "/demo.css", "body{margin:0}".getBytes(StandardCharsets.UTF_8), "text/css", null)
                .json(), StandardCharsets.UTF_8));
        List<String> assets = Arrays.asList(standIns.backend.url(), standIns.backend.url("demo.css"));

        BrowseActivity demo = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        WebView inner = findView(demo.getWindow().getDecorView(), WebView.class);
        WebViewClient client = shadowOf(inner).getWebViewClient();
        try {
            waitFor(() -> assets.stream().allMatch(url -> client.shouldInterceptRequest(inner, url) != null));
        } catch (AssertionError preloadUnfinished) {
            System.out.println("preload did not finish in time");
        }
        System.out.println("demo loaded: " + shadowOf(inner).getLastLoadedUrl());
        for (String url : assets) {
            boolean cached = client.shouldInterceptRequest(inner, url) != null;
            System.out.println("asset " + url + ": " + (cached ? "served from the cache" : "not in the cache"));
        }
    }
}
