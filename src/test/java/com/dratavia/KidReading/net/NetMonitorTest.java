/*
 * Checks the periodic network report. The computation scheduler is replaced by a TestScheduler, so
 * each 5-minute advance fires one tick that pings, downloads the backend root page and emits a
 * net_monitor trace. The @Before hook runs before startApp, so the interval is created on the test
 * clock. @After restores RxJava's default schedulers.
 */
package com.dratavia.KidReading.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dratavia.KidReading.AppTest;
import com.dratavia.kidreading.basic.base.BaseApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The 5-minute interval runs on RxJava's computation scheduler, here a TestScheduler. */
public class NetMonitorTest extends AppTest {
    private final TestScheduler rxClock = new TestScheduler();

    @Before
    public void rxClock() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> rxClock);
        // The root page used for the speed download is 256 KiB of zero bytes.
        standIns.backend.putFile("/", new byte[256 * 1024], "text/html");
    }

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    private JSONObject tick() throws Exception {
        rxClock.advanceTimeBy(5, TimeUnit.MINUTES);
        return new JSONObject(waitForTrace("net_monitor")).getJSONObject("content");
    }

    @Test
    public void resumedMainScreenPingsAndMeasuresEveryFiveMinutes() throws Exception {
        startApp();
        // The count is taken after startup so that launch traffic is left out; one more request to
        // / afterwards shows that the tick downloaded exactly once.
        int pages = standIns.backend.requestCount("/");
        JSONObject content = tick();
        // Here no ping binary may run: the ping result is then the error text ("ping failed: ...").
        assertFalse(content.getString("ping_info").isEmpty());
        assertTrue(content.getDouble("down_avg_speed") > 0);
        assertEquals(pages + 1, standIns.backend.requestCount("/"));

        List<String> activityLog = logOf("MainWebViewActivity");
        // Two more intervals pass after pause with no onNext log line, so ticks stop while the
        // screen is paused.
        controller.pause();
        rxClock.advanceTimeBy(10, TimeUnit.MINUTES);
        assertTrue(activityLog.stream().noneMatch(m -> m.contains("startNetMonitor  onNext")));
    }

    @Test
    public void offlineTickSkipsAndFailedDownloadReportsZero() throws Exception {
        startApp();
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        int pages = standIns.backend.requestCount("/");
        rxClock.advanceTimeBy(5, TimeUnit.MINUTES);
        // The sleeps around idle() give any work started by the tick time to run before the
        // request count is compared.
        Thread.sleep(300);
        idle();
        Thread.sleep(300);
        assertEquals(pages, standIns.backend.requestCount("/"));

        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        // Only the next download of / fails, and that tick must report a speed of exactly 0.
        standIns.backend.failNext("/", 1);
        assertEquals(0.0, tick().getDouble("down_avg_speed"), 0.0);
    }
}
