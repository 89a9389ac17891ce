package com.dratavia.kidreading.basic.log;

/**
 * A log adapter outside this package, such as the debug panel; register it with
 * {@link Logger#addLogAdapter(LogAdapter)}.
 */
public interface LogReceiver extends LogAdapter {
}
