/*
 * Builds two package manifests for loadPkg. One lists an asset under an md5 its bytes are expected
 * not to have. The other lists an asset whose first download fails once. The first package answers
 * code 1 after three fetches and leaves no cache file. The second answers 0 after two fetches and
 * is cached.
 */
package com.dratavia.KidReading.tonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dratavia.KidReading.AppTest;
import com.dratavia.tonic.TonicEngine;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** Rules under loadPkg: an md5 mismatch fails the asset after the retries; a failed attempt is retried. */
public class DownloadRulesTest extends AppTest {

    @Test
    public void md5MismatchFailsAfterRetriesAndAFailedAttemptIsRetried() throws Exception {
        byte[] bytes = "body{}".getBytes(StandardCharsets.UTF_8);
        standIns.backend.putFile("/pkg/book/bad.json", new TonicAssets()
                .add(standIns.backend, "/bad/a.css", bytes, "text/css", "0123456789abcdef0123456789abcdef").json(), "application/json");
        standIns.backend.putFile("/pkg/book/flaky.json", new TonicAssets()
                .add(standIns.backend, "/flaky/a.css", bytes, "text/css", null).json(), "application/json");
        // Only the first request to this path fails, so the retry succeeds.
        standIns.backend.failNext("/flaky/a.css", 1);
        startApp();

        postMessage("loadPkg", 1, new JSONObject().put("type", "book").put("item", "bad").put("progressAction", "p"));
        postMessage("loadPkg", 2, new JSONObject().put("type", "book").put("item", "flaky").put("progressAction", "p"));
        // Both packages are requested before any waiting, and the test polls until both answers
        // exist.
        waitFor(() -> answerOf(1) != null && answerOf(2) != null);

        assertEquals(1, answerOf(1).getInt("code"));
        // Three requests: one attempt plus two retries before the mismatch fails the asset.
        assertEquals(3, standIns.backend.requestCount("/bad/a.css"));
        assertNull(TonicEngine.INSTANCE.getCacheFile(standIns.backend.url("bad/a.css")));

        assertEquals(0, answerOf(2).getInt("code"));
        assertEquals(2, standIns.backend.requestCount("/flaky/a.css"));
        assertNotNull(TonicEngine.INSTANCE.getCacheFile(standIns.backend.url("flaky/a.css")));
    }
}
