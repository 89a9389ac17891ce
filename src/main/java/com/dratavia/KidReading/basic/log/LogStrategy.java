package com.dratavia.kidreading.basic.log;

/**
 * Writes a formatted log line to its destination.
 */
public interface LogStrategy {

    void log(int priority, String tag, String message);
}
