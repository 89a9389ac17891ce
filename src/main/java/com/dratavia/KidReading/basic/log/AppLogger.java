package com.dratavia.kidreading.basic.log;

import com.tencent.bugly.crashreport.BuglyLog;

/**
 * Records web/native bridge traffic: in Bugly's log (kept with crash reports) and in the app log.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void log(String tag, String msg) {
        BuglyLog.i(tag, msg);
        Logger2.tag(tag).info(msg);
    }
}
