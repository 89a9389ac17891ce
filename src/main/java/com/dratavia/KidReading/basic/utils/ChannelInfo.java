/*
 * Provides one lazily loaded channel string for the app. getChannel checks a volatile flag and,
 * until it is set, calls a synchronized load that reads the CHANNEL entry from the application's
 * manifest meta-data. The result is then cached for the life of the process, even when it is null.
 */
package com.dratavia.kidreading.basic.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.log.Logger2;

/**
 * The distribution channel (huawei, vivo, oppo, xiaomi, ...) from the application's manifest
 * {@code <meta-data android:name="CHANNEL">}. Read once, when first asked with an app context.
 */
public final class ChannelInfo {

    private static final String META_CHANNEL = "CHANNEL";
    private static final ChannelInfo INSTANCE = new ChannelInfo();

    /**
     * The flag is volatile, so a thread that sees loaded as true also sees the channel written
     * before it. channel itself is only written inside the synchronized load.
     */
    private volatile boolean loaded;
    private String channel;

    private ChannelInfo() {
    }

    public static ChannelInfo getInstance() {
        return INSTANCE;
    }

    /** May be null when the manifest has no channel. */
    public String getChannel() {
        if (!loaded) {
            load();
        }
        return channel;
    }

    public String getChannelName() {
        return getChannel();
    }

    private synchronized void load() {
        // Second check inside the lock: two threads may both see loaded as false, and only the
        // first should read the manifest.
        if (loaded) {
            return;
        }
        Context context = BaseApplication.getContext();
        // Without an application context, loaded stays false, so a later call tries again.
        if (context == null) {
            return;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Any meta-data value type is turned into text with String.valueOf, so a numeric
            // channel becomes its decimal string.
            Object value = metaData == null ? null : metaData.get(META_CHANNEL);
            channel = value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.tag("ChannelInfo").error(e, "channel meta-data not readable");
        }
        // The flag is also set after a lookup failure, so the error is logged once and the channel
        // stays null.
        loaded = true;
    }
}
