/*
 * Checks how the canIUse action answers each ability, by setting the device state through
 * Robolectric before each question: an active Wi-Fi network or none, RECORD_AUDIO granted or not,
 * and a store app present or absent. Code 0 means usable. network answers 1 when offline, record
 * answers 1 on denial, marketRating answers 2 without a store, and an unknown ability answers 1.
 * When record is not yet granted, the reply is held until the permission dialog is answered, which
 * userAnswers plays.
 */
package com.dratavia.KidReading.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dratavia.KidReading.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

/** canIUse: network, record (granted / asked), marketRating, unknown abilities. */
public class CanIUseTest extends AppTest {

    /**
     * Sends one canIUse message under the given callback id and returns the reply for that id; the
     * record test expects null while the reply is still pending.
     */
    private JSONObject ask(int id, String ability) throws Exception {
        postMessage("canIUse", id, new JSONObject().put("ability", ability));
        return answer(id);
    }

    /** The system's permission dialog answers the last request; returns the permission asked for. */
    private String userAnswers(int result) {
        // Robolectric records permission requests instead of showing a dialog, and only the last
        // one is taken, so this must run right after the request it answers.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One result is sent for the requested names, under the platform's extra keys, so the
        // activity's permission callback sees a single answer.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // Delivered as the activity result the framework uses for requestPermissions, under the
        // request's own code; idle then lets the held reply go out.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, data);
        idle();
        return request.requestedPermissions[0];
    }

    @Test
    public void canIUse_answersEachAbility() throws Exception {
        startApp();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network must answer isOnline true and netType wifi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        JSONObject network = ask(1, "network");
        assertEquals(0, network.getInt("code"));
        assertEquals(true, network.getJSONObject("data").getBoolean("isOnline"));
        assertEquals("wifi", network.getJSONObject("data").getString("netType"));

        // With the permission granted up front, record answers 0 at once and no request is made.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(0, ask(2, "record").getInt("code"));
        // No app store for the channel's market on this device.
        assertEquals(2, ask(3, "marketRating").getInt("code"));
        // A store that accepts the market link is now listed, so the same question answers 0.
        MarketRatingTest.installStore(activity, true);
        assertEquals(0, ask(4, "marketRating").getInt("code"));
        // fly is not a known ability, so the answer code is 1.
        assertEquals(1, ask(5, "fly").getInt("code"));
    }

    @Test
    public void offlineNetwork_andRecordPermissionRequest() throws Exception {
        startApp();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the answer code is 1 and isOnline is false.
        shadowOf(cm).setActiveNetworkInfo(null);
        JSONObject network = ask(1, "network");
        assertEquals(1, network.getInt("code"));
        assertEquals(false, network.getJSONObject("data").getBoolean("isOnline"));

        // Not granted: the answer waits for the permission request.
        assertNull(ask(2, "record"));
        assertEquals(Manifest.permission.RECORD_AUDIO, userAnswers(PackageManager.PERMISSION_DENIED));
        assertEquals(1, answer(2).getInt("code"));

        // A second record question asks again after the earlier denial, and granting this time
        // answers 0.
        assertNull(ask(3, "record"));
        userAnswers(PackageManager.PERMISSION_GRANTED);
        assertEquals(0, answer(3).getInt("code"));
    }
}
