/*
 * Drives DWebView's bridge through AppTest: postMessage feeds JSON into the nativeBridge object,
 * and each reply is read back from sent, the text the app passed to JSBridge.callWeb. The tests
 * cover a storage round trip, code 50001 for unknown or malformed messages, and the holding and
 * flushing of calls made before the page finished loading.
 */
package com.dratavia.KidReading.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratavia.KidReading.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** DWebView's bridge: page messages to the registered JsApi, replies and queued calls back to the page. */
public class JsBridgeTest extends AppTest {

    @Test
    public void pageMessageReachesJsApiAndReplyGoesBackAsCallWeb() throws Exception {
        startApp();
        finishPage();
        postMessage("setStorage", 5, new JSONObject().put("key", "grade").put("value", "two"));
        postMessage("getStorage", 6, new JSONObject().put("key", "grade"));

        assertEquals("two", answer(6).getJSONObject("data").getString("value"));
        String js = shadowWebView().getLastEvaluatedJavascript();
        // The reply to callbackId 6 is the last script evaluated, wrapped in
        // try{JSBridge.callWeb(...).
        assertTrue(js, js.startsWith("try{JSBridge.callWeb({") && js.contains("\"callbackId\":6"));
    }

    @Test
    public void unknownActionAndNonJsonGet50001() throws Exception {
        startApp();
        finishPage();
        postMessage("noSuchAction", 7, null);
        postMessage("not json");

        assertEquals(50001, answer(7).getInt("code"));
        // The non-JSON message has no callbackId, and its 50001 reply is found under callbackId 0.
        assertEquals(50001, answer(0).getInt("code"));
    }

    @Test
    public void callsQueuedBeforePageFinishedGoOutInOrderOnFlush() throws Exception {
        startApp();
        webView().callWebWithData("queuedA", null, null);
        webView().callWebWithData("queuedB", null, null);
        // Before onPageFinished nothing is sent, not even bridgeReady.
        assertTrue(sent.toString(), calls("bridgeReady").isEmpty() && calls("queuedA").isEmpty());

        finishPage();
        webView().callWebWithData("afterFlush", null, null);

        List<String> order = new ArrayList<>();
        for (String s : sent) {
            String action = new JSONObject(s).optString("action");
            if (!action.isEmpty()) order.add(action);
        }
        assertEquals("bridgeReady", order.get(0));
        // bridgeReady goes first, then the held calls in the order they were made, then calls made
        // after the flush.
        assertTrue(order.toString(), order.indexOf("queuedA") < order.indexOf("queuedB")
                && order.indexOf("queuedB") < order.indexOf("afterFlush") && order.indexOf("queuedA") > 0);
        assertEquals(1, calls("bridgeReady").size());
    }
}
