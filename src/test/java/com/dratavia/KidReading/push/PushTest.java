/*
 * Sends push-library events through PushReceiverHandleManager and checks what reaches the main
 * screen. An init result sets the platform field. A token event saves the token and, once logged
 * in, registers it with the backend. A notification produces a push trace. A notification click
 * opens MainWebViewActivity on the encoded page. The second test replays a saved token at start
 * and expects no device upload while logged out.
 */
package com.dratavia.KidReading.push;

import static com.kidosc.pushlibrary.handle.PushReceiverHandleManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.dratavia.KidReading.AppTest;
import com.dratavia.KidReading.bookbook.activity.MainWebViewActivity;
import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.utils.SpUtils;
import com.dratavia.kidreading.basic.utils.sp.SPTools;
import com.kidosc.pushlibrary.PushMemoryField;
import com.kidosc.pushlibrary.handle.PushReceiverHandleManager;
import com.kidosc.pushlibrary.model.PushTargetEnum;
import com.kidosc.pushlibrary.model.ReceiverInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTest {

    /** The push library broadcasts an event as its stand-in does; PushReceiver forwards it to the main screen. */
    private static void push(String action, PushTargetEnum target, String token, String title, String url) {
        ReceiverInfo info = new ReceiverInfo();
        info.setPushTarget(target);
        info.setDeviceToken(token);
        info.setTitle(title);
        info.setUrl(url);
        PushReceiverHandleManager.getInstance().send(BaseApplication.getContext(), action, info);
        idle();
    }

    @Test
    public void pushEventsReachTheMainScreen() throws Exception {
        startApp();
        // A stored access_token counts as logged in; the second test has none, and nothing is
        // uploaded there.
        SpUtils.put(BaseApplication.getContext(), "access_token", "logged-in");

        push(ACTION_RECEIVE_INIT_RESULT, PushTargetEnum.HUAWEI, null, null, null);
        assertEquals("2", PushMemoryField.pushPlat);

        push(ACTION_RECEIVE_TOKEN_SET, PushTargetEnum.HUAWEI, "device-9", null, null);
        assertEquals("device-9", PushMemoryField.pushDeviceId);
        assertEquals("device-9", SPTools.App.INSTANCE.getDeviceToken());
        // Registration happens asynchronously, so the backend's device records are polled until
        // one holds both the token and the platform value "2".
        waitFor(() -> standIns.backend.devices().stream()
                .anyMatch(d -> d.contains("\"push_device_id\":\"device-9\"") && d.contains("\"push_plat\":\"2\"")));

        push(ACTION_RECEIVE_NOTIFICATION, PushTargetEnum.HUAWEI, null, "New book", null);
        assertTrue(waitForTrace("push").contains("New book"));

        String page = standIns.backend.url("book/7");
        push(ACTION_RECEIVE_NOTIFICATION_CLICK, PushTargetEnum.HUAWEI, null, "New book",
                "kidreading://open/mainWeb?path=" + Uri.encode(page));
        Intent open = shadowOf(BaseApplication.getContext()).getNextStartedActivity();
        assertEquals(MainWebViewActivity.class.getName(), open.getComponent().getClassName());
        // The captured intent is replayed into a new activity, which must load the decoded page
        // URL.
        activity = Robolectric.buildActivity(MainWebViewActivity.class, open).setup().get();
        idle();
        assertEquals(page, shadowWebView().getLastLoadedUrl());
    }

    @Test
    public void savedTokenReturnsAtStartAndNothingUploadsLoggedOut() throws Exception {
        // Clearing the in-memory token means the assertion below passes only if startup restored
        // the saved one.
        PushMemoryField.pushDeviceId = "";
        SPTools.App.INSTANCE.setDeviceToken("saved-1");
        startApp();   // a JPush device: the saved token comes back as a local token event
        assertEquals("saved-1", PushMemoryField.pushDeviceId);
        push(ACTION_RECEIVE_TOKEN_SET, PushTargetEnum.JPUSH, "device-2", null, null);
        assertEquals("device-2", SPTools.App.INSTANCE.getDeviceToken());
        // Waits for any upload the token event might have started before checking that none
        // arrived.
        Thread.sleep(500);
        idle();
        assertTrue(standIns.backend.devices().isEmpty());
    }
}
