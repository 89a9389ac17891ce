package com.dratavia.kidreading.basic.utils;

public final class AppUtils {

    private AppUtils() {
    }

    /** The app's user agent, as sent in HTTP headers and by the WebView. */
    public static String generateUA() {
        return DeviceUtils.getUserAgent();
    }
}
