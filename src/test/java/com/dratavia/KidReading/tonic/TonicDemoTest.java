package com.dratavia.KidReading.tonic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dratavia.KidReading.AppTest;
import com.dratavia.kidreading.basic.bean.AssetModel;
import com.dratavia.kidreading.pingback.bean.ManifestDownloadTrack;
import com.dratavia.tonic.BrowseActivity;
import com.dratavia.tonic.R;
import com.dratavia.tonic.TonicApplicatin;
import com.dratavia.tonic.TonicEngine;
import com.dratavia.tonic.download.TonicDownloadEngine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job: the Tonic demo (TonicApplicatin + BrowseActivity) opens the base URL, serves cached assets, d01 reloads. */
@Config(application = TonicApplicatin.class)
public class TonicDemoTest extends AppTest {

    @Test
    public void demoLoadsBaseUrlServesCacheAndReloads() throws Exception {
        byte[] css = "body{margin:0}".getBytes(StandardCharsets.UTF_8);
        standIns.backend.putFile("/pkg/web/demo.json", new TonicAssets()
                .add(standIns.backend, "/demo.css", css, "text/css", null).json(), "application/json");
        CountDownLatch done = new CountDownLatch(1);
        TonicEngine.INSTANCE.loadPackage("web", "demo", new TonicDownloadEngine.PreloadListener(0) {
            @Override public void onNoNeedDownload() { done.countDown(); }
            @Override public void onProgress(int total, int completed, int failed) { }
            @Override public void onComplete(ManifestDownloadTrack track, HashSet<AssetModel> failed) { done.countDown(); }
            @Override public void onError(Throwable error) { }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));

        BrowseActivity demo = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        idle();
        WebView inner = findView(demo.getWindow().getDecorView(), WebView.class);
        assertEquals(standIns.backend.url(), shadowOf(inner).getLastLoadedUrl());

        WebViewClient client = shadowOf(inner).getWebViewClient();
        assertArrayEquals(css, client.shouldInterceptRequest(inner, standIns.backend.url("demo.css")).getData().readAllBytes());
        assertNull(client.shouldInterceptRequest(inner, standIns.backend.url("other.css")));

        inner.loadUrl("about:blank");
        demo.findViewById(R.id.d01).performClick();
        idle();
        assertEquals(standIns.backend.url(), shadowOf(inner).getLastLoadedUrl());
    }
}
