package com.dratavia.kidreading.basic.log;

/**
 * The app's logging facade. {@code tag}, {@code withTag} and {@code forTag} are the same entry
 * point; each returns a {@link Tagged} logger whose methods write through the shared dispatcher.
 * Arguments are String.format arguments and are applied only when given.
 */
public final class Logger2 {

    private Logger2() {
    }

    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    public static Tagged withTag(String tag) {
        return new Tagged(tag);
    }

    public static Tagged forTag(String tag) {
        return new Tagged(tag);
    }

    public static void log(String tag, String message) {
        Logger.DISPATCHER.tag(tag).debug(message);
    }

    /**
     * Each method calls the dispatcher directly, so exactly one frame of this facade sits between
     * the caller and the dispatcher (LogPrinter reads the caller at a fixed depth).
     */
    public static final class Tagged {
        private final String tag;

        Tagged(String tag) {
            this.tag = tag;
        }

        public void d(String message, Object... args) {
            Logger.DISPATCHER.tag(tag).debug(message, args);
        }

        public void debug(String message, Object... args) {
            Logger.DISPATCHER.tag(tag).debug(message, args);
        }

        public void log(String message, Object... args) {
            Logger.DISPATCHER.tag(tag).debug(message, args);
        }

        public void print(String message, Object... args) {
            Logger.DISPATCHER.tag(tag).debug(message, args);
        }

        public void i(String message, Object... args) {
            Logger.DISPATCHER.tag(tag).info(message, args);
        }

        public void info(String message, Object... args) {
            Logger.DISPATCHER.tag(tag).info(message, args);
        }

        public void w(String message, Object... args) {
            Logger.DISPATCHER.tag(tag);
            Logger.DISPATCHER.warn(message, args);
        }

        public void warn(String message, Object... args) {
            Logger.DISPATCHER.tag(tag);
            Logger.DISPATCHER.warn(message, args);
        }

        public void error(String message, Object... args) {
            Logger.DISPATCHER.tag(tag).error(null, message, args);
        }

        public void error(Throwable throwable, String message, Object... args) {
            Logger.DISPATCHER.tag(tag).error(throwable, message, args);
        }

        public void e(Throwable throwable, String message, Object... args) {
            Logger.DISPATCHER.tag(tag).error(throwable, message, args);
        }

        public void exception(Throwable throwable, String message) {
            Logger.DISPATCHER.tag(tag).error(throwable, message);
        }

        public void logException(Throwable throwable, String message) {
            Logger.DISPATCHER.tag(tag).error(throwable, message);
        }

        public void logError(Throwable throwable, String message) {
            Logger.DISPATCHER.tag(tag).error(throwable, message);
        }
    }
}
