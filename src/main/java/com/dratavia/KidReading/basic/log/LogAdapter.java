package com.dratavia.kidreading.basic.log;

/**
 * Receives every dispatched log line whose priority and tag it accepts.
 */
public interface LogAdapter {

    boolean isLoggable(int priority, String tag);

    void log(int priority, String tag, String message);
}
