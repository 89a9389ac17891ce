package com.dratavia.debug.library

/**
 * One log line shown in the debug panel. priority is an android.util.Log level; time is already formatted.
 */
data class LogEntry(val priority: Int, val tag: String, val message: String, val time: String)
