/*
 * Formats log entries and passes them to a LogStrategy. The entry's tag is joined to the printer's
 * own tag, and the message is prefixed with the thread, class, method and line of one frame read
 * from the current stack. Instances are made through Builder, which falls back to
 * DefaultLogStrategy when no appender was set.
 */
package com.dratavia.kidreading.basic.log;

import android.text.TextUtils;

/**
 * log printer
 *
 */
public class LogPrinter implements FormatStrategy {

    private final LogStrategy appender;

    private final String tag;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * E.g. tag DWebView gives Bugly_LOGGER-DWebView; an empty tag, or one equal to the printer's
     * own tag, gives just the printer's tag.
     */
    private String prefixTag(String tag) {
        if (!TextUtils.isEmpty(tag) && !TextUtils.equals(this.tag, tag)) {
            return this.tag + "-" + tag;
        }
        return this.tag;
    }

    private LogPrinter(Builder builder) {
        this.appender = builder.appender;
        this.tag = builder.tag;
    }

    @Override
    public void log(int priority, String tag, String message) {
        String fixTag = prefixTag(tag);
        String msg = formatMessage(message);
        appender.log(priority, fixTag, msg);
    }

    private String formatMessage(String msg) {
        Thread currentThread = Thread.currentThread();
        StackTraceElement[] traceElements = currentThread.getStackTrace();
        String threadName;
        String className;
        String methodName;
        String lineNum;
        // The caller is read from fixed stack index 9, so the reported location is right only
        // while the number of frames between the logging call and here stays the same; stacks
        // shorter than ten frames report N/A.
        if (traceElements.length < 10) {
            threadName = currentThread.getName();
            className = methodName = lineNum = "N/A";
        } else {
            StackTraceElement traceElement = traceElements[9];
            String fullClassName = traceElement.getClassName();
            // Keeps only the simple class name, e.g. a.b.Foo becomes Foo.
            className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
            threadName = currentThread.getName();
            methodName = traceElement.getMethodName();
            lineNum = "" + traceElement.getLineNumber();
        }

        return String.format("info thread = %s className = %s methodName = %s lineNumber = %s\nmsg = %s",
                threadName, className, methodName, lineNum, msg);
    }

    public static class Builder {
        LogStrategy appender;
        String tag;

        public Builder setAppender(LogStrategy appender) {
            this.appender = appender;
            return this;
        }

        private Builder() {tag = "Bugly_LOGGER";}

        public LogPrinter build() {
            if (appender == null) {
                appender = new DefaultLogStrategy();
            }
            return new LogPrinter(this);
        }
    }

}
