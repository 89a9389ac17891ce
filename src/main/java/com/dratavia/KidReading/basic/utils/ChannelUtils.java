/*
 * Gives access to the shared ChannelInfo instance and adds no behaviour of its own.
 */
package com.dratavia.kidreading.basic.utils;

public final class ChannelUtils {

    private ChannelUtils() {
    }

    public static ChannelInfo getInstance() {
        return ChannelInfo.getInstance();
    }
}
