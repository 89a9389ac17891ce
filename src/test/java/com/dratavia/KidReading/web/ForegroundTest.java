/*
 * Follows the main screen through leaving and returning, connectivity broadcasts and a recreate
 * for a configuration change. It checks the messages sent to the page, read through calls after
 * clearing sent, and how often the backend served /api/config. Leaving sends one appHide; coming
 * back sends one appShow plus a networkChange. Each connectivity broadcast sends a networkChange,
 * and the config is fetched again only when the device is online and no config is loaded. The
 * fixed 300 ms sleeps give a fetch that should not happen time to show up in the request count.
 */
package com.dratavia.KidReading.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dratavia.KidReading.AppTest;
import com.dratavia.kidreading.basic.ConfigManager;
import com.dratavia.kidreading.basic.base.BaseApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;

/** appHide/appShow (+ networkChange) on leaving and coming back; a network change goes to the page. */
public class ForegroundTest extends AppTest {

    /**
     * The request count for this path tells whether the config was fetched.
     */
    private static final String CONFIG = "/api/config";

    @Test
    public void leavingAndReturningTellThePageNetworkChangeReloadsMissingConfig() throws Exception {
        // no config to be had at start
        standIns.backend.setConfig(null);
        startApp();
        // Start counts as done once the page has a URL and at least one config request has gone
        // out, so the null config below comes from an empty answer rather than from no attempt.
        waitFor(() -> shadowWebView().getLastLoadedUrl() != null && standIns.backend.requestCount(CONFIG) > 0);
        finishPage();
        assertNull(ConfigManager.getInstance().getConfig());

        // Clearing sent makes the counts below cover only the lifecycle steps that follow.
        sent.clear();
        // Pause then stop takes the activity to the background.
        controller.pause().stop();
        assertEquals(1, calls("appHide").size());
        assertTrue(calls("appShow").isEmpty());
        controller.restart().resume();
        assertEquals(1, calls("appShow").size());
        JSONObject net = calls("networkChange").get(0).getJSONObject("data");
        assertTrue(net.getBoolean("isOnline"));
        assertEquals(1, calls("appHide").size());

        // offline: the page hears it, nothing is loaded
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) BaseApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        // The current Wi-Fi info is kept so it can be restored after going offline.
        NetworkInfo wifi = ((ConnectivityManager) BaseApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        cm.setActiveNetworkInfo(null);
        // A config is available now, so an unchanged request count proves that no fetch was tried
        // while offline.
        standIns.backend.setConfig(config("99.0.0", "1.0.0"));
        int before = standIns.backend.requestCount(CONFIG);
        sent.clear();
        BaseApplication.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        net = calls("networkChange").get(0).getJSONObject("data");
        assertFalse(net.getBoolean("isOnline"));
        assertEquals("none", net.getString("netType"));
        Thread.sleep(300);
        assertEquals(before, standIns.backend.requestCount(CONFIG));

        // online again without a config: it is loaded now
        cm.setActiveNetworkInfo(wifi);
        BaseApplication.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(calls("networkChange").get(1).getJSONObject("data").getBoolean("isOnline"));
        waitFor(() -> ConfigManager.getInstance().getConfig() != null);

        // with a config, a network change loads nothing more
        int loaded = standIns.backend.requestCount(CONFIG);
        BaseApplication.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // There is one networkChange per broadcast since sent was last cleared: offline, online,
        // and this one.
        assertEquals(3, calls("networkChange").size());
        Thread.sleep(300);
        assertEquals(loaded, standIns.backend.requestCount(CONFIG));

        // recreated for a configuration change: the app never left the foreground
        sent.clear();
        // recreate destroys and rebuilds the activity, which must not count as leaving the
        // foreground.
        controller.recreate();
        idle();
        assertTrue(calls("appHide").isEmpty());
        assertTrue(calls("appShow").isEmpty());
    }
}
