package com.dratavia.KidReading.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;

import com.dratavia.KidReading.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

/** marketRating: -1 with no store, 0 when the store opened, -2 when opening it failed. */
public class MarketRatingTest extends AppTest {

    /** The channel's store (huawei, from the manifest) lists the app; startable: it takes implicit intents. */
    static void installStore(Activity activity, boolean startable) throws Exception {
        ComponentName store = new ComponentName("com.huawei.appmarket", "com.huawei.appmarket.Details");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(store);
        pm.clearIntentFilterForActivity(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        if (startable) filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(store, filter);
    }

    private int rate(int id) throws Exception {
        postMessage("marketRating", id, null);
        assertNotNull(answer(id));
        return answer(id).getInt("code");
    }

    @Test
    public void marketRating_opensTheChannelsStore() throws Exception {
        startApp();
        assertEquals(-1, rate(1));

        // The store is listed but refuses to start (no default category: the system finds no activity).
        shadowOf(activity.getApplication()).checkActivities(true);
        installStore(activity, false);
        assertEquals(-2, rate(2));

        installStore(activity, true);
        assertEquals(0, rate(3));
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.huawei.appmarket", opened.getPackage());
        assertEquals("market://details?id=com.dratavia.KidReading", opened.getDataString());
    }
}
