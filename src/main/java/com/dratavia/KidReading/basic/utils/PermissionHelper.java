/*
 * Checks and requests runtime permissions for one Activity. request drops the permissions already
 * granted and may show a rationale dialog first. ask then stores the callback in a SparseArray
 * under a new request code and calls the system. onRequestPermissionsResult must be forwarded by
 * the Activity; it looks up the callback by that code, removes it, and reports granted or denied.
 * The pending map is the only state the two halves share, so results for codes not issued here are
 * ignored.
 */
package com.dratavia.kidreading.basic.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions for one Activity. The Activity forwards onRequestPermissionsResult here.
 */
public class PermissionHelper {

    /**
     * Request codes run from 0x5100 to 0x51FF, because the low byte cycles through 256 values.
     */
    private static final int REQUEST_CODE_BASE = 0x5100;

    public interface PermissionCallback {
        void onGranted(String... permissions);

        void onDenied(String... permissions);
    }

    private final Activity activity;
    private final SparseArray<PermissionCallback> pending = new SparseArray<>();
    private int nextRequest;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * All granted: onGranted at once. Otherwise asks the system, showing rationale first when the
     * system says the user should see one (declining it reports onDenied).
     */
    public void request(String rationale, PermissionCallback callback, String... permissions) {
        List<String> missing = new ArrayList<>();
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                // ORed over the missing permissions, so one permission that wants a rationale is
                // enough to show the dialog.
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missing.isEmpty()) {
            // Passes every requested permission, not only the missing ones; an empty permissions
            // argument also ends here.
            callback.onGranted(permissions);
            return;
        }
        String[] toRequest = missing.toArray(new String[0]);
        if (showRationale && rationale != null && !rationale.isEmpty()) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> ask(callback, toRequest))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onDenied(toRequest))
                    .show();
        } else {
            ask(callback, toRequest);
        }
    }

    private void ask(PermissionCallback callback, String[] permissions) {
        // For example, on the 257th request nextRequest is 256, and 256 & 0xff = 0 gives 0x5100
        // again; put then replaces any callback still stored under that code.
        int requestCode = REQUEST_CODE_BASE + (nextRequest++ & 0xff);
        pending.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending.get(requestCode);
        if (callback == null) {
            return;
        }
        // Removed before the callback runs, so a second result with the same code finds nothing
        // and is dropped.
        pending.remove(requestCode);
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant entry counts as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty result, as the system gives when the request is interrupted, reports onDenied
        // with an empty array.
        if (permissions.length > 0 && denied.isEmpty()) {
            callback.onGranted(permissions);
        } else {
            callback.onDenied(denied.toArray(new String[0]));
        }
    }
}
