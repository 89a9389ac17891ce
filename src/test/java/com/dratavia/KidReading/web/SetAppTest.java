package com.dratavia.KidReading.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.PowerManager;

import com.dratavia.KidReading.AppTest;
import com.dratavia.kidreading.basic.ConfigManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

/** setApp: orientation portrait/landscape and the idle policy (screen kept awake for os_wake_time). */
public class SetAppTest extends AppTest {

    @Test
    public void setAppSwitchesOrientationAndKeepsScreenAwakeForConfiguredTime() throws Exception {
        standIns.backend.setConfig(config("99.0.0", "1.0.0").replace("600000", "120000"));
        startApp();
        waitFor(() -> ConfigManager.getInstance().getConfig() != null);
        // the manifest asks for portrait; Robolectric does not apply it, so do what the system does
        int declared = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation;
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, declared);
        activity.setRequestedOrientation(declared);

        // idle policy 0 lets the system idle
        postMessage("setApp", 3, new JSONObject().put("orientation", "landscape").put("idlePolicy", 0));
        assertEquals(0, answer(3).getInt("code"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("KidReading:idlePolicy", shadowOf(lock).getTag());
        assertFalse(lock.isHeld());

        postMessage("setApp", 4, new JSONObject().put("orientation", "portrait").put("idlePolicy", 1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(lock.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(119_000));
        assertTrue(lock.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_000));
        assertFalse(lock.isHeld());

        // a missing orientation leaves it as it is
        postMessage("setApp", 5, new JSONObject());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // back from pause the policy in force applies again
        controller.pause();
        assertFalse(lock.isHeld());
        controller.resume();
        assertTrue(lock.isHeld());
    }
}
