/*
 * Starts BrowseActivity under TonicApplication with a manifest that lists one style sheet, then
 * checks the demo's cycle. The base URL loads at setup. The style sheet becomes available from the
 * WebViewClient's cache with its exact bytes, and an unlisted URL gets null. A click on d01 loads
 * the base URL again.
 */
package com.dratavia.KidReading.tonic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dratavia.KidReading.AppTest;
import com.dratavia.tonic.BrowseActivity;
import com.dratavia.tonic.R;
import com.dratavia.tonic.TonicApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/** Job: the Tonic demo (TonicApplication + BrowseActivity) opens the base URL, preloads its manifest, serves the cached asset, d01 reloads. */
@Config(application = TonicApplication.class)
public class TonicDemoTest extends AppTest {

    @Test
    public void demoPreloadsManifestServesCacheAndReloads() throws Exception {
        byte[] css = "body{margin:0}".getBytes(StandardCharsets.UTF_8);
        standIns.backend.setManifest(new String(new TonicAssets()
                .add(standIns.backend, "/demo.css", css, "text/css", null).json(), StandardCharsets.UTF_8));

        BrowseActivity demo = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        idle();
        WebView inner = findView(demo.getWindow().getDecorView(), WebView.class);
        assertEquals(standIns.backend.url(), shadowOf(inner).getLastLoadedUrl());

        WebViewClient client = shadowOf(inner).getWebViewClient();
        String cssUrl = standIns.backend.url("demo.css");
        // Polled through the String overload because the preload finishes some time after setup.
        waitFor(() -> client.shouldInterceptRequest(inner, cssUrl) != null);
        assertArrayEquals(css, client.shouldInterceptRequest(inner, cssUrl).getData().readAllBytes());
        assertNull(client.shouldInterceptRequest(inner, standIns.backend.url("other.css")));

        // Loading about:blank first means the last assertion can pass only through the click, not
        // through the URL left over from setup.
        inner.loadUrl("about:blank");
        demo.findViewById(R.id.d01).performClick();
        idle();
        assertEquals(standIns.backend.url(), shadowOf(inner).getLastLoadedUrl());
    }
}
