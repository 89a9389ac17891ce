/*
 * Drives the app's web storage bridge the way a page would. Each action is posted with a fresh
 * request id, and its answer is read back by that id. The tests check that a value set can be read
 * back, and that a removed or cleared key reads as "". Storing "user" sets the analytics user id,
 * and removing or clearing it sets that id back to 0. Storing "access_token" after a push token
 * has arrived uploads the device to the test backend.
 */
package com.dratavia.KidReading.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratavia.KidReading.AppTest;
import com.dratavia.kidreading.pingback.PingbackUserInfo;
import com.kidosc.pushlibrary.handle.PushReceiverHandleManager;
import com.kidosc.pushlibrary.model.ReceiverInfo;

import org.json.JSONObject;
import org.junit.Test;

/** setStorage/getStorage/removeStorage/clearStorage; "user" and "access_token" side effects. */
public class StorageTest extends AppTest {

    /**
     * Incremented before each post so that every request and its answer share an id that no
     * earlier call used; the first call in a test uses 1.
     */
    private int id;

    /**
     * "value" is sent only when given, so get, remove and clear post just the key.
     */
    private JSONObject call(String action, String key, String value) throws Exception {
        JSONObject data = new JSONObject().put("key", key);
        if (value != null) data.put("value", value);
        postMessage(action, ++id, data);
        return answer(id);
    }

    private String get(String key) throws Exception {
        // The tests expect a missing key to answer an empty string rather than fail.
        return call("getStorage", key, null).getJSONObject("data").getString("value");
    }

    @Test
    public void storage_keepsValues_updatesUser_andUploadsPushDevice() throws Exception {
        startApp();
        call("setStorage", "lastBook", "b7");
        assertEquals("b7", get("lastBook"));
        call("removeStorage", "lastBook", null);
        assertEquals("", get("lastBook"));

        call("setStorage", "user", "{\"id\":42,\"vip\":1,\"is_guest\":false}");
        assertEquals(Integer.valueOf(42), PingbackUserInfo.getUserId());

        // The push token arrives; storing the access token uploads the device with it.
        ReceiverInfo info = new ReceiverInfo();
        info.setDeviceToken("dev-1");
        PushReceiverHandleManager.getInstance().send(activity, PushReceiverHandleManager.ACTION_RECEIVE_TOKEN_SET, info);
        // Lets the token broadcast reach the app first, so the token is already known when
        // access_token is stored.
        idle();
        call("setStorage", "access_token", "t0k");
        // The upload happens after the answer, so the test waits until the backend has recorded a
        // device.
        waitFor(() -> !standIns.backend.devices().isEmpty());
        assertEquals(1, standIns.backend.devices().size());
        assertTrue(standIns.backend.devices().get(0).contains("dev-1"));

        call("clearStorage", "", null);
        assertEquals("", get("user"));
        assertEquals("", get("access_token"));
        // clearStorage resets the analytics user the same way removing "user" does.
        assertEquals(Integer.valueOf(0), PingbackUserInfo.getUserId());
    }

    @Test
    public void removingUser_resetsTheAnalyticsUser() throws Exception {
        startApp();
        call("setStorage", "user", "{\"id\":7}");
        assertEquals(Integer.valueOf(7), PingbackUserInfo.getUserId());
        call("removeStorage", "user", null);
        assertEquals(Integer.valueOf(0), PingbackUserInfo.getUserId());
        assertEquals("", get("user"));
    }
}
