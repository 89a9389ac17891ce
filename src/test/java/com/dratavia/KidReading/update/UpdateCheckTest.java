/*
 * Covers the update prompt along three paths. An outdated app with no store installed downloads
 * the APK into Downloads once storage permission is granted, then starts an installer intent.
 * Version comparisons choose between no dialog, an optional dialog that can be ignored, and a
 * forced one. An installed channel store is opened instead of downloading. The ignore time is
 * reset before each test, and configLoaded must run before startApp.
 */
package com.dratavia.KidReading.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.dratavia.KidReading.AppTest;
import com.dratavia.KidReading.bookbook.update.UpdateChecker;
import com.dratavia.kidreading.basic.ConfigManager;
import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.bean.AndroidVersionModel;
import com.dratavia.kidreading.basic.utils.sp.SPTools;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

public class UpdateCheckTest extends AppTest {
    /**
     * Ignores both outcomes, for checks where only the dialog matters.
     */
    private final UpdateChecker.Callback noCallback = new UpdateChecker.Callback() {
        @Override
        public void onUpdateAccepted(AndroidVersionModel v, boolean finishOnExit) {
        }

        @Override
        public void onUpdateDismissed() {
        }
    };

    @Before
    public void noIgnoredUpdate() {
        SPTools.App.INSTANCE.setIgnoreUpdateTime(0L);
    }

    /** The config an earlier start of this process fetched (at first start the fetch races onCreate's check). */
    private void configLoaded(String latest, String min) throws InterruptedException {
        standIns.backend.setConfig(config(latest, min));
        // Joining the thread makes the loaded config available before the caller goes on.
        Thread t = new Thread(() -> ConfigManager.getInstance().load());
        t.start();
        t.join();
    }

    private Dialog check(String latest, String min) {
        // Comparing the number of shown dialogs before and after tells a new dialog apart from one
        // left by an earlier check.
        int shown = ShadowDialog.getShownDialogs().size();
        new UpdateChecker().check(activity, new AndroidVersionModel(latest, min, "", Collections.singletonList("m"), ""), noCallback);
        idle();
        return ShadowDialog.getShownDialogs().size() > shown ? ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void outdatedAppDownloadsUpdateWhenNoStore() throws Exception {
        byte[] apk = "apk-bytes".getBytes();
        standIns.backend.putFile("/app.apk", apk, "application/vnd.android.package-archive");
        // On a device Downloads lies in external storage (the FileProvider root); Robolectric keeps them apart.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Setting the storage root to the parent of Downloads places the download folder under
        // that root.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        configLoaded("2.0.0", "1.0.0");
        startApp();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A visible ignore button marks the prompt as optional: app 1.0.0 is behind latest 2.0.0
        // but not below min 1.0.0.
        assertEquals(View.VISIBLE, dialog.findViewById(com.dratavia.appupdate.R.id.btn_ignore).getVisibility());

        dialog.findViewById(com.dratavia.appupdate.R.id.btn_updatenow).performClick();
        idle();
        assertFalse(dialog.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // Zeros equal PERMISSION_GRANTED for every requested permission.
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        // Polled until an activity is started with the APK MIME type, which happens only after the
        // download completes.
        waitFor(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            return started != null && "application/vnd.android.package-archive".equals(started.getType());
        });
        assertArrayEquals(apk, Files.readAllBytes(new File(downloads, UpdateChecker.APK_NAME).toPath()));
    }

    @Test
    public void versionRulesForcedAndIgnoredPrompts() throws Exception {
        startApp();
        // app 1.0.0: dot-numeric, missing parts count as 0
        assertEquals(null, check("1.0.0", "1.0.0"));
        // "1.0" becomes 1.0.0 once its missing part counts as 0, so it is not newer; min 0.9.12 is
        // below 1.0.0.
        assertEquals(null, check("1.0", "0.9.12"));
        Dialog optional = check("1.0.0.1", "0.9");
        optional.findViewById(com.dratavia.appupdate.R.id.btn_ignore).performClick();
        assertFalse(optional.isShowing());
        // 1.0.10 is newer than 1.0.0, yet no dialog appears because of the ignore just recorded.
        assertEquals(null, check("1.0.10", "0.9"));
        // below min: forced, shown despite the ignore, no ignore button, cannot be cancelled
        Dialog forced = check("1.0.10", "1.0.9");
        assertEquals(View.GONE, forced.findViewById(com.dratavia.appupdate.R.id.btn_ignore).getVisibility());
        forced.onBackPressed();
        assertTrue(forced.isShowing());
    }

    @Test
    public void updateOpensChannelStoreWhenInstalled() throws Exception {
        // The store intent resolves only because a ResolveInfo is registered for this exact intent
        // with the store package set.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BaseApplication.getContext().getPackageName()))
                .setPackage("com.huawei.appmarket");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        shadowOf(BaseApplication.getContext().getPackageManager()).addResolveInfoForIntent(market, store);
        configLoaded("2.0.0", "1.0.0");
        startApp();
        ShadowDialog.getLatestDialog().findViewById(com.dratavia.appupdate.R.id.btn_updatenow).performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.huawei.appmarket", started.getPackage());
        // No permission request was made, so the store path skips the download.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }
}
