/*
 * Static helpers that turn values into log text. They cover a null-safe emptiness check, a full
 * stack-trace string printed into a StringWriter, and a toString that shows array contents instead
 * of an array's identity.
 */
package com.dratavia.kidreading.basic.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * Helpers for turning objects and throwables into log text.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Unlike android.util.Log.getStackTraceString, an UnknownHostException is printed too.
     */
    public static String getStackTraceString(Throwable tr) {
        // A null throwable yields an empty string rather than "null".
        if (tr == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace writes the whole trace, including the cause chain, with no filtering by
        // exception type.
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public static String toString(Object object) {
        if (object == null) {
            return "null";
        }
        // Non-arrays use their own toString. An array's own toString shows only its type and hash,
        // so arrays go through the Arrays helpers below.
        if (!object.getClass().isArray()) {
            return object.toString();
        }
        if (object instanceof boolean[]) return Arrays.toString((boolean[]) object);
        if (object instanceof byte[]) return Arrays.toString((byte[]) object);
        if (object instanceof char[]) return Arrays.toString((char[]) object);
        if (object instanceof short[]) return Arrays.toString((short[]) object);
        if (object instanceof int[]) return Arrays.toString((int[]) object);
        if (object instanceof long[]) return Arrays.toString((long[]) object);
        if (object instanceof float[]) return Arrays.toString((float[]) object);
        if (object instanceof double[]) return Arrays.toString((double[]) object);
        // Any remaining array is an object array, and deepToString also expands nested arrays,
        // e.g. new int[][]{{1},{2}} prints [[1], [2]].
        return Arrays.deepToString((Object[]) object);
    }
}
