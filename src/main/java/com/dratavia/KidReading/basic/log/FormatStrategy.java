package com.dratavia.kidreading.basic.log;

/**
 * Shapes a log line and hands it to a {@link LogStrategy}.
 */
public interface FormatStrategy {

    void log(int priority, String tag, String message);
}
