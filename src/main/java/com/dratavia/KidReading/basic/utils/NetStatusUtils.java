/*
 * Reports connectivity from ConnectivityManager's active NetworkInfo, with a connected check
 * exposed under three names and a short network-type label. getNetType reports wifi and ethernet
 * as "wifi" and any other non-mobile type as "mobile". For mobile networks it maps known subtypes
 * to 2g, 3g or 4g, and any other subtype also gives "mobile".
 */
package com.dratavia.kidreading.basic.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dratavia.kidreading.basic.base.BaseApplication;

public final class NetStatusUtils {

    private NetStatusUtils() {
    }

    /** True when the active network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // No active network gives false, and so does a network that exists but is not connected.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** "wifi", "4g", "3g", "2g", "mobile" or "none". */
    public static String getNetType() {
        // Reads from the application context, so unlike the connected checks it takes no argument.
        NetworkInfo info = activeNetwork(BaseApplication.getContext());
        if (info == null || !info.isConnected()) {
            return "none";
        }
        int type = info.getType();
        // Ethernet is reported as "wifi", so callers cannot tell the two apart.
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return "wifi";
        }
        // Connected types other than wifi, ethernet and mobile, such as VPN or Bluetooth, fall
        // back to the generic "mobile".
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Subtypes are grouped by radio generation: HSPAP counts as 3g, and IWLAN is grouped with
        // LTE as 4g. NR and any other unlisted subtype reach the default.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            default:
                return "mobile";
        }
    }

    public static String getNetworkType() {
        return getNetType();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
