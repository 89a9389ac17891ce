package com.dratavia.kidreading.basic.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.webkit.WebSettings;

import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.log.Logger2;

public final class DeviceUtils {

    private static volatile String userAgent;

    private DeviceUtils() {
    }

    /** Large or extra-large screen layout. */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPad(Context context) {
        return isTablet(context);
    }

    /** versionName of this app, "" when unknown. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * System WebView user agent + " Tablet" on tablets + " BookBook/versionName", kept to
     * printable ASCII (OkHttp rejects other header characters). Built once.
     */
    public static String getUserAgent() {
        if (userAgent == null) {
            Context context = BaseApplication.getContext();
            String base;
            try {
                base = WebSettings.getDefaultUserAgent(context);
            } catch (RuntimeException e) {
                // The system WebView may be missing or updating.
                Logger2.tag("DeviceUtils").error(e, "getDefaultUserAgent failed");
                base = System.getProperty("http.agent", "");
            }
            String ua = base + (isTablet(context) ? " Tablet" : "") + " BookBook/" + getVersionName(context);
            userAgent = ua.replaceAll("[^\\x20-\\x7E]", "");
        }
        return userAgent;
    }
}
