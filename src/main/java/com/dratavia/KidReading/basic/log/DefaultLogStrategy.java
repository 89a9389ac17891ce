/*
 * Logs each message through Log.println, in one call when it fits in 4000 characters and otherwise
 * in consecutive slices of that size.
 */
package com.dratavia.kidreading.basic.log;

import android.util.Log;

/**
 * Writes to logcat, splitting long messages into chunks logcat does not truncate.
 */
public class DefaultLogStrategy implements LogStrategy {

    private static final int CHUNK_SIZE = 4000;

    public DefaultLogStrategy() {
    }

    @Override
    public void log(int priority, String tag, String message) {
        // A null message is logged as the text "null".
        if (message == null) {
            message = "null";
        }
        int length = message.length();
        if (length <= CHUNK_SIZE) {
            Log.println(priority, tag, message);
            return;
        }
        // Example: 9000 characters give slices 0–4000, 4000–8000 and 8000–9000, and Math.min keeps
        // the last end inside the string.
        for (int i = 0; i < length; i += CHUNK_SIZE) {
            Log.println(priority, tag, message.substring(i, Math.min(length, i + CHUNK_SIZE)));
        }
    }
}
