/*
 * Exercises trace storage and upload end to end. While the shadow ConnectivityManager reports no
 * network, a canIUse trace and a page pingback are stored, but the heartbeat sends nothing to
 * /books/c.gif. Restoring the network lets a single upload carry both, and both then leave the
 * store. A 2-second background, longer than the configured session expiry, makes the return to the
 * foreground emit an enter trace with a new sid.
 */
package com.dratavia.KidReading.pingback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dratavia.KidReading.AppTest;
import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.pingback.TraceDataHelper;
import com.dratavia.kidreading.pingback.bean.TraceModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

/**
 * Job: native traces and the page's pingback batch are stored, kept while offline, uploaded as one group by the
 * heartbeat and removed; a return to the foreground after sid_expire_time (1800 ms in the served config) starts
 * a new session (EnterTrace).
 */
public class AnalyticsTest extends AppTest {

    @Test
    public void tracesStayWhileOfflineThenGoUpAsOneGroupAndSessionRenews() throws Exception {
        startApp();
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network object is saved so it can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        int uploads = standIns.backend.requestCount("/books/c.gif");

        postMessage("canIUse", 1, new JSONObject().put("ability", "magic"));
        postMessage("pingback", 2, new JSONObject().put("list",
                new JSONArray().put(new JSONObject().put("action", "page_view").put("page", "home"))));
        waitFor(() -> stored("canIUse") && stored("page_view"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // a whole heartbeat period offline
        // The real sleep gives work on other threads time to finish before the upload count is
        // compared.
        Thread.sleep(300);
        assertEquals(uploads, standIns.backend.requestCount("/books/c.gif"));
        assertTrue(stored("canIUse") && stored("page_view"));

        shadowOf(cm).setActiveNetworkInfo(online);
        JSONObject canIUse = new JSONObject(waitForTrace("canIUse"));
        waitFor(() -> !stored("canIUse") && !stored("page_view"));
        assertEquals(uploads + 1, standIns.backend.requestCount("/books/c.gif"));
        assertEquals("magic", canIUse.getJSONObject("content").getString("ability"));
        // The entry that came from the page's pingback batch must carry passBridge 1.
        assertEquals(1, new JSONObject(waitForTrace("page_view")).getInt("passBridge"));

        controller.pause().stop();
        Thread.sleep(2000); // the tracker times the background on the real clock
        controller.start().resume();
        JSONObject enter = new JSONObject(waitForTrace("enter"));
        assertEquals(1, enter.getJSONObject("content").getInt("type"));
        assertNotEquals(canIUse.getString("sid"), enter.getString("sid"));
    }

    /**
     * Scans every trace in the store that the app itself writes. optString yields an empty string
     * when there is no action, so such entries match none of the names used here.
     */
    private static boolean stored(String action) {
        for (TraceModel t : TraceDataHelper.INSTANCE.loadAllTraces()) {
            if (action.equals(t.getPingback().optString("action"))) return true;
        }
        return false;
    }
}
