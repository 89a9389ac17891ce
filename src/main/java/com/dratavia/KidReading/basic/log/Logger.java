package com.dratavia.kidreading.basic.log;

/**
 * Minimal static facade over the one shared {@link LogDispatcher}. Logger2 writes through the same
 * dispatcher. Until another adapter is added, lines go to logcat through {@link LogPrinter}.
 */
public final class Logger {

    static final LogDispatcher DISPATCHER = new LogDispatcher();

    static {
        final FormatStrategy printer = LogPrinter.newBuilder().build();
        // An anonymous class, not a lambda: LogPrinter reads the caller at a fixed stack depth.
        DISPATCHER.addAppender(new LogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return true;
            }

            @Override
            public void log(int priority, String tag, String message) {
                printer.log(priority, tag, message);
            }
        });
    }

    private Logger() {
    }

    public static ILogger tag(String tag) {
        return DISPATCHER.tag(tag);
    }

    public static void addLogAdapter(LogAdapter adapter) {
        DISPATCHER.addAppender(adapter);
    }

    public static void d(String message, Object... args) {
        DISPATCHER.debug(message, args);
    }
}
