/*
 * Routes log calls to each registered LogAdapter that accepts the entry's priority and tag. A tag
 * set through tag applies only to the calling thread's next log call and is cleared when taken.
 * Each entry is formatted, merged with any throwable's stack trace and passed to dispatch, and
 * throwables are also reported to CrashReport.
 */
package com.dratavia.kidreading.basic.log;

import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

/**
 * log 转发器
 *
 */
class LogDispatcher implements ILogger {

    /**
     * Per-thread so that tag(...).error(...) chains on different threads do not pick up each
     * other's tags.
     */
    private final ThreadLocal<String> tagHolder = new ThreadLocal<>();
    private final List<LogAdapter> appenders = new ArrayList<>();

    @Override
    public ILogger tag(String tag) {
        // A null tag leaves any earlier unused tag in place.
        if (tag != null) {
            tagHolder.set(tag);
        }
        return this;
    }

    @Override
    public void error(String message, Object... args) {

        error(null, message, args);
    }

    @Override
    public void info(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public void warn(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    @Override
    public void debugObject(Object object) {
        log(Log.DEBUG, null, LogUtils.toString(object));
    }

    private String format(String message, Object... args) {
        String msg = message;
        // String.format runs only when arguments are given, so a message containing % with no
        // arguments is logged as written.
        if (args != null && args.length != 0) {
            msg = String.format(message, args);
        }
        return msg;
    }

    @Override
    public void debug(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    @Override
    public void error(Throwable e, String message, Object... args) {
        log(Log.ERROR, e, message, args);
    }

    /**
     * 转发
     *
     * @param priority  日志优先级
     * @param tag       标签
     * @param msg       日志信息
     * @param throwable 异常
     */
    public synchronized void dispatch(int priority, String tag, String msg, Throwable throwable) {
        String logMsg = msg;

        if (throwable != null && msg != null) {
            logMsg = msg + " : " + LogUtils.getStackTraceString(throwable);
        }

        if (throwable != null && msg == null) {
            logMsg = LogUtils.getStackTraceString(throwable);
        }

        // When LogUtils.isEmpty reports the text empty, a fixed placeholder is sent instead, so
        // adapters always receive text.
        if (LogUtils.isEmpty(logMsg)) {
            logMsg = "Empty/NULL log message";
        }

        for (LogAdapter appender : appenders) {
            if (appender.isLoggable(priority, tag)) {
                appender.log(priority, tag, logMsg);
            }
        }
    }

    @Override
    public synchronized void addAppender(LogAdapter appender) {
        appenders.add(appender);
    }

    /**
     * Synchronized like dispatch and addAppender, so the appender list cannot change while an
     * entry is being sent.
     */
    private synchronized void log(int priority, Throwable throwable, String msg, Object... args) {
        dispatch(priority, takeTag(), format(msg, args), throwable);
        if (throwable != null) {
            CrashReport.postCatchedException(throwable);
        }
    }


    private String takeTag() {
        String tag = tagHolder.get();
        if (tag != null) {
            tagHolder.remove();
            return tag;
        }
        return null;
    }
}
