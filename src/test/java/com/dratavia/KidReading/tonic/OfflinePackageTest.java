/*
 * Runs the page's package flow for one book with two assets. checkPkg answers 1 before the
 * download and 0 afterwards. loadPkg answers 0 and reports progress to the named page callback,
 * and a second loadPkg fetches nothing new. Then TonicDownloadEngine is driven directly with an
 * asset already in ResourceStore, and onComplete must fire for each call.
 */
package com.dratavia.KidReading.tonic;

import static org.junit.Assert.assertEquals;

import com.dratavia.KidReading.AppTest;
import com.dratavia.kidreading.basic.bean.AssetModel;
import com.dratavia.kidreading.pingback.bean.ManifestDownloadTrack;
import com.dratavia.tonic.ResourceStore;
import com.dratavia.tonic.download.TonicDownloadEngine;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Job: the page checks and downloads an offline package (checkPkg / loadPkg with progress). */
public class OfflinePackageTest extends AppTest {

    @Test
    public void loadPkgDownloadsWithProgressAndThenIsCached() throws Exception {
        TonicAssets pkg = new TonicAssets()
                .add(standIns.backend, "/book/b1/page.js", "var page = 1;".getBytes(StandardCharsets.UTF_8), "application/javascript", null)
                .add(standIns.backend, "/book/b1/cover.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3}, "image/png", null);
        standIns.backend.putFile("/pkg/book/b1.json", pkg.json(), "application/json");
        startApp();
        JSONObject b1 = new JSONObject().put("type", "book").put("item", "b1");

        postMessage("checkPkg", 1, b1);
        assertEquals(1, answer(1).getInt("code"));

        // The request is built from a copy of b1, so adding progressAction leaves the object
        // reused by the checkPkg calls unchanged.
        postMessage("loadPkg", 2, new JSONObject(b1.toString()).put("progressAction", "pkgProgress"));
        waitFor(() -> answerOf(2) != null);
        assertEquals(0, answerOf(2).getInt("code"));
        List<JSONObject> progress = calls("pkgProgress");
        // Two assets produce a single progress call, reporting 1 of 2 loaded.
        assertEquals(1, progress.size());
        assertEquals(2, progress.get(0).getJSONObject("data").getInt("total"));
        assertEquals(1, progress.get(0).getJSONObject("data").getInt("loaded"));

        postMessage("checkPkg", 3, b1);
        assertEquals(0, answer(3).getInt("code"));

        // Each asset was fetched once, so the two paths together count 2.
        int downloads = standIns.backend.requestCount("/book/b1/page.js") + standIns.backend.requestCount("/book/b1/cover.png");
        assertEquals(2, downloads);
        postMessage("loadPkg", 4, new JSONObject(b1.toString()).put("progressAction", "pkgProgress"));
        waitFor(() -> answerOf(4) != null);
        assertEquals(0, answerOf(4).getInt("code"));
        // The totals are unchanged after the second loadPkg, so the cached package was not
        // downloaded again.
        assertEquals(downloads, standIns.backend.requestCount("/book/b1/page.js") + standIns.backend.requestCount("/book/b1/cover.png"));

        // a manifest whose assets are all cached completes each time it is asked for
        TonicDownloadEngine engine = new TonicDownloadEngine();
        // The asset is looked up by URL in ResourceStore, where the earlier loadPkg left it.
        AssetModel cached = ResourceStore.INSTANCE.findAsset(standIns.backend.url("book/b1/page.js")).copy();
        AtomicInteger completed = new AtomicInteger();
        TonicDownloadEngine.PreloadListener listener = new TonicDownloadEngine.PreloadListener() {
            public void onNoNeedDownload() {
            }

            public void onProgress(int totalCount, int completedCount, int failedCount) {
            }

            public void onComplete(ManifestDownloadTrack track, HashSet<AssetModel> failedAssets) {
                completed.incrementAndGet();
            }

            public void onError(Throwable error) {
            }
        };
        // The assertion right after the loop expects a count of 2 with no waiting, so each call
        // must have finished its callbacks before it returns.
        for (int i = 0; i < 2; i++) {
            engine.addManifestResourcePreloadTask("b1", new HashSet<>(Collections.singleton(cached)),
                    new ArrayList<>(Collections.singleton(listener)), 0);
        }
        assertEquals(2, completed.get());
        engine.release();
    }
}
