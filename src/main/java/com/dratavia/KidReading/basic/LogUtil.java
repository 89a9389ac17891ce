/*
 * Writes a message under the "Config" log tag at info level, printing null as "null".
 */
package com.dratavia.kidreading.basic;

import com.dratavia.kidreading.basic.log.Logger2;

/**
 * Logging for config loading.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void i(Object msg) {
        Logger2.tag("Config").info(String.valueOf(msg));
    }
}
