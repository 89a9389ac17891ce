/*
 * Declares the logging calls: a tag for the next entry, leveled messages with format arguments, an
 * object dump and registration of output adapters.
 */
package com.dratavia.kidreading.basic.log;

/**
 * 日志
 *
 */
public interface ILogger {

    ILogger tag(String tag);

    void debug(String message, Object... args);
    void info(String message, Object... args);
    void error(String message, Object... args);
    void error(Throwable t, String message, Object... args);
    void debugObject(Object object);

    void addAppender(LogAdapter appender);

}
