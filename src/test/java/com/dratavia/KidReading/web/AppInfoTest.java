/*
 * Sends bridge messages as the page would and checks each reply against the app's state. A
 * getAppInfo request of type pingback must echo the trace id, session id and start time held by
 * the pingback singletons. A console message must reach the JsDrataviaApi log, and webReady must
 * store the page's version on PingbackUserInfo.
 */
package com.dratavia.KidReading.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratavia.KidReading.AppTest;
import com.dratavia.kidreading.pingback.PingbackTracker;
import com.dratavia.kidreading.pingback.PingbackUserInfo;
import com.dratavia.kidreading.pingback.TraceAgent;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** getAppInfo ("pingback" ids), console (logged), webReady (web version kept). */
public class AppInfoTest extends AppTest {

    @Test
    public void appInfo_console_andWebReady() throws Exception {
        // The log capture is taken before startApp, so the list exists for the whole run.
        List<String> webLog = logOf("JsDrataviaApi");
        startApp();

        postMessage("getAppInfo", 1, new JSONObject().put("type", "pingback"));
        // Callback id 1 pairs this reply with the request; its data object carries uuid, sid and
        // timestamp.
        JSONObject ids = answer(1).getJSONObject("data");
        PingbackTracker tracker = TraceAgent.Factory.getInstance().getRuntime();
        assertEquals(PingbackUserInfo.INSTANCE.getTraceId(), ids.getString("uuid"));
        assertEquals(tracker.getSessionId(), ids.getString("sid"));
        // The timestamp is read as a long so it compares exactly with the tracker's start time.
        assertEquals(tracker.getStartTime(), ids.getLong("timestamp"));
        // Any other type answers an empty object.
        postMessage("getAppInfo", 2, new JSONObject().put("type", "device"));
        assertEquals(0, answer(2).getJSONObject("data").length());

        postMessage("console", 3, new JSONObject().put("key", "page").put("value", "opened"));
        // The check runs while holding the list's own monitor.
        synchronized (webLog) {
            assertTrue(webLog.toString(), webLog.contains("web-log: key:page value:opened"));
        }
        assertEquals(0, answer(3).getInt("code"));

        postMessage("webReady", 4, new JSONObject().put("webVersion", "3.2.1"));
        assertEquals("3.2.1", PingbackUserInfo.INSTANCE.getWebVersion());
    }
}
